/*
 * Backs a delegated property with a Set<String> preference that defaults to an empty set. Writes
 * go through putStringSet and apply.
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

class StringSetPrefDelegate<in CC>(
    contextContainerMethod: (CC) -> Context?,
    prefsName: String? = null,
    key: String,
    defaultValue: Set<String> = emptySet()
) : SharedPrefDelegate<CC, Set<String>>(contextContainerMethod, prefsName, key, defaultValue) {
    /**
     * The !! holds because a non-null default is passed, so getStringSet returns either the stored
     * set or that default.
     */
    override fun getValue(prefs: SharedPreferences): Set<String> = prefs.getStringSet(key, defaultValue)!!

    override fun setValue(prefs: SharedPreferences, value: Set<String>) =
        prefs.edit().putStringSet(key, value).apply()
}
