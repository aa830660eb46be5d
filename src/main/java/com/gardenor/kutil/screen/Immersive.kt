/*
 * Toggles an activity's immersive and fullscreen states. The decor view's systemUiVisibility is
 * wrapped in BitSet, flags are added or removed, and the value is written back, so flags not named
 * here keep their state. The window-level FLAG_FULLSCREEN is set separately, and the combined
 * functions apply both.
 */
package com.gardenor.kutil.screen

import android.app.Activity
import android.os.Build
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.WindowManager

import com.gardenor.kutil.math.BitSet

fun Activity.setImmersiveMode(lowProfile: Boolean) {
    window.decorView.systemUiVisibility = BitSet(window.decorView.systemUiVisibility).apply {
        add(SYSTEM_UI_FLAG_HIDE_NAVIGATION, SYSTEM_UI_FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // lowProfile selects sticky immersive; otherwise plain immersive is used.
            add(if (lowProfile) SYSTEM_UI_FLAG_IMMERSIVE_STICKY else SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }.value
}

fun Activity.unsetImmersiveMode() {
    window.decorView.systemUiVisibility = BitSet(window.decorView.systemUiVisibility).apply {
        remove(SYSTEM_UI_FLAG_HIDE_NAVIGATION, SYSTEM_UI_FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both immersive flags are cleared, whichever one setImmersiveMode added.
            remove(SYSTEM_UI_FLAG_IMMERSIVE, SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }.value
}

fun Activity.setFullScreenMode() {
    // Because the flag is also its own mask, only that bit of the window flags changes.
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun Activity.unsetFullScreenMode() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun Activity.setImmersiveFullscreenMode(lowProfile: Boolean) {
    setImmersiveMode(lowProfile)
    setFullScreenMode()
}

fun Activity.unsetImmersiveFullscreenMode() {
    unsetImmersiveMode()
    unsetFullScreenMode()
}
