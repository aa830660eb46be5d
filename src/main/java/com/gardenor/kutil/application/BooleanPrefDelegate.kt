/*
 * Boolean version of SharedPrefDelegate. Writes go through putBoolean and apply, which update
 * memory at once and disk asynchronously. Reads return defaultValue when the key is absent.
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

class BooleanPrefDelegate<in CC>(
    contextContainerMethod: (CC) -> Context?,
    prefsName: String? = null,
    key: String,
    defaultValue: Boolean = false
) : SharedPrefDelegate<CC, Boolean>(contextContainerMethod, prefsName, key, defaultValue) {

    override fun setValue(prefs: SharedPreferences, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    override fun getValue(prefs: SharedPreferences): Boolean = prefs.getBoolean(key, defaultValue)
}
