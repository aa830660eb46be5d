/*
 * Gathers the player's coins, purchases, profile, locale, network type, theme and star progress
 * and several feature flags, then sends them in one batch as numbered custom dimensions through
 * TagManager.loca(). onEnterApp and onExitApp both run the same collection on the application
 * context, so each sends a fresh snapshot of the current state. Any exception raised while
 * collecting or sending is recorded in Crashlytics instead of propagating, so a failing query or
 * preference read never interrupts app entry or exit.
 */
@file:JvmName("LocaCustomDimHelper")

package com.lanrevio.ninetyfour.percent.tag

import android.content.Context
import android.net.ConnectivityManager
import com.facebook.AccessToken
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.manager.AppManager
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.manager.ProfileManager
import com.lanrevio.ninetyfour.percent.manager.RemoteConfigManager
import com.lanrevio.ninetyfour.percent.model.Localization
import com.lanrevio.ninetyfour.percent.premium.PremiumManager
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.network.fullNetworkInfo

private fun Context.sendCustomDims() {
    try {
        val countThemeCompleted = PlayerManager.getCountThemeCompleted()
        // The zero check keeps a player with no completed theme from dividing by zero, and integer
        // division truncates, so 250 coins spent over 3 completed themes gives 83.
        val avgCoinsSpent = if (countThemeCompleted == 0) {
            0
        } else {
            (AppPrefs.prefsApp?.getInt("coins_spent_ever_pref", 0) ?: 0) / PlayerManager.getCountThemeCompleted()
        }
        // A mobile connection reports its specific subtype, Wi-Fi gets a fixed label, and every
        // other network type falls back to "NO_NETWORK".
        val networkType = fullNetworkInfo.let {
            when (it.networkType) {
                ConnectivityManager.TYPE_MOBILE -> it.specificNetworkType
                ConnectivityManager.TYPE_WIFI -> "Wi-Fi"
                else -> "NO_NETWORK"
            }
        }
        // Total number of themes and number of themes reaching the max percent
        val (countThemes, countThemesCompleted) = contentResolver.query(
            NFPercentContract.BASE_CONTENT_URI.buildUpon().appendPath("theme_progression").build(),
            arrayOf("PERCENT_FIND"),
            null, null, null
        )?.use {
            // The total is the cursor's row count, read before iterating, and the loop counts the
            // rows whose PERCENT_FIND reaches the max_percent resource; a null cursor makes both
            // values 0.
            val total = it.count
            var countCompleted = 0
            while (it.moveToNext()) {
                if (it.getInt(0) >= resources.getInteger(R.integer.max_percent)) {
                    countCompleted++
                }
            }
            return@use total to countCompleted
        } ?: (0 to 0)

        // Levels having all three stars (bitmask 7)
        val countLevelsAllStars = contentResolver.query(
            NFPercentContract.BASE_CONTENT_URI.buildUpon().appendPath("level_progression").build(),
            arrayOf("COUNT(*)"),
            "BITMASK_STAR = ?",
            arrayOf("7"),
            null
        )?.use {
            // COUNT(*) returns a single row, so the zero fallbacks apply only when the cursor is
            // empty or the query returns null.
            if (it.moveToNext()) {
                it.getLong(0)
            } else {
                0L
            }
        } ?: 0L

        val multipleStarsCase = if (AppManager.isMultipleStarsProgression()) "multiple_stars" else "one_star_old"
        val isConnected = getSharedPreferences("appPrefs", Context.MODE_PRIVATE).getBoolean("connected", false)
        // The dimensions are not sent in index order (9 is added last), and 6 is added only when a
        // non-empty stored localization parses, so otherwise that dimension is left out.
        TagManager.loca().customDims()
            .customDim(0, PlayerManager.getCoins())
            .customDim(1, ProfileManager.getName())
            .customDim(2, if (AppPrefs.prefsApp?.getBoolean("first_purchase_done", false) == true) "1" else "0")
            .customDim(3, AppPrefs.prefsApp?.getInt("purchases_number_pref", 0))
            .customDim(4, AppPrefs.prefsApp?.getInt("coins_spent_ever_pref", 0))
            .customDim(5, if (AccessToken.getCurrentAccessToken() != null) "1" else "0")
            .apply {
                AppPrefs.prefsSettings?.getString("localization_selected", "")?.takeIf { !it.isEmpty() }
                    ?.let { Localization.parseFromJsonStr(it) }
                    ?.let { customDim(6, it.iso) }
            }
            .customDim(7, if (NativeActionManager.isIncentiveUser()) "1" else "0")
            .customDim(8, avgCoinsSpent)
            .customDim(10, networkType)
            .customDim(11, countThemes)
            .customDim(12, countThemesCompleted)
            .customDim(13, countLevelsAllStars)
            .customDim(15, multipleStarsCase)
            .customDim(16, if (isConnected) "1" else "0")
            .customDim(17, if (PlayerManager.isNoAdPlayer()) "true" else "false")
            .customDim(18, "NotSet")
            .customDim(19, if (RemoteConfigManager.hasInGameBanner()) "active" else "inactive")
            .customDim(9, PremiumManager.wasPremium())
            .send()
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}

/**
 * Passes the application context, so the content queries and preference reads go through it
 * wherever this is called from.
 */
fun Context.onEnterApp() {
    applicationContext.sendCustomDims()
}

/**
 * Sends the same dimension set as onEnterApp, with values read at exit time.
 */
fun Context.onExitApp() {
    applicationContext.sendCustomDims()
}
