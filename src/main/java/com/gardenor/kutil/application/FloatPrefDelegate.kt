/*
 * Float version of SharedPrefDelegate. Writes go through putFloat and apply, which update memory
 * at once and disk asynchronously. Reads return defaultValue, 0f unless given, when the key is
 * absent.
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

class FloatPrefDelegate<in CC>(
    contextContainerMethod: (CC) -> Context?,
    prefsName: String? = null,
    key: String,
    defaultValue: Float = 0f
) : SharedPrefDelegate<CC, Float>(contextContainerMethod, prefsName, key, defaultValue) {

    override fun setValue(prefs: SharedPreferences, value: Float) = prefs.edit().putFloat(key, value).apply()

    override fun getValue(prefs: SharedPreferences): Float = prefs.getFloat(key, defaultValue)
}
