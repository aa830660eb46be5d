/*
 * Backs Kotlin property delegation with SharedPreferences, so that a property declared with `by`
 * and one of the builder functions below reads and writes a single key. The base class gets a
 * Context from the owning object through a supplied lambda. It then looks up the SharedPreferences
 * for that context and the optional file name through a shared companion cache, and keeps the
 * result per delegate. Typed subclasses supply only the raw get and put calls. When no Context can
 * be found, reads yield the default value and writes are dropped.
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.annotation.CallSuper

import com.gardenor.kutil.collection.ContextualSimpleCache

import kotlin.reflect.KProperty
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import kotlin.collections.emptySet

/**
 * CC is the type of the owning object; contextContainerMethod maps it to a Context, or to null
 * when none is available yet.
 */
abstract class SharedPrefDelegate<in CC, T>(
    private val contextContainerMethod: (CC) -> Context?,
    private val prefFileName: String? = null,
    protected val key: String,
    protected val defaultValue: T
) {

    /**
     * Per-delegate memo of the resolved preferences; once it is non-null, it is reused for every
     * later access, whichever thisRef is passed.
     */
    private var cachedPrefs: SharedPreferences? = null

    /**
     * Locked on the delegate so that concurrent first accesses resolve the preferences once. A
     * null Context leaves cachedPrefs null, so the lookup is tried again on the next access
     * instead of failing.
     */
    @Synchronized
    private fun getSharedPrefs(thisRef: CC): SharedPreferences? {
        if (cachedPrefs == null) {
            cachedPrefs = contextContainerMethod(thisRef)?.let {
                PREFS_CACHE[it, prefFileName]
            }
        }
        return cachedPrefs
    }

    /**
     * Entry point for property reads; for example, a Fragment that is not yet attached gives a
     * null Context, so the property returns defaultValue without touching storage.
     */
    @CallSuper
    open operator fun getValue(thisRef: CC, property: KProperty<*>): T =
        getSharedPrefs(thisRef)?.let { getValue(it) } ?: defaultValue

    abstract fun getValue(prefs: SharedPreferences): T

    /**
     * Property writes made while no Context is available are discarded silently.
     */
    @CallSuper
    open operator fun setValue(thisRef: CC, property: KProperty<*>, value: T) {
        getSharedPrefs(thisRef)?.let { setValue(it, value) }
    }

    abstract fun setValue(prefs: SharedPreferences, value: T)

    companion object {
        // Factory for the shared cache: a non-null file name opens that file in MODE_PRIVATE, and
        // null selects the app's default preferences file.
        private val PREFS_CACHE = ContextualSimpleCache<String?, SharedPreferences>(useWeakReferences = true) { context, fileName ->
            if (fileName != null) context.getSharedPreferences(fileName, Context.MODE_PRIVATE) else PreferenceManager.getDefaultSharedPreferences(context)
        }
    }
}

// --- Activities ---

fun <T> stringPref(
    context: Context, key: String, defaultValue: String? = null
                 , prefFileName: String? = null
) = StringPrefDelegate<T>({ context }, prefFileName, key, defaultValue)

/**
 * Activity-style builders: the lambda ignores the owner and returns the captured context, so T is
 * unconstrained and the delegate can sit in any class.
 */
fun <T> intPref(
    context: Context, key: String, defaultValue: Int = 0
    , prefFileName: String? = null
) = IntPrefDelegate<T>({ context }, prefFileName, key, defaultValue)

fun <T> longPref(
    context: Context, key: String, defaultValue: Long = 0
    , prefFileName: String? = null
) = LongPrefDelegate<T>({ context }, prefFileName, key, defaultValue)

fun <T> floatPref(
    context: Context, key: String, defaultValue: Float = 0f
    , prefFileName: String? = null
) = FloatPrefDelegate<T>({ context }, prefFileName, key, defaultValue)

fun <T> boolPref(
    context: Context, key: String, defaultValue: Boolean = false
    , prefFileName: String? = null
) = BooleanPrefDelegate<T>({ context }, prefFileName, key, defaultValue)

/**
 * Marked for API level HONEYCOMB and above, so lint flags calls from code that may run on older
 * versions.
 */
@RequiresApi(Build.VERSION_CODES.HONEYCOMB)
fun <T> stringSetPref(
    context: Context, key: String, defaultValue: Set<String> = emptySet()
    , prefFileName: String? = null
) = StringSetPrefDelegate<T>({ context }, prefFileName, key, defaultValue)

// --- Fragments ---

fun stringPref(
    fragment: Fragment, key: String, defaultValue: String? = null
    , prefFileName: String? = null
) = StringPrefDelegate<Fragment>({ it.context }, prefFileName, key, defaultValue)

/**
 * Fragment builders read it.context from the owning Fragment at access time, so lookups made
 * before the Fragment is attached fall back to the default value.
 */
fun intPref(
    fragment: Fragment, key: String, defaultValue: Int = 0
    , prefFileName: String? = null
) = IntPrefDelegate<Fragment>({ it.context }, prefFileName, key, defaultValue)

fun longPref(
    fragment: Fragment, key: String, defaultValue: Long = 0
    , prefFileName: String? = null
) = LongPrefDelegate<Fragment>({ it.context }, prefFileName, key, defaultValue)

fun floatPref(
    fragment: Fragment, key: String, defaultValue: Float = 0f
    , prefFileName: String? = null
) = FloatPrefDelegate<Fragment>({ it.context }, prefFileName, key, defaultValue)

fun boolPref(
    fragment: Fragment, key: String, defaultValue: Boolean = false
    , prefFileName: String? = null
) = BooleanPrefDelegate<Fragment>({ it.context }, prefFileName, key, defaultValue)

@RequiresApi(Build.VERSION_CODES.HONEYCOMB)
fun stringSetPref(
    fragment: Fragment, key: String, defaultValue: Set<String> = emptySet()
    , prefFileName: String? = null
) = StringSetPrefDelegate<Fragment>({ it.context }, prefFileName, key, defaultValue)

// --- Views ---

fun stringPref(
    view: View, key: String, defaultValue: String? = null
    , prefFileName: String? = null
) = StringPrefDelegate<View>({ it.context }, prefFileName, key, defaultValue)

/**
 * View builders likewise take the Context from the owning View at access time.
 */
fun intPref(
    view: View, key: String, defaultValue: Int = 0
    , prefFileName: String? = null
) = IntPrefDelegate<View>({ it.context }, prefFileName, key, defaultValue)

fun longPref(
    view: View, key: String, defaultValue: Long = 0
    , prefFileName: String? = null
) = LongPrefDelegate<View>({ it.context }, prefFileName, key, defaultValue)

fun floatPref(
    view: View, key: String, defaultValue: Float = 0f
    , prefFileName: String? = null
) = FloatPrefDelegate<View>({ it.context }, prefFileName, key, defaultValue)

fun boolPref(
    view: View, key: String, defaultValue: Boolean = false
    , prefFileName: String? = null
) = BooleanPrefDelegate<View>({ it.context }, prefFileName, key, defaultValue)

@RequiresApi(Build.VERSION_CODES.HONEYCOMB)
fun stringSetPref(
    view: View, key: String, defaultValue: Set<String> = emptySet()
    , prefFileName: String? = null
) = StringSetPrefDelegate<View>({ it.context }, prefFileName, key, defaultValue)

// --- Context receivers: `context.intPref(...)`, or `intPref(...)` inside a Context ---

@JvmName("contextStringPref")
fun <T> Context.stringPref(key: String, defaultValue: String? = null, prefFileName: String? = null) =
    stringPref<T>(this, key, defaultValue, prefFileName)

/**
 * The extension compiles to a static method that takes the Context first, which is the same JVM
 * signature as the Activity-style builder it calls, so JvmName gives it a distinct name.
 */
@JvmName("contextIntPref")
fun <T> Context.intPref(key: String, defaultValue: Int = 0, prefFileName: String? = null) =
    intPref<T>(this, key, defaultValue, prefFileName)

@JvmName("contextLongPref")
fun <T> Context.longPref(key: String, defaultValue: Long = 0, prefFileName: String? = null) =
    longPref<T>(this, key, defaultValue, prefFileName)

@JvmName("contextFloatPref")
fun <T> Context.floatPref(key: String, defaultValue: Float = 0f, prefFileName: String? = null) =
    floatPref<T>(this, key, defaultValue, prefFileName)

@JvmName("contextBoolPref")
fun <T> Context.boolPref(key: String, defaultValue: Boolean = false, prefFileName: String? = null) =
    boolPref<T>(this, key, defaultValue, prefFileName)

@RequiresApi(Build.VERSION_CODES.HONEYCOMB)
@JvmName("contextStringSetPref")
fun <T> Context.stringSetPref(key: String, defaultValue: Set<String> = emptySet(), prefFileName: String? = null) =
    stringSetPref<T>(this, key, defaultValue, prefFileName)
