package com.gardenor.kutil.view

import android.view.View
import android.view.ViewGroup.MarginLayoutParams

/**
 * The view must already have layout params.
 */
fun View.setWidth(width: Int) {
    val params = layoutParams
    params.width = width
    // Reassigning layoutParams makes the view lay out again with the new value.
    layoutParams = params
}

fun View.setLeftMargin(value: Int) {
    val params = layoutParams
    // Params without margin support are left unchanged.
    if (params is MarginLayoutParams) {
        params.leftMargin = value
    }
    layoutParams = params
}

fun View.setTopMargin(value: Int) {
    val params = layoutParams
    if (params is MarginLayoutParams) {
        params.topMargin = value
    }
    layoutParams = params
}
