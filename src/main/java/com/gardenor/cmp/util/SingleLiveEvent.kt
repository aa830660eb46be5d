package com.gardenor.cmp.util

import android.os.Looper

fun SingleLiveEvent<Unit>.call() {
    // setValue is only allowed on the main thread; other threads post instead.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        setValue(Unit)
    } else {
        postValue(Unit)
    }
}
