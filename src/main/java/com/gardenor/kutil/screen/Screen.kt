/*
 * Reads screen metrics: bar and toolbar heights, display size in pixels, orientation and density.
 * Bar heights come from Android dimens through getAndroidViewDimen, and each size helper calls
 * getScreenSize again.
 */
package com.gardenor.kutil.screen

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue

import com.gardenor.kutil.application.windowManager
import com.gardenor.kutil.resource.getAndroidViewDimen
import com.gardenor.util.R

/**
 * These are the buckets getDensityType returns; DEFAULT marks a densityDpi that no branch lists.
 */
const val LDPI = 0
const val MDPI = 1
const val HDPI = 2
const val XHDPI = 3
const val XXHDPI = 4
const val XXXHDPI = 5
const val TV = 6
const val DEFAULT = 7

fun Context.getNavBarHeight() = getAndroidViewDimen("navigation_bar_height")

fun Context.getStatusBarHeight() = getAndroidViewDimen("status_bar_height")

fun Context.getToolbarHeight() = TypedValue()
        .let { theme.resolveAttribute(R.attr.actionBarSize, it, true); it }
        .let { TypedValue.complexToDimensionPixelSize(it.data, resources.displayMetrics) }

fun Context.getScreenSize(): Point {
    return Point().let { point ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.defaultDisplay.getRealSize(point)
        }
        else {
            windowManager.defaultDisplay.getSize(point)
            // Only the height is raised by both bar heights; for example, y 1776 with bars 96 and
            // 48 becomes 1920.
            point.y += getNavBarHeight() + getStatusBarHeight()
        }

        point
    }
}

fun Context.getScreenWidth() = getScreenSize().x

fun Context.getScreenHeight() = getScreenSize().y

fun Activity.getStatusBarHeightWhenRendered() = Rect().let {
    window.decorView.getWindowVisibleDisplayFrame(it)
    // The visible frame begins below the status bar, so its top gives that bar's height.
    it.top
}

fun Context.getScreenOrientation() = resources.configuration.orientation

fun Context.isLandscape() = getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE
fun Context.isPortrait() = getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT

fun Context.getSmallestWidth() = getScreenSize().let {
    // This returns the shorter side in any orientation, so 1080x1920 and 1920x1080 both give 1080.
    Math.min(it.x, it.y)
}

fun Context.getBiggestWidth() = getScreenSize().let {
    Math.max(it.x, it.y)
}

fun Context.getDensity() = resources.displayMetrics.density

/**
 * Several dpi values share a bucket: 280 maps to XHDPI, 360, 400 and 420 to XXHDPI, and 560 to
 * XXXHDPI. An unlisted value such as 440 falls to DEFAULT.
 */
fun Context.getDensityType(): Int = when (resources.displayMetrics.densityDpi) {
    DisplayMetrics.DENSITY_LOW -> LDPI
    DisplayMetrics.DENSITY_MEDIUM -> MDPI
    DisplayMetrics.DENSITY_HIGH -> HDPI
    DisplayMetrics.DENSITY_TV -> TV
    DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_280 -> XHDPI
    DisplayMetrics.DENSITY_400, DisplayMetrics.DENSITY_360, DisplayMetrics.DENSITY_420 -> XXHDPI
    DisplayMetrics.DENSITY_560 -> XXXHDPI
    DisplayMetrics.DENSITY_XXHIGH -> XXHDPI
    DisplayMetrics.DENSITY_XXXHIGH -> XXXHDPI
    else -> DEFAULT
}
