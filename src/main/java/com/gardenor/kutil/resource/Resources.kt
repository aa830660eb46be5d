/*
 * Looks up resources by name and runs a block over a TypedArray before recycling it. Each of the
 * three block helpers returns the block's result after recycle, so the array must not be kept
 * beyond the block.
 */
package com.gardenor.kutil.resource

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log

import com.gardenor.kutil.primitives.getCachedField

private val TAG = "ResourceUtil"


fun Context.getResourceName(id: Int): String = resources.getResourceEntryName(id)

fun getResourceId(resourceClass: Class<*>, name: String): Int {
    try {
        val field = resourceClass.getCachedField(name)
        // getInt(null) reads the static field, and a missing field gives 0.
        return field?.getInt(null) ?: 0
    } catch (e: IllegalAccessException) {
        Log.w(TAG, "Unable to find resource with name $name", e)
        return 0
    }
}

fun Context.getAndroidViewDimen(identifier: String) = resources
        .getIdentifier(identifier, "dimen", "android")
        .let { if (it == 0) 0 else resources.getDimensionPixelSize(it)}

inline fun <R> TypedArray.use(block: (TypedArray) -> R): R {
    val ret = block(this)
    recycle()
    return ret
}

inline fun <R> Context.useStyledAttributes(set: AttributeSet?, attrs: IntArray, defStyleAttr: Int = 0, defStyleRes: Int = 0, block: (TypedArray) -> R): R {
    val arr = obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes)
    val ret = block(arr)
    arr.recycle()
    return ret
}

inline fun <R> Resources.useTypedArray(arrayId: Int, block: (TypedArray) -> R): R {
    val arr = obtainTypedArray(arrayId)
    val ret = block(arr)
    arr.recycle()
    return ret
}
