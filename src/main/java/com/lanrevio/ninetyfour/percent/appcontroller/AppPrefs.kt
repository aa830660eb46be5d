/*
 * Opens the app's named SharedPreferences files through the AppController instance and keeps one
 * cached Editor per file. Apart from the app file, every file and editor opens lazily on first
 * access.
 */
package com.lanrevio.ninetyfour.percent.appcontroller

import android.annotation.SuppressLint
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import com.gardenor.analytics.logging.Logging

@SuppressLint("CommitPrefEdits")
object AppPrefs {

    /**
     * Opened eagerly because the init block reads it as soon as the object loads.
     */
    @JvmStatic
    val prefsApp: SharedPreferences? = getSharedPref("appPrefs")
    private val prefsDebug: SharedPreferences? by lazy { getSharedPref("debugPrefs") }
    @JvmStatic
    val prefsSettings: SharedPreferences? by lazy { getSharedPref("settingsPrefs") }
    @JvmStatic
    val prefsPlayer: SharedPreferences? by lazy { getSharedPref("playerPrefs") }
    @JvmStatic
    val prefsTags: SharedPreferences? by lazy { getSharedPref("tagsPrefs") }
    @JvmStatic
    val prefsNativeAction: SharedPreferences? by lazy { getSharedPref("nativeActionPrefs") }

    /**
     * Each editor is created once and shared, so changes from all callers pile up in one batch
     * until applied or committed.
     */
    @JvmStatic
    val editorApp: Editor? by lazy { prefsApp?.edit() }
    @JvmStatic
    val editorSettings: Editor? by lazy { prefsSettings?.edit() }
    @JvmStatic
    val editorPlayer: Editor? by lazy { prefsPlayer?.edit() }
    @JvmStatic
    val editorTags: Editor? by lazy { prefsTags?.edit() }
    @JvmStatic
    val editorNativeAction: Editor? by lazy { prefsNativeAction?.edit() }

    // A stored analytics server overrides the default logging host
    init {
        if (prefsApp != null && prefsApp.contains("analytics_server")) {
            val logServerPref = prefsApp.getString("analytics_server", Logging.getHost())
            if (logServerPref != null) {
                Logging.setHost(logServerPref)
            }
        }
    }

    /**
     * AppController must already exist when AppPrefs is first touched, since prefsApp calls this
     * during initialization.
     */
    fun getSharedPref(fileName: String): SharedPreferences? {
        return AppController.getInstance().getSharedPreferences(fileName, MODE_PRIVATE)
    }
}
