@file:JvmName("ExtensionsKt")

package com.lanrevio.ninetyfour.percent.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.LongSparseArray

import androidx.core.app.JobIntentService

import com.lanrevio.ninetyfour.percent.database.NFPercentContract.BASE_CONTENT_URI
import com.gardenor.kutil.collection.SimpleCache

import io.reactivex.Observable

import org.funktionale.option.toOption

import java.io.Serializable

/** Cache of job ids, keyed by [JobIntentService] class. */
val jobIdCache = SimpleCache<Class<*>, Int>(synchronized = true, computation = {
    it.canonicalName?.hashCode() ?: 0
})

/** Lowercases the whole string, then capitalizes its first letter. */
fun String.forceCapitalize() = toLowerCase().capitalize()

/**
 * Copies the keys in index order, which for LongSparseArray is ascending key order. Later changes
 * to the array are not reflected.
 */
val LongSparseArray<*>.keys
    get() = LongArray(size()) { keyAt(it) }

/**
 * Snapshot of the values in key order. It does not track later changes.
 */
val <T> LongSparseArray<T>.values: Collection<T>
    get() = List(size()) { valueAt(it) }

/**
 * indexOfKey returns a negative index when the key is absent.
 */
fun <T> LongSparseArray<T>.containsKey(key: Long) = indexOfKey(key) >= 0

/** Retrieve the id of the job associated with the given [JobIntentService] java [Class]. */
fun <S : JobIntentService> jobId(javaClass: Class<S>): Int = jobIdCache[javaClass]

/**
 * Enqueues work to be handled as a JobIntentService.
 * This works like [JobIntentService.enqueueWork]
 */
fun <S : JobIntentService> Context.enqueueWork(clazz: Class<S>, work: Intent = Intent()) =
    JobIntentService.enqueueWork(this, clazz, jobId(clazz), work)

/**
 * Checks run most specific first: a String is stored as a String rather than a CharSequence, and a
 * value that is both Parcelable and Serializable is stored as Parcelable. Unsupported types throw
 * IllegalArgumentException.
 */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle = Bundle().also { bundle ->
    params.forEach { (key, value) ->
        when (value) {
            // Stores the key with a null value, so containsKey still reports it.
            null -> bundle.putSerializable(key, null)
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
            is Serializable -> bundle.putSerializable(key, value)
            is Array<*> -> when {
                // isArrayOf tests the array's runtime component type, not the type of its
                // elements.
                value.isArrayOf<Parcelable>() -> bundle.putParcelableArray(key, value as Array<out Parcelable>)
                value.isArrayOf<CharSequence>() -> bundle.putCharSequenceArray(key, value as Array<out CharSequence>)
                value.isArrayOf<String>() -> bundle.putStringArray(key, value as Array<out String>)
                else -> throw IllegalArgumentException("Unsupported bundle component (${value::class.java})")
            }
            else -> throw IllegalArgumentException("Unsupported bundle component (${value.javaClass})")
        }
    }
}

/**
 * Build an Android content [Uri] leading to a subfolder of the base content uri.
 * @param paths The paths of the subfolder.
 */
fun buildUri(vararg paths: String): Uri =
    BASE_CONTENT_URI.buildUpon().apply {
        // Each path becomes one encoded segment, in order. For example, buildUri("a", "b") gives
        // BASE_CONTENT_URI/a/b, and with no paths the base URI is returned unchanged.
        paths.forEach { appendPath(it) }
    }.build()

/** Maps each item with [mapper] and drops the items mapped to null. */
inline fun <T, R : Any> Observable<T>.mapNotNull(crossinline mapper: (T) -> R?): Observable<R> =
    map { mapper(it).toOption() }
        .filter { it.isDefined() }
        .map { it.get() }
