/*
 * Changes a view's layout size and margins by editing its current LayoutParams and assigning them
 * back, so the view requests a new layout. It also exposes a height property and a child list.
 */
package com.gardenor.kutil.view

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams

fun View.setWidth(width: Int) {
    // Requires the view to already have layout params.
    val params = layoutParams
    params.width = width
    layoutParams = params
}

fun View.setLeftMargin(value: Int) {
    val params = layoutParams
    // The margin setters change nothing unless the params support margins, yet they still reassign
    // them.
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

fun View.setHeight(height: Int) {
    val params = layoutParams
    params.height = height
    layoutParams = params
}

/**
 * Reads the laid out height; writing sets the layout height.
 */
@set:JvmName("setLayoutHeight")
var View.height: Int
    get() = getHeight()
    set(value) = setHeight(value)

fun View.setRightMargin(value: Int) {
    val params = layoutParams
    if (params is MarginLayoutParams) {
        params.rightMargin = value
    }
    layoutParams = params
}

fun View.setBottomMargin(value: Int) {
    val params = layoutParams
    if (params is MarginLayoutParams) {
        params.bottomMargin = value
    }
    layoutParams = params
}

/**
 * Returns a snapshot of the current children in index order; later additions or removals are not
 * reflected.
 */
val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }
