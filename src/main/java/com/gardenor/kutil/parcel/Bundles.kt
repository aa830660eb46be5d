/*
 * Stores Android sparse arrays in a Bundle as two arrays and rebuilds them from those arrays. Each
 * put copies keys into one array and values into another, and saves them under the caller's key
 * plus a suffix. Each get reads both arrays back and pairs them by position. bundleOf builds a
 * Bundle from key/value pairs. It picks the typed put method for each value from that value's
 * runtime type, and throws for types it does not handle.
 */
package com.gardenor.kutil.parcel

import android.annotation.TargetApi
import android.os.Bundle
import android.os.Parcelable
import android.util.LongSparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray
import java.io.Serializable

// Sparse arrays are stored as two parallel arrays under these suffixed keys
const val KEYS_SUFFIX = "__keys"
const val VALUES_SUFFIX = "__values"

/**
 * The loop copies entries in index order, which for sparse arrays is ascending key order, so
 * keys[i] and values[i] belong to the same entry. A null array writes nothing and leaves any
 * earlier entries under these keys as they were.
 */
fun Bundle.putSparseBooleanArray(key: String, array: SparseBooleanArray?) {
    array ?: return
    val keys = IntArray(array.size())
    val values = BooleanArray(array.size())
    for (i in 0 until array.size()) {
        val k = array.keyAt(i)
        val v = array.valueAt(i)
        keys[i] = k
        values[i] = v
    }
    // Only the two suffixed names are written, so a plain lookup of key itself finds nothing.
    putIntArray(key + KEYS_SUFFIX, keys)
    putBooleanArray(key + VALUES_SUFFIX, values)
}

fun Bundle.putSparseIntArray(key: String, array: SparseIntArray?) {
    array ?: return
    val keys = IntArray(array.size())
    val values = IntArray(array.size())
    for (i in 0 until array.size()) {
        val k = array.keyAt(i)
        val v = array.valueAt(i)
        keys[i] = k
        values[i] = v
    }
    putIntArray(key + KEYS_SUFFIX, keys)
    putIntArray(key + VALUES_SUFFIX, values)
}

/**
 * SparseLongArray exists only from API 18, so callers on older levels must not reach this.
 */
@TargetApi(18)
fun Bundle.putSparseLongArray(key: String, array: SparseLongArray?) {
    array ?: return
    val keys = IntArray(array.size())
    val values = LongArray(array.size())
    for (i in 0 until array.size()) {
        val k = array.keyAt(i)
        val v = array.valueAt(i)
        keys[i] = k
        values[i] = v
    }
    putIntArray(key + KEYS_SUFFIX, keys)
    putLongArray(key + VALUES_SUFFIX, values)
}

/**
 * Keys here are longs rather than ints, so they go through putLongArray. The values array starts
 * as nulls, and every slot is then filled with valueAt, which may itself be null.
 */
private inline fun <reified T : Parcelable> putLongSparseArray(bundle: Bundle, key: String, array: LongSparseArray<T>?) {
    array ?: return
    val keys = LongArray(array.size())
    val values = arrayOfNulls<T>(array.size())
    for (i in 0 until array.size()) {
        val k = array.keyAt(i)
        val v = array.valueAt(i)
        keys[i] = k
        values[i] = v
    }
    bundle.putLongArray(key + KEYS_SUFFIX, keys)
    bundle.putParcelableArray(key + VALUES_SUFFIX, values)
}

fun Bundle.getSparseBooleanArray(key: String): SparseBooleanArray? {
    // Both halves must be present, so a bundle holding only one of them yields null rather than a
    // partial array.
    if (!containsKey(key + KEYS_SUFFIX) || !containsKey(key + VALUES_SUFFIX)) return null
    val keys = getIntArray(key + KEYS_SUFFIX)
    val values = getBooleanArray(key + VALUES_SUFFIX)
    if (keys == null || values == null)
        return null
    val array = SparseBooleanArray(keys.size)
    // Keys and values are paired by position, so the values array must be at least as long as
    // keys, and any extra values are ignored. For example, keys [3, 7] with values [true, false]
    // give 3→true and 7→false.
    for (i in keys.indices) {
        array.put(keys[i], values[i])
    }
    return array
}

fun Bundle.getSparseIntArray(key: String): SparseIntArray? {
    if (!containsKey(key + KEYS_SUFFIX) || !containsKey(key + VALUES_SUFFIX)) return null
    val keys = getIntArray(key + KEYS_SUFFIX)
    val values = getIntArray(key + VALUES_SUFFIX)
    if (keys == null || values == null)
        return null
    // The size read back is only the initial capacity, and put fills the entries.
    val array = SparseIntArray(keys.size)
    for (i in keys.indices) {
        array.put(keys[i], values[i])
    }
    return array
}

@TargetApi(18)
fun Bundle.getSparseLongArray(key: String): SparseLongArray? {
    if (!containsKey(key + KEYS_SUFFIX) || !containsKey(key + VALUES_SUFFIX)) return null
    val keys = getIntArray(key + KEYS_SUFFIX)
    val values = getLongArray(key + VALUES_SUFFIX)
    if (keys == null || values == null)
        return null
    val array = SparseLongArray(keys.size)
    for (i in keys.indices) {
        array.put(keys[i], values[i])
    }
    return array
}

/**
 * Stored values come back typed as Parcelable and are cast to T one at a time.
 */
fun <T : Parcelable> Bundle.getLongSparseArray(key: String): LongSparseArray<T>? {
    if (!containsKey(key + KEYS_SUFFIX) || !containsKey(key + VALUES_SUFFIX)) return null
    val keys = getLongArray(key + KEYS_SUFFIX)
    val values = getParcelableArray(key + VALUES_SUFFIX)
    if (keys == null || values == null)
        return null
    val array = LongSparseArray<T>(keys.size)
    for (i in keys.indices) {
        // A null slot stays null after the cast.
        @Suppress("UNCHECKED_CAST")
        array.put(keys[i], values[i] as? T)
    }
    return array
}

/**
 * Creates a new [Bundle] with the given `params` of components
 * @param params pairs of components, where the first value is a [String] representing the key and
 * the second may be null, any boolean, byte, char, short, int, long, float, double, [String], [CharSequence],
 * [Parcelable], primitive array, [Bundle], [Serializable], or an array of [Parcelable], [CharSequence] or [String].
 */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle = Bundle().apply {
    // Branch order decides the put method. String is tested before CharSequence so that strings
    // use putString. Primitive arrays are tested before Serializable because JVM arrays implement
    // Serializable.
    for ((key, value) in params) {
        when (value) {
            // The key is still added with a null value, so containsKey(key) returns true
            // afterwards.
            null -> putSerializable(key, null as Serializable?)
            is Boolean -> putBoolean(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Short -> putShort(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            is String -> putString(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Parcelable -> putParcelable(key, value)
            is BooleanArray -> putBooleanArray(key, value)
            is ByteArray -> putByteArray(key, value)
            is CharArray -> putCharArray(key, value)
            is DoubleArray -> putDoubleArray(key, value)
            is FloatArray -> putFloatArray(key, value)
            is IntArray -> putIntArray(key, value)
            is LongArray -> putLongArray(key, value)
            is ShortArray -> putShortArray(key, value)
            is Bundle -> putBundle(key, value)
            is Serializable -> putSerializable(key, value)
            is Array<*> -> {
                // isArrayOf checks the array's declared component type, not its elements. An
                // Array<Any> holding only strings therefore matches none of these and throws. A
                // String array matches the CharSequence test first.
                when {
                    value.isArrayOf<Parcelable>() -> {
                        @Suppress("UNCHECKED_CAST")
                        putParcelableArray(key, value as Array<out Parcelable>)
                    }
                    value.isArrayOf<CharSequence>() -> {
                        @Suppress("UNCHECKED_CAST")
                        putCharSequenceArray(key, value as Array<out CharSequence>)
                    }
                    value.isArrayOf<String>() -> {
                        @Suppress("UNCHECKED_CAST")
                        putStringArray(key, value as Array<out String>)
                    }
                    else -> throw IllegalArgumentException("Unsupported bundle component (${value.javaClass})")
                }
            }
            else -> throw IllegalArgumentException("Unsupported bundle component (${value.javaClass})")
        }
    }
}
