/*
 * Int version of SharedPrefDelegate. Writes go through putInt and apply, which update memory at
 * once and disk asynchronously. Reads return defaultValue, 0 unless given, when the key is absent.
 */
package com.gardenor.kutil.application

import android.content.Context
import android.content.SharedPreferences

class IntPrefDelegate<in CC>(
    contextContainerMethod: (CC) -> Context?,
    prefsName: String? = null,
    key: String,
    defaultValue: Int = 0
) : SharedPrefDelegate<CC, Int>(contextContainerMethod, prefsName, key, defaultValue) {

    override fun setValue(prefs: SharedPreferences, value: Int) = prefs.edit().putInt(key, value).apply()

    override fun getValue(prefs: SharedPreferences): Int = prefs.getInt(key, defaultValue)
}
