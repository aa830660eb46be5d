package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.annotation.CallSuper

import com.gardenor.kutil.collection.ContextualSimpleCache

import kotlin.reflect.KProperty

abstract class SharedPrefDelegate<in CC, T>(
    private val contextContainerMethod: (CC) -> Context?,
    private val prefFileName: String? = null,
    protected val key: String,
    protected val defaultValue: T
) {

    private var cachedPrefs: SharedPreferences? = null

    @Synchronized
    private fun getSharedPrefs(thisRef: CC): SharedPreferences? {
        // Only a non-null result is kept, so access retries while no Context is available;
        // afterwards every owner reuses these prefs.
        if (cachedPrefs == null) {
            cachedPrefs = contextContainerMethod(thisRef)?.let {
                PREFS_CACHE[it, prefFileName]
            }
        }
        return cachedPrefs
    }

    /**
     * Without a Context, reads return defaultValue and writes are skipped.
     */
    @CallSuper
    open operator fun getValue(thisRef: CC, property: KProperty<*>): T =
        getSharedPrefs(thisRef)?.let { getValue(it) } ?: defaultValue

    abstract fun getValue(prefs: SharedPreferences): T

    @CallSuper
    open operator fun setValue(thisRef: CC, property: KProperty<*>, value: T) {
        getSharedPrefs(thisRef)?.let { setValue(it, value) }
    }

    abstract fun setValue(prefs: SharedPreferences, value: T)

    companion object {
        // Shared by all delegates, keyed by Context and file name; a null file name means the
        // default preferences file.
        private val PREFS_CACHE = ContextualSimpleCache<String?, SharedPreferences>(useWeakReferences = true) { context, fileName ->
            if (fileName != null) context.getSharedPreferences(fileName, Context.MODE_PRIVATE) else PreferenceManager.getDefaultSharedPreferences(context)
        }
    }
}
