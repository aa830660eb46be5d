/*
 * Measures a TextView's text and styles the first match of a substring. For height and line count,
 * the view's current layout is used when it has one. Otherwise a StaticLayout is built at the
 * caller's width from the view's paint, mapped alignment, line spacing and font padding.
 */
package com.gardenor.kutil.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.StaticLayout
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView

/**
 * All text is measured as one run plus horizontal padding, so line breaks and wrapping are
 * ignored.
 */
fun TextView.measureTextWidth() = if (text.isNullOrEmpty()) 0
else paint.measureText(text, 0, length()).toInt() + paddingLeft + paddingRight

@SuppressLint("RtlHardcoded")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
private fun getLayoutAlignment(view: TextView): Layout.Alignment {
    val textAlignment = view.textAlignment
    return when (textAlignment) {
        View.TEXT_ALIGNMENT_GRAVITY -> {
            // The relative mask keeps START and END apart from LEFT and RIGHT. Each pair maps the
            // same way, and any other value falls back to ALIGN_NORMAL.
            when (view.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                Gravity.RIGHT,
                Gravity.END -> Layout.Alignment.ALIGN_OPPOSITE
                Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
                Gravity.LEFT,
                Gravity.START -> Layout.Alignment.ALIGN_NORMAL
                else -> Layout.Alignment.ALIGN_NORMAL
            }
        }
        View.TEXT_ALIGNMENT_TEXT_START -> Layout.Alignment.ALIGN_NORMAL
        View.TEXT_ALIGNMENT_TEXT_END -> Layout.Alignment.ALIGN_OPPOSITE
        View.TEXT_ALIGNMENT_CENTER -> Layout.Alignment.ALIGN_CENTER
        View.TEXT_ALIGNMENT_VIEW_START -> Layout.Alignment.ALIGN_NORMAL
        View.TEXT_ALIGNMENT_VIEW_END -> Layout.Alignment.ALIGN_OPPOSITE
        else -> Layout.Alignment.ALIGN_NORMAL
    }
}

private fun createDummyLayout(view: TextView, textWidth: Int): StaticLayout? {
    if (view.text.isNullOrEmpty()) return null
    val alignment =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getLayoutAlignment(view)
        else Layout.Alignment.ALIGN_NORMAL
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        return StaticLayout.Builder.obtain(view.text, 0, view.text.length, view.paint, textWidth)
            .setAlignment(alignment)
            .setLineSpacing(view.lineSpacingExtra, view.lineSpacingMultiplier)
            .setIncludePad(view.includeFontPadding)
            .build()
    // Create a dummy layout to compute the height
    return StaticLayout(view.text, view.paint, textWidth, alignment,
        view.lineSpacingMultiplier, view.lineSpacingExtra, view.includeFontPadding)
}

fun TextView.measureTextHeight(availableWidth: Int): Int {
    if (text.isNullOrEmpty()) return 0
    // layout is null until the view has been laid out. Only then is a dummy layout built, so
    // availableWidth is ignored once a real layout exists.
    val layout = layout ?: createDummyLayout(this, availableWidth)
    return layout?.height ?: 0
}

fun TextView.countLines(availableWidth: Int): Int {
    if (text.isNullOrEmpty()) return 0
    val layout = layout ?: createDummyLayout(this, availableWidth)
    return layout?.lineCount ?: 0
}

private fun setSubtextSpan(view: TextView, text: String, part: String, span: Any): Spannable {
    // BufferType.SPANNABLE makes the view hold a Spannable, so the cast succeeds and the span
    // changes what the view shows.
    view.setText(text, TextView.BufferType.SPANNABLE)
    val result = view.text as Spannable
    // Only the first occurrence of part is styled.
    val startIndex = text.indexOf(part)
    // EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge of the span unstyled.
    result.setSpan(span, startIndex, startIndex + part.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return result
}

fun TextView.setColoredText(fullText: String, subText: String, color: Int)
    : Spannable = setSubtextSpan(this, fullText, subText, ForegroundColorSpan(color))

fun TextView.setBoldText(fullText: String, subText: String)
    : Spannable = setSubtextSpan(this, fullText, subText, StyleSpan(Typeface.BOLD))

fun TextView.setItalicText(fullText: String, subText: String)
    : Spannable = setSubtextSpan(this, fullText, subText, StyleSpan(Typeface.ITALIC))

/**
 * size is in pixels, because the dip flag is false.
 */
fun TextView.setTextSize(fullText: String, subText: String, size: Int)
    : Spannable = setSubtextSpan(this, fullText, subText, AbsoluteSizeSpan(size, false))
