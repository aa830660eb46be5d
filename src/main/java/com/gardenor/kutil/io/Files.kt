/*
 * Prepares a share directory, turns files into FileProvider content URIs, and adds recursive
 * delete, size and ancestry helpers for File. getShareUri relies on shareDir and isParent: a file
 * outside the share directory is copied into it before a URI is built.
 */
package com.gardenor.kutil.io

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.os.EnvironmentCompat
import java.io.File
import java.io.IOException

const val FILE_PROVIDER_AUTH_SUFFIX = ".fileprovider"

private const val SHARE_DIR_NAME = "share"
private const val TAG = "FileUtil"

val Context.shareDir: File? get() {
  var dataDir: File? = getExternalFilesDir(null)
  // External storage is used only if it exists and reports MEDIA_MOUNTED; otherwise internal
  // filesDir is the base.
  if (dataDir?.exists() != true || EnvironmentCompat.getStorageState(dataDir) != Environment.MEDIA_MOUNTED) {
    dataDir = filesDir
  }
  val sharDir = File(dataDir, SHARE_DIR_NAME)
  return if (sharDir.exists() || sharDir.mkdirs())
    sharDir
  else
    null
}

/**
 * Returns null when no share directory can be made, when the file lies outside it and
 * copyIfOutside is false, or when the copy fails. A copy overwrites any file of the same name
 * there.
 */
fun Context.getShareUri(toShare: File, copyIfOutside: Boolean = true): Uri? {
  shareDir?.let { shareDirectory ->

    val isInternal = shareDirectory.isParent(toShare)
    if (!isInternal && !copyIfOutside) {
      return null
    }
    val toShareInternal = if (isInternal)
      toShare
    else {
      // File is outside dedicated folder, we copy it inside
      try {
        File(shareDirectory, toShare.name).also {
          toShare.copyTo(it, true)
        }
      } catch (e: IOException) {
        Log.w(TAG, "Unable to copy file to share directory", e)
        return null
      }
    }
    return FileProvider.getUriForFile(this, "$packageName$FILE_PROVIDER_AUTH_SUFFIX", toShareInternal)
  }
  return null
}

fun File.deleteRecursively(deleteSelf: Boolean = true) {
  if (exists()) {
    // Bottom-up order empties each directory before it is deleted; with deleteSelf false, only the
    // contents are removed.
    walkBottomUp().forEach {
      if (it != this || deleteSelf) {
        it.delete()
      }
    }
  }
}

val File.totalSize get() = walk().sumByLong { if (it.isFile) it.length() else 0L }

private inline fun <T> Sequence<T>.sumByLong(selector: (T) -> Long): Long {
  var sum: Long = 0L
  for (element in this) {
    sum += selector(element)
  }
  return sum
}

fun File.isParent(file: File): Boolean {
  if (isDirectory) {
    // Starts at the file's parent, so a directory is not its own parent. File equality compares
    // path strings, so a relative path and an absolute path for the same place do not match.
    var curParent: File? = file.parentFile
    while (curParent != null) {
      if (curParent == this)
        return true
      curParent = curParent.parentFile
    }
  }
  return false
}
