@file:JvmName("GlobalPopupFragmentKt")

package com.gardenor.cmp.popup

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.style.BulletSpan
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.core.content.res.getResourceIdOrThrow
import com.gardenor.cmp.R
import com.gardenor.kutil.compat.appendCompat

/**
 * The typed array is recycled explicitly below once every entry has been read.
 */
@SuppressLint("Recycle")
internal fun setParagraphs(view: TextView, @ArrayRes arrayResId: Int, includeAppName: Boolean = false) {
    view.text = if (includeAppName) {
        // Each paragraph is a format string taking the app name as argument
        val paragraphs = view.context.resources.obtainTypedArray(arrayResId).run {
            // getResourceIdOrThrow throws if an entry is not a resource reference.
            val paragraphs = Array(length()) { index ->
                view.context.getString(getResourceIdOrThrow(index), view.context.getString(R.string.cmp_app_name))
            }
            recycle()
            paragraphs
        }
        // Paragraphs are separated by a blank line, and an empty array gives empty text.
        paragraphs.joinToString("\n\n")
    } else view.context.resources.getStringArray(arrayResId).joinToString("\n\n")
}

/**
 * The bullet gap is the given dimension resource, converted to pixels.
 */
internal fun setBulletText(view: TextView, textResId: Int, paddingResId: Int) {
    view.setText(SpannableStringBuilder()
            .appendCompat(view.resources.getString(textResId), BulletSpan(view.resources.getDimensionPixelOffset(paddingResId)), SPAN_INCLUSIVE_EXCLUSIVE),
            TextView.BufferType.SPANNABLE)
}
