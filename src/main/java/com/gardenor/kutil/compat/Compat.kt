/*
 * Version-gated wrappers that call the newer platform API when SDK_INT allows it and otherwise
 * emulate it with the older one, for spans, text appearance, free disk space, HTML parsing, layout
 * rules and view ids.
 */
package com.gardenor.kutil.compat

import android.os.Build
import android.os.StatFs
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StyleRes
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

fun SpannableStringBuilder.appendCompat(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      append(text, what, flags)
    } else {
      // Appends first, then spans the last it.length characters: appending "ab" to "xyz" spans 3
      // until 5.
      text.let { append(it)
        setSpan(what, length - it.length, length, flags)
        this
      }
    }

@Suppress("DEPRECATION")
fun TextView.setCompatTextAppearance(@StyleRes resid: Int) {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    setTextAppearance(resid)
  } else {
    setTextAppearance(context, resid)
  }
}

val File?.availableSpace: Long
  get() = if (this == null) {
    0L
  } else {
    StatFs(absolutePath).run {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        availableBlocksLong * blockSizeLong
      } else {
        // blockSize is widened to Long before multiplying, so the product is computed in Long.
        availableBlocks * blockSize.toLong()
      }
    }
  }

@Suppress("DEPRECATION")
fun fromHtmlCompat(text: String): Spanned =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
  } else {
    Html.fromHtml(text)
  }

fun RelativeLayout.LayoutParams.removeRuleCompat(verb: Int) {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    removeRule(verb)
  } else {
    // Setting the verb's value to 0 is how the rule is cleared on this path.
    addRule(verb, 0)
  }
}

private val nextGeneratedId = AtomicInteger(1)

fun generateViewIdCompat(): Int {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    return View.generateViewId()
  }
  // Retries when another thread changes the counter between get and compareAndSet. The value
  // before the increment is returned, so the first id handed out is 1.
  while (true) {
    val result = nextGeneratedId.get()
    var newValue = result + 1
    if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.

    if (nextGeneratedId.compareAndSet(result, newValue)) {
      return result
    }
  }
}
