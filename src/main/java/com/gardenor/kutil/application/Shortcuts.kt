/*
 * Creates and manages launcher shortcuts that open a URI, marking each shortcut intent with a
 * boolean extra so the opened activity can tell where it came from. Adding a dynamic shortcut is
 * skipped if one already exists for the same URI. When manifest plus dynamic shortcuts reach four,
 * one dynamic shortcut is removed first. The new shortcut gets the next numeric id from a
 * file-level counter, which is filled from the existing numeric ids on first use. Every operation
 * checks the API level first and does nothing on older devices.
 */
package com.gardenor.kutil.application

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.gardenor.util.R

private const val EXTRA_FROM_APP_SHORTCUT = "android_app_shortcut"
private const val MAX_DISPLAYED_SHORTCUTS = 4
/**
 * Last numeric shortcut id handed out; -1 means it has not yet been read from the existing dynamic
 * shortcuts.
 */
private var id: Int = -1

/**
 * Returns false when the extra is absent, as for any intent not built by getDynamicShortcutIntent.
 */
fun Intent.getOpenedByShortcut(): Boolean {
    return getBooleanExtra(EXTRA_FROM_APP_SHORTCUT, false)
}

fun getDynamicShortcutIntent(uri: Uri): Intent =
    Intent(Intent.ACTION_VIEW, uri).putExtra(EXTRA_FROM_APP_SHORTCUT, true)

fun Context.addDynamicShortcuts(uri: Uri, icon: Int, label: String) {
    // Building an Icon from a resource needs API 23, but the overload it calls still does nothing
    // below API 25.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val iconObj = Icon.createWithResource(this, icon)
        addDynamicShortcuts(uri, iconObj, label)
    }
}

fun Context.addDynamicShortcuts(uri: Uri, icon: Icon, title: String?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        val immutableShortcuts = shortcutManager.manifestShortcuts
        val immutableShortcutsCount = immutableShortcuts.size
        // With four or more manifest shortcuts, no dynamic shortcut is added at all.
        if (immutableShortcutsCount < MAX_DISPLAYED_SHORTCUTS) {
            val mutableShortcuts = shortcutManager.dynamicShortcuts
            // Matching is by intent data URI only, so a repeated URI is ignored even with a
            // different title or icon.
            val alreadyShortcutExits = mutableShortcuts.any { it.intent?.data == uri }
            if (!alreadyShortcutExits) {
                val shortcutId = getNextShortcutId()
                // Example: 1 manifest plus 3 dynamic shortcuts equals 4, so one dynamic shortcut
                // is removed before adding.
                if (immutableShortcutsCount + mutableShortcuts.size == MAX_DISPLAYED_SHORTCUTS) { // We reach the limit
                    // Remove the highest-ranked shortcut to make room for the new one
                    if (mutableShortcuts.size > 1) {
                        // Sorts ascending by rank, so last() is the shortcut with the largest rank
                        // value.
                        mutableShortcuts.sortWith(Comparator { a, b -> a.rank.compareTo(b.rank) })
                    }
                    shortcutManager.removeDynamicShortcuts(listOf(mutableShortcuts.last().id))
                }
                val realTitle = if (title.isNullOrEmpty()) getString(R.string.no_title) else title
                val shortcut = ShortcutInfo.Builder(this, shortcutId.toString())
                    .setShortLabel(realTitle)
                    .setLongLabel(realTitle)
                    .setRank(shortcutManager.historicAppShortcutRank)
                    .setIcon(icon)
                    .setIntent(getDynamicShortcutIntent(uri))
                    .build()
                shortcutManager.addDynamicShortcuts(listOf(shortcut))
            }
        }
    }
}

private fun Context.getNextShortcutId(): Int {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return -1
    // Non-numeric ids count as -1, so with no numeric ids the seed is -1 and the first id returned
    // is 0.
    if (id == -1) {
        val mutableShortcuts = shortcutManager.dynamicShortcuts
        id = mutableShortcuts.asSequence()
            .map { shortcut ->
                try {
                    shortcut.id.toInt()
                } catch (e: NumberFormatException) {
                    -1
                }
            }
            .maxOrNull() ?: -1
    }
    // Once the counter holds Int.MAX_VALUE, this returns 0 instead of incrementing past it.
    return if (id == Int.MAX_VALUE) {
        0
    } else {
        ++id
    }
}

/**
 * Number of dynamic shortcuts whose id is not numeric, i.e. not created by [addDynamicShortcuts].
 * Returns -1 below API 25.
 */
val ShortcutManager.historicAppShortcutRank: Int
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        // An id such as "12" counts as numeric, while "a1" counts as non-numeric.
        dynamicShortcuts.count { !TextUtils.isDigitsOnly(it.id) }
    } else {
        -1
    }

fun Context.requestPinShortcut(shortcutId: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (shortcutManager.isRequestPinShortcutSupported) {
            val pinShortcutInfo = ShortcutInfo.Builder(this, shortcutId)
                .build()
            // The broadcast carries the intent from createShortcutResultIntent and is delivered
            // through the IntentSender passed to requestPinShortcut.
            val successCallback =
                PendingIntent.getBroadcast(
                    this, /* request code */ 0,
                    shortcutManager.createShortcutResultIntent(pinShortcutInfo), PendingIntent.FLAG_IMMUTABLE
                )
            shortcutManager.requestPinShortcut(
                pinShortcutInfo,
                successCallback.intentSender
            )
        }
    }
}

private inline fun <reified T> Context.requestPinAddWidget(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (appWidgetManager.isRequestPinAppWidgetSupported) {
            // T receives the callback once the user has pinned the widget
            val successCallback = Intent(this, T::class.java)

            // On API 31 and later the mutability flag is required, so FLAG_MUTABLE is passed;
            // earlier versions pass no flags.
            val successPendingIntent = PendingIntent.getBroadcast(this, 0, successCallback,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            return appWidgetManager.requestPinAppWidget(
                ComponentName(this, T::class.java),
                null,
                successPendingIntent
            )
        }
    }
    // Returns false below API 26 or when the widget manager does not support pinning.
    return false
}

fun Context.enableShortcuts(shortcutIds: List<String>) {
    // Below API 25 the ids are ignored without error; disableShortcuts behaves the same way.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        shortcutManager.enableShortcuts(shortcutIds)
    }
}

fun Context.enableShortcut(shortcutId: String) {
    enableShortcuts(listOf(shortcutId))
}

fun Context.disableShortcuts(shortcutIds: List<String>) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        shortcutManager.disableShortcuts(shortcutIds)
    }
}

fun Context.disableShortcut(shortcutId: String) {
    disableShortcuts(listOf(shortcutId))
}
