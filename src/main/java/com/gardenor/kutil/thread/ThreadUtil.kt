/*
 * Runs a block on the main thread: at once if the caller is already there, otherwise by posting it
 * to a lazily created main-looper Handler.
 */
package com.gardenor.kutil.thread

import android.os.Handler
import android.os.Looper
import android.view.View

private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

fun postInMainThread(body: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        body()
        return
    }

    mainHandler.post { body() }
}

fun View.postDelayed(l: Long, action: () -> Unit): Boolean {
    return postDelayed({
        action()
    }, l)
}
