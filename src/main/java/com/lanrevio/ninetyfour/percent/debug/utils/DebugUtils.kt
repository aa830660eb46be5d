/*
 * Debug helper that copies the app's SQLite database into app-specific external storage and
 * returns the copy, or null when the copy fails.
 */
@file:JvmName("DebugUtils")

package com.lanrevio.ninetyfour.percent.debug.utils

import android.content.Context
import com.google.gson.Gson
import com.gardenor.kutil.io.safeCopyTo
import java.io.File

private val gson by lazy { Gson() }

fun Context.exportDatabase(): File? {
    val databasePath = getDatabasePath("nfpDatabase.db")
    
    val file = File(getExternalFilesDir(null), "nfpDatabase.db")
    if(!databasePath.safeCopyTo(file)) {
        return null
    }
    return file
}
