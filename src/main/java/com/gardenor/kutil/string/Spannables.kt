/*
 * Wraps a CharSequence in one styling span over a character range, by default the whole text, and
 * returns a Spannable. Each public extension builds its span and passes it to addSpan, so calls
 * can be chained.
 */
package com.gardenor.kutil.string

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

import androidx.core.content.ContextCompat

private fun addSpan(sequence: CharSequence, span: Any, start: Int, end: Int): Spannable {
    // An input that is already Spannable gets the span in place, so chained calls stack spans on
    // one object. Any other input is first copied into a new SpannableString.
    val spannable = sequence as? Spannable ?: SpannableString(sequence)
    spannable.setSpan(span, start, end, 0)
    return spannable
}

fun CharSequence.underline(start: Int = 0, end: Int = length): Spannable {
    return addSpan(this, UnderlineSpan(), start, end)
}

fun CharSequence.bold(start: Int = 0, end: Int = length): Spannable {
    return addSpan(this, StyleSpan(Typeface.BOLD), start, end)
}

fun CharSequence.italic(start: Int = 0, end: Int = length): Spannable {
    return addSpan(this, StyleSpan(Typeface.ITALIC), start, end)
}

fun CharSequence.strikethrough(start: Int = 0, end: Int = length): Spannable {
    return addSpan(this, StrikethroughSpan(), start, end)
}

fun CharSequence.color(color: Int, start: Int = 0, end: Int = length): Spannable {
    return addSpan(this, ForegroundColorSpan(color), start, end)
}

fun CharSequence.color(context: Context, colorRes: Int, start: Int = 0, end: Int = length): Spannable {
    return color(ContextCompat.getColor(context, colorRes), start, end)
}
