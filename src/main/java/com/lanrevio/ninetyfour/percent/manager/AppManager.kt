package com.lanrevio.ninetyfour.percent.manager

import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs

object AppManager {

    private fun getProgressionTypeFromVersionCode() = if (SettingsManager.getVcodeInstall() >= 56) {
        1 //multiple stars by level
    } else {
        0
    }
    /**
     * A stored "progressionType" wins. Without one, installs with vcodeInstall 56 or above count
     * multiple stars per level. This returns false while prefs are unavailable.
     */
    @JvmStatic
    fun isMultipleStarsProgression(): Boolean {
        return AppPrefs.prefsSettings?.let { prefsSettings ->
            prefsSettings.getInt("progressionType", getProgressionTypeFromVersionCode()) == 1
        } ?: false
    }
}
