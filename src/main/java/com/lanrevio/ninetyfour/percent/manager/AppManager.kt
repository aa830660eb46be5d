/*
 * Decides whether the multiple-stars progression is active. A stored "progressionType" preference
 * takes priority. If none is stored, the default depends on whether the install version code is at
 * least 56.
 */
package com.lanrevio.ninetyfour.percent.manager

import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.save.model.MULTIPLE_STARS
import com.lanrevio.ninetyfour.percent.save.model.ONE_STAR_OLD

object AppManager {

    private fun getProgressionTypeFromVersionCode() = if (SettingsManager.getVcodeInstall() >= 56) {
        MULTIPLE_STARS
    } else {
        ONE_STAR_OLD
    }
    @JvmStatic
    fun isMultipleStarsProgression(): Boolean {
        // Returns false when the settings prefs are not available.
        return AppPrefs.prefsSettings?.let { prefsSettings ->
            prefsSettings.getInt("progressionType", getProgressionTypeFromVersionCode()) == MULTIPLE_STARS
        } ?: false
    }
}
