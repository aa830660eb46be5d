/*
 * Stream, reader and file helpers: they read a stream or a raw resource into a UTF-8 string,
 * format byte counts, and copy data, with each safeCopyTo reporting success as a Boolean instead
 * of throwing IOException. Stream-to-file and file-to-stream open the other side and delegate to
 * the stream-to-stream version, which closes both ends.
 */
package com.gardenor.kutil.io

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import androidx.annotation.RawRes
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Reader
import java.io.Writer
import java.nio.charset.Charset

/**
 * A null stream yields null; otherwise the stream is read fully and then closed.
 */
fun InputStream?.asString() = this?.use { it.readBytes().toString(Charset.forName("UTF-8")) }

fun Resources.getRawString(id: Int): String? = openRawResource(id).asString()

fun Context.getRawTextFile(@RawRes id: Int): String? = resources.getRawString(id)

@SuppressLint("DefaultLocale")
fun humanReadableByteCount(bytes: Long, si: Boolean): String {
  val unit = if (si) 1000 else 1024
  if (bytes < unit) return bytes.toString() + " B"
  // For 1536 bytes with si false, exp is 1, which gives the prefix Ki and "1.5 KiB"; the number is
  // formatted in the default locale.
  val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
  val pre = ((if (si) "kMGTPE" else "KMGTPE")[exp - 1]) + if (si) "" else "i"
  return String.format("%.1f %sB", bytes / Math.pow(unit.toDouble(), exp.toDouble()), pre)
}

fun InputStream.safeCopyTo(out: OutputStream): Boolean = try {
  use { input -> out.use { input.copyTo(it) } }
  true
} catch (e: IOException) {
  false
}

// A file that cannot be opened yields false, and the given stream is closed all the same.
fun InputStream.safeCopyTo(file: File): Boolean = try {
  safeCopyTo(FileOutputStream(file))
} catch (e: IOException) {
  use { false }
}

fun File.safeCopyTo(out: OutputStream): Boolean = try {
  FileInputStream(this).safeCopyTo(out)
} catch (e: IOException) {
  out.use { false }
}

fun File.safeCopyTo(dest: File): Boolean {
  try {
    // A missing destination is created first; the channel copy then writes src.size() bytes
    // starting at position 0.
    if (!dest.exists() && !dest.createNewFile()) {
      return false
    }
  } catch (e: Exception) {
    return false
  }
  if (canRead() && dest.canWrite()) {
    try {
      FileInputStream(this).apply {
        channel.use { src ->
          FileOutputStream(dest).apply {
            channel.use { dst ->
              dst.transferFrom(src, 0, src.size())
            }
          }
        }
      }
      return true
    } catch (ignored: IOException) {
      return false
    }
  }
  return false
}

fun Reader.safeCopyTo(out: Writer): Boolean = try {
  use { input -> out.use { input.copyTo(it) } }
  true
} catch (e: IOException) {
  false
}
