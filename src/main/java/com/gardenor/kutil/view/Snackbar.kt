/*
 * Creates a Material Snackbar on the given view, shows it at once and returns it so the caller can
 * keep or dismiss it. The function name picks the duration: short, long or indefinite. Each
 * duration takes its text as a string resource or a String, with or without one action button.
 */
package com.gardenor.kutil.view

import android.view.View

import androidx.annotation.StringRes

import com.google.android.material.snackbar.Snackbar

fun snackbar(view: View, @StringRes textRes: Int): Snackbar {
    // Snackbar.make searches upward from view for a suitable parent, so any view inside the
    // screen's hierarchy can be passed.
    val snackbar = Snackbar.make(view, textRes, Snackbar.LENGTH_SHORT)
    snackbar.show()
    return snackbar
}

fun longSnackbar(view: View, @StringRes textRes: Int): Snackbar {
    val snackbar = Snackbar.make(view, textRes, Snackbar.LENGTH_LONG)
    snackbar.show()
    return snackbar
}

fun indefiniteSnackbar(view: View, @StringRes textRes: Int): Snackbar {
    // An indefinite Snackbar stays until it is dismissed or replaced, so the returned object or an
    // action is needed to close it.
    val snackbar = Snackbar.make(view, textRes, Snackbar.LENGTH_INDEFINITE)
    snackbar.show()
    return snackbar
}

fun snackbar(view: View, message: String): Snackbar {
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
    snackbar.show()
    return snackbar
}

fun longSnackbar(view: View, message: String): Snackbar {
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
    snackbar.show()
    return snackbar
}

fun indefiniteSnackbar(view: View, message: String): Snackbar {
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
    snackbar.show()
    return snackbar
}

/**
 * setAction is chained before show, so the button is present when the bar appears. Tapping it
 * calls action with the clicked view.
 */
fun snackbar(view: View, @StringRes textRes: Int, @StringRes actionRes: Int, action: (View) -> Unit): Snackbar {
    val snackbar = Snackbar.make(view, textRes, Snackbar.LENGTH_SHORT)
        .setAction(actionRes, action)
    snackbar.show()
    return snackbar
}

fun longSnackbar(view: View, @StringRes textRes: Int, @StringRes actionRes: Int, action: (View) -> Unit): Snackbar {
    val snackbar = Snackbar.make(view, textRes, Snackbar.LENGTH_LONG)
        .setAction(actionRes, action)
    snackbar.show()
    return snackbar
}

fun indefiniteSnackbar(view: View, @StringRes textRes: Int, @StringRes actionRes: Int, action: (View) -> Unit): Snackbar {
    val snackbar = Snackbar.make(view, textRes, Snackbar.LENGTH_INDEFINITE)
        .setAction(actionRes, action)
    snackbar.show()
    return snackbar
}

/**
 * Same as the resource form, but the message and the button label are plain strings.
 */
fun snackbar(view: View, message: String, actionText: String, action: (View) -> Unit): Snackbar {
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        .setAction(actionText, action)
    snackbar.show()
    return snackbar
}

fun longSnackbar(view: View, message: String, actionText: String, action: (View) -> Unit): Snackbar {
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        .setAction(actionText, action)
    snackbar.show()
    return snackbar
}

fun indefiniteSnackbar(view: View, message: String, actionText: String, action: (View) -> Unit): Snackbar {
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
        .setAction(actionText, action)
    snackbar.show()
    return snackbar
}
