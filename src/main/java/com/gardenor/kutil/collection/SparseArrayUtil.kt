package com.gardenor.kutil.collection

import android.util.LongSparseArray

import kotlin.sequences.Sequence

/**
 * Adds [array] to this array.
 */
fun <T> LongSparseArray<T>.addAll(array: LongSparseArray<out T>) {
    val size = array.size()
    for (i in 0 until size) {
        // Keys already here take the value from array; keys only in this array are kept.
        put(array.keyAt(i), array.valueAt(i))
    }
}

fun <T> Long.to(second: T): LongObjectPair<T> =
    LongObjectPair(this, second)

/**
 * Returns a [Sequence] of [LongObjectPair] objects that allow to iterate lazily
 * over this array.
 */
fun <T> LongSparseArray<T>.asSequence(): Sequence<LongObjectPair<T>> {
    return LongSparseArraySequence(this)
}
