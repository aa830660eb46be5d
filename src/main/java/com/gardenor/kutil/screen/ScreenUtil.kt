/*
 * Gives system bar heights, read from framework dimens, and the screen size in pixels;
 * getScreenWidth takes its x.
 */
package com.gardenor.kutil.screen

import android.content.Context
import android.graphics.Point
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import com.gardenor.kutil.application.windowManager
import com.gardenor.kutil.resource.getAndroidViewDimen

fun Context.getNavBarHeight(): Int = getAndroidViewDimen("navigation_bar_height")

fun Context.getStatusBarHeight(): Int = getAndroidViewDimen("status_bar_height")

fun Context.getScreenSize(): Point {
    val size = Point()
    // API 17 and later read the real display size; older versions add both bar heights, each 0 if
    // its dimen is absent, to getSize's height.
    if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
        windowManager.defaultDisplay.getRealSize(size)
    } else {
        windowManager.defaultDisplay.getSize(size)
        size.y += this.getNavBarHeight()
        size.y += this.getStatusBarHeight()
    }
    return size
}

fun Context.getScreenWidth(): Int = getScreenSize().x
