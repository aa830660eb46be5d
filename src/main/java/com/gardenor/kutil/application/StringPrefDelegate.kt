/*
 * Backs a delegated property with a nullable String preference. Reads use getString with the given
 * default, and writes go through apply, so they are not written to disk synchronously.
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

class StringPrefDelegate<in CC>(
    contextContainerMethod: (CC) -> Context?,
    prefsName: String? = null,
    key: String,
    defaultValue: String? = null
) : SharedPrefDelegate<CC, String?>(contextContainerMethod, prefsName, key, defaultValue) {
    override fun getValue(prefs: SharedPreferences): String? = prefs.getString(key, defaultValue)

    override fun setValue(prefs: SharedPreferences, value: String?) =
        prefs.edit().putString(key, value).apply()
}
