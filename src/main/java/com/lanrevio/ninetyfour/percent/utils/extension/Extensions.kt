/*
 * Shared helpers for string casing, LongSparseArray views, JobIntentService enqueueing, building a
 * Bundle from key/value pairs, content URIs under the contract's base URI, and an Rx operator that
 * drops null results. The functions are independent of each other, except that enqueueWork takes
 * its id from jobId, which reads jobIdCache. Because the id comes from a fixed class name, every
 * enqueue for one service class uses the same id. jobIdCache is the only shared state in this
 * file.
 */
package com.lanrevio.ninetyfour.percent.utils.extension

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.LongSparseArray
import androidx.core.app.JobIntentService
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.gardenor.kutil.collection.SimpleCache
import io.reactivex.Observable
import org.funktionale.option.toOption
import java.io.Serializable

/**
 * Lowercases the whole string, then uppercases the first character, so "hELLO wORLD" becomes
 * "Hello world".
 */
fun String.forceCapitalize() = toLowerCase().capitalize()


/**
 * Keys are copied by index into a new array, so they come out in the ascending order that
 * LongSparseArray keeps.
 */
val LongSparseArray<*>.keys: LongArray
    get() {
        val result = LongArray(size())
        for (i in 0 until size()) {
            result[i] = keyAt(i)
        }
        return result
    }

/**
 * Returns a fresh list in key order, so later changes to the sparse array don't show in it.
 */
val <T> LongSparseArray<T>.values: Collection<T>
    get() {
        val result = ArrayList<T>(size())
        for (i in 0 until size()) {
            result.add(valueAt(i))
        }
        return result
    }

fun <T> LongSparseArray<T>.containsKey(key: Long): Boolean {
    // indexOfKey returns a negative insertion point when the key is absent.
    return indexOfKey(key) >= 0
}

// Job ids are derived from the service's canonical class name
val jobIdCache = SimpleCache<Class<*>, Int> {
    // Classes without a canonical name, such as anonymous or local classes, all map to 0.
    it.canonicalName?.hashCode() ?: 0
}

/**
 * One class gets the same id on every call, because the hash of a fixed name never changes.
 */
fun <S : JobIntentService> jobId(target: Class<S>) = jobIdCache[target]

/**
 * Enqueues with the id from jobId, and sends an empty Intent when no intent is given.
 */
fun <S : JobIntentService> Context.enqueueWork(target: Class<S>, work: Intent = Intent()) =
        JobIntentService.enqueueWork(this, target, jobId(target), work)

/**
 * Any unsupported value throws IllegalArgumentException and the half-filled bundle is dropped. The
 * unchecked casts below follow isArrayOf checks.
 */
@Suppress("UNCHECKED_CAST")
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
    val bundle = Bundle()
    // The first branch that matches the value's runtime type wins, so branch order decides the put
    // method. For example, a String reaches putString before the CharSequence case, and a boxed
    // Int goes to putInt.
    for ((key, value) in pairs) {
        when (value) {
            null -> bundle.putSerializable(key, null) // Any nullable type will suffice.

        // Scalars
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Short -> bundle.putShort(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is String -> bundle.putString(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)

        // References
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is Bundle -> bundle.putBundle(key, value)

        // Class-types
            is Serializable -> bundle.putSerializable(key, value)

        // Object arrays, dispatched on their component type
            is Array<*> -> when {
                value.isArrayOf<Parcelable>() ->
                    bundle.putParcelableArray(key, value as Array<Parcelable>)
                value.isArrayOf<CharSequence>() ->
                    bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                value.isArrayOf<String>() -> bundle.putStringArray(key, value as Array<String>)
                else -> throw IllegalArgumentException(
                        "Unsupported bundle component (${value.javaClass})")
            }
            else -> throw IllegalArgumentException(
                    "Unsupported bundle component (${value.javaClass})")
        }
    }
    return bundle
}

fun buildUri(vararg appendPaths: String): Uri {
    // Each segment is appended and encoded on its own, so buildUri("a", "b") gives
    // BASE_CONTENT_URI/a/b, and a slash inside a segment does not split it. With no arguments, the
    // base URI is returned.
    val uriBuilder = NFPercentContract.BASE_CONTENT_URI.buildUpon()
    for (path in appendPaths) {
        uriBuilder.appendPath(path)
    }
    return uriBuilder.build()
}

/**
 * true maps to 1 and false maps to 0.
 */
fun Boolean.toInt() = if (this) 1 else 0

/** Maps each item with [mapper] and drops the items mapped to null. */
inline fun <T, R : Any> Observable<T>.mapNotNull(crossinline mapper: (T) -> R?): Observable<R> =
    map { mapper(it).toOption() }
        .filter { it.isDefined() }
        .map { it.get() }
