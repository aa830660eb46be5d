/*
 * Shows a short or long toast from the receiving Context, with text from a string resource or a
 * CharSequence. The Toast is not returned.
 */
package com.gardenor.kutil.view

import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes

fun Context.toast(@StringRes textRes: Int) {
    Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show()
}

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.longToast(@StringRes textRes: Int) {
    Toast.makeText(this, textRes, Toast.LENGTH_LONG).show()
}

fun Context.longToast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
