/*
 * Converts between pixels and dp or sp using display density. Results in pixels are truncated,
 * e.g. 1.7dp at density 2 gives 3.
 */
package com.gardenor.kutil.unit

import android.content.Context

fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()

fun Context.spToPx(sp: Float): Int = (sp * resources.displayMetrics.scaledDensity).toInt()

fun Context.pxToDp(px: Int): Float = px / resources.displayMetrics.density

fun Context.pxToSp(px: Int): Float = px / resources.displayMetrics.scaledDensity
