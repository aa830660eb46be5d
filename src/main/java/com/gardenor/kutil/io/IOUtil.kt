/*
 * Copies this file's bytes into dest through NIO channels. It creates dest when missing and
 * returns false instead of throwing when creation, the permission checks or the transfer fail.
 */
package com.gardenor.kutil.io

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

fun File.safeCopyTo(dest: File): Boolean {
    try {
        if (!dest.exists()) {
            if (!dest.createNewFile()) {
                return false
            }
        }
    } catch (e: Exception) {
        return false
    }

    if (!canRead() || !dest.canWrite()) {
        return false
    }

    return try {
        // Transfers from position 0 for the source's full size; an existing dest is truncated when
        // its stream opens.
        FileInputStream(this).channel.use { input ->
            FileOutputStream(dest).channel.use { output ->
                output.transferFrom(input, 0, input.size())
            }
        }
        true
    } catch (e: IOException) {
        false
    }
}
