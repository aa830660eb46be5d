/*
 * Keeps tutorial progress and eligibility in app preferences, where finishing theme id 2 marks the
 * tutorial as done. Eligibility is computed once from the device locale, then stored and read
 * back.
 */
package com.lanrevio.ninetyfour.percent.onboarding

import android.graphics.Color
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import java.util.Locale

/**
 * A missing preferences object makes the second comparison null != color, so the tutorial counts
 * as done; so does a stored header color other than #3045B0.
 */
fun isTutorialDoneOrNotNeeded() =
    (AppPrefs.prefsApp?.getInt("pref_last_tutorial_theme_finished", -1) == 2)
            || (AppPrefs.prefsApp?.getInt("last_header_color",
        Color.parseColor("#3045B0")) != Color.parseColor("#3045B0"))

fun setTutorialAsDone() = setLastTutorialThemeDone(2)

fun setLastTutorialThemeDone(themeId: Int) =
    AppPrefs.editorApp?.putInt("pref_last_tutorial_theme_finished", themeId)?.commit()

fun getLastTutorialThemeDone() =
    AppPrefs.prefsApp?.getInt("pref_last_tutorial_theme_finished", -1) ?: -1

fun isABTestAllowingTutorial(): Boolean {
    val prefsApp = AppPrefs.prefsApp
    // On the first call the locale decides eligibility and the result is saved. Later calls read
    // the saved flag, and null preferences yield false.
    return if (prefsApp != null && !prefsApp.contains("pref_tutorial_allowed_by_ab_test")) {
        if (isLocalizationAllowed()) {
            AppPrefs.editorApp?.putBoolean("pref_tutorial_allowed_by_ab_test",
                true)?.apply()
            true
        } else {
            AppPrefs.editorApp?.putBoolean("pref_tutorial_allowed_by_ab_test",
                false)?.apply()
            false
        }
    } else {
        AppPrefs.prefsApp?.getBoolean("pref_tutorial_allowed_by_ab_test", true) ?: false
    }
}

private fun isLocalizationAllowed() =
    Locale.getDefault()?.let {
        // Turkish, Swedish and exactly es_US locales are excluded.
        it.language != "tr" && it.language != "sv" && it.toString() != "es_US"
    } ?: false

fun getLevelCodeForTagging(integer: Int?) = when (integer) {
    0 -> "tuto-A"
    1 -> "tuto-B"
    2 -> "tuto-C"
    else -> ""
}

fun getStarsForTutorial() =
    when (getLastTutorialThemeDone()) {
        0 -> 1
        1 -> 2
        2 -> 3
        else -> 0
    }

fun getTotalStarsForTutorial() = if (isABTestAllowingTutorial()) 3 else 0
