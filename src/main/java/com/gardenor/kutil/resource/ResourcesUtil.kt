/*
 * Returns a framework dimen's pixel size by name, or 0 when no such resource exists.
 */
package com.gardenor.kutil.resource

import android.content.Context

fun Context.getAndroidViewDimen(identifier: String): Int {
    val id = resources.getIdentifier(identifier, "dimen", "android")
    return if (id == 0)
        0
    else
        resources.getDimensionPixelSize(id)
}
