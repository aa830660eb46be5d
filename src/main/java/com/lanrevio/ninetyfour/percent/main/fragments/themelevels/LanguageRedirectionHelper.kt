/*
 * Maps the selected localization to the id and ISO code used for theme lookups, redirecting some
 * selections. No selection, Turkish and Swedish all map to one fixed id and to "en_GB". "es_US"
 * maps to another fixed id and to "es". Every other selection passes through unchanged. Both
 * members must stay in step when a redirection changes.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.themelevels

import com.lanrevio.ninetyfour.percent.manager.SettingsManager

object LanguageRedirectionHelper {

    fun getLocalizationId(): Long {
        val localizationSelected = SettingsManager.getLocalizationSelected()
        return when {
            localizationSelected == null -> 4537089769078784L
            localizationSelected.isoLanguage == "tr" || localizationSelected.isoLanguage == "sv" -> 4537089769078784L
            localizationSelected.iso == "es_US" -> 4994540997967872L
            else -> localizationSelected.id
        }
    }

    /**
     * Recomputed from SettingsManager on every read.
     */
    val localizationIso: String
        get() {
            val localizationSelected = SettingsManager.getLocalizationSelected()
            return when {
                localizationSelected == null -> "en_GB"
                localizationSelected.isoLanguage == "tr" ||
                        localizationSelected.isoLanguage == "sv" -> "en_GB"
                localizationSelected.iso == "es_US" -> "es"
                else -> localizationSelected.iso
            }
        }
}
