/*
 * Extension functions that hide or show the soft keyboard; the Activity and Fragment versions pick
 * a view and pass it to the Context versions, which hand that view's window token to the input
 * method manager.
 */
package com.gardenor.kutil.io

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.gardenor.kutil.application.inputMethodManager

fun Context.closeKeyboard(view: View) = inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

/**
 * Tries the focused view, then the content root, then a new detached View, so it never returns
 * null.
 */
private fun Activity.getViewForKeyboard() = currentFocus ?: findViewById<View>(android.R.id.content) ?: View(this)

fun Activity.closeKeyboard() = closeKeyboard(getViewForKeyboard())

/**
 * Returns null without acting when the fragment has no view or no context.
 */
fun Fragment.closeKeyboard() = view?.let { view ->
    context?.let { context -> context.closeKeyboard(view) }
}

fun Context.openKeyboard(view: View) = inputMethodManager.toggleSoftInputFromWindow(view.windowToken, InputMethodManager.SHOW_FORCED, 0)

fun Activity.openKeyboard() = openKeyboard(getViewForKeyboard())

fun Fragment.openKeyboard() = view?.let { view ->
    context?.let { context -> context.openKeyboard(view) }
}
