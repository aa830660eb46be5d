/*
 * Writes sparse arrays to a Parcel as a size followed by key/value pairs, and reads them back in
 * that same order. Each reader must match its writer's layout: int keys with int values, int keys
 * with long values, or long keys with values written by writeValue. Otherwise later reads from the
 * parcel go out of step.
 */
package com.gardenor.kutil.parcel

import android.annotation.TargetApi
import android.os.Parcel
import android.util.LongSparseArray
import android.util.SparseIntArray
import android.util.SparseLongArray

// A size of -1 marks a null array
fun Parcel.writeSparseIntArray(array: SparseIntArray?) = if (array == null) {
    writeInt(-1)
} else {
    writeInt(array.size())
    for (i in 0 until array.size()) {
        val key = array.keyAt(i)
        val value = array.valueAt(i)
        writeInt(key)
        writeInt(value)
    }
}

@TargetApi(18)
fun Parcel.writeSparseLongArray(array: SparseLongArray?) = if (array == null) {
    writeInt(-1)
} else {
    writeInt(array.size())
    for (i in 0 until array.size()) {
        val key = array.keyAt(i)
        val value = array.valueAt(i)
        writeInt(key)
        writeLong(value)
    }
}

fun Parcel.writeLongSparseArray(array: LongSparseArray<*>?) = if (array == null) {
    writeInt(-1)
} else {
    writeInt(array.size())
    for (i in 0 until array.size()) {
        val key = array.keyAt(i)
        val value = array.valueAt(i)
        writeLong(key)
        // writeValue records a type tag with each value, which readValue needs to rebuild it.
        writeValue(value)
    }
}

/**
 * A negative size returns null and reads no pairs.
 */
fun Parcel.readSparseIntArray() = readInt().takeIf { it >= 0 }?.let { size ->
    SparseIntArray(size).apply {
        for (i in 0 until size) {
            val key = readInt()
            val value = readInt()
            put(key, value)
        }
    }
}

@TargetApi(18)
fun Parcel.readSparseLongArray() = readInt().takeIf { it >= 0 }?.let { size ->
    SparseLongArray(size).apply {
        for (i in 0 until size) {
            val key = readInt()
            val value = readLong()
            put(key, value)
        }
    }
}

private inline fun <reified T : Any> readLongSparseArray(parcel: Parcel) =
    parcel.readInt().takeIf { it >= 0 }?.let { size ->
        LongSparseArray<T>(size).apply {
            for (i in 0 until size) {
                val key = parcel.readLong()
                // T's class loader resolves the value's class, and the result is cast to T.
                val value = parcel.readValue(T::class.java.classLoader) as T
                put(key, value)
            }
        }
    }
