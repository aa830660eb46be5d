/*
 * Stores user settings in the settings and app SharedPreferences: the chosen localization as JSON,
 * the sound-effects switch, an install version code, and a flag for a refused gpgs connection. The
 * localization is parsed again through Localization.parseFromJsonStr on every read.
 * setDefaultLocalizationSelected picks an initial localization from the device locale only while
 * none is stored.
 */
package com.lanrevio.ninetyfour.percent.manager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.model.Localization;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class SettingsManager {

    /**
     * Passes null to the parser when nothing has been saved; the callers here check the result for
     * null.
     */
    public static Localization getLocalizationSelected() {
        return Localization.parseFromJsonStr(AppPrefs.getPrefsSettings()
                .getString("localization_selected", null)
        );
    }

    public static boolean isRussian() {
        Localization localization = getLocalizationSelected();
        // Compares the selection with one fixed localization id; returns false when nothing is
        // selected.
        return (localization != null && localization.getId() == 5996392015200256L);
    }

    /**
     * Builds "Language (Region)" when a region exists and the bare language otherwise, and returns
     * an empty string when nothing is selected; for example, language English with region US gives
     * "English (US)".
     */
    public static String getLocalizationSelectedName() {
        String localizationName = "";
        Localization localization = getLocalizationSelected();
        if (localization != null) {
            if (localization.getRegion() != null) {
                localizationName = localization.getLanguage() + " (" + localization.getRegion() + ")";
            } else {
                localizationName = localization.getLanguage();
            }
        }

        return localizationName;
    }

    /**
     * Returns false and stores nothing if toJson throws JSONException. A null localization would
     * throw NullPointerException, which this catch does not handle.
     */
    public static boolean setLocalizationSelected(Localization localization) {
        try {
            SharedPreferences.Editor editor = AppPrefs.getEditorSettings();
            editor.putString("localization_selected", localization.toJson()).commit();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false without changes when a selection already exists. Otherwise it matches the
     * device locale against each ISO code split on "_". An exact language_country match wins, then
     * a language-only match, then language-only "en"; with none of these it returns false. When
     * several entries qualify for the same slot, the last one in the list wins.
     */
    public static boolean setDefaultLocalizationSelected(List<Localization> availableLocalizations) {
        if (SettingsManager.getLocalizationSelected() == null) {

            // Example: a device locale of es_MX becomes es/US, so with "es", "es_US" and "en"
            // available, "es_US" is chosen; fr_CA with the same list falls back to "en".
            String localeLang = Locale.getDefault().getLanguage();
            String localeCountry = Locale.getDefault().getCountry();


            // Spanish outside Spain falls back to the US region
            if (localeLang.equalsIgnoreCase("es"))
                if (!localeCountry.equalsIgnoreCase("ES"))
                    localeCountry = "US";


            Localization langOnlyEn = null;
            Localization langOnly = null;
            Localization langCountry = null;

            for (Localization localization : availableLocalizations) {
                // Codes with more than two parts match nothing.
                String[] localizationIsoSplitted = localization.getIso().split("_");
                if (localizationIsoSplitted.length == 1) {
                    String lang = localizationIsoSplitted[0];
                    if (lang.equalsIgnoreCase("en")) {
                        langOnlyEn = localization;
                    }
                    if (lang.equalsIgnoreCase(localeLang)) {
                        langOnly = localization;
                    }
                } else if (localizationIsoSplitted.length == 2) {
                    String lang = localizationIsoSplitted[0];
                    String country = localizationIsoSplitted[1];
                    if (lang.equalsIgnoreCase(localeLang) && country.equalsIgnoreCase(localeCountry))
                        langCountry = localization;
                }
            }


            if (langCountry != null) {
                SettingsManager.setLocalizationSelected(langCountry);
                return true;
            } else if (langOnly != null) {
                SettingsManager.setLocalizationSelected(langOnly);
                return true;
            } else if (langOnlyEn != null) {
                SettingsManager.setLocalizationSelected(langOnlyEn);
                return true;
            }
        }
        return false;
    }


    public static boolean getSoundEffectsState() {
        SharedPreferences prefs = AppPrefs.getPrefsSettings();
        return prefs.getBoolean("sound_effects_state", true);
    }

    /**
     * Reads the current state, commits its inverse, then rereads it, so the return value is the
     * new state. Because the default is true, the first call turns sounds off.
     */
    public static boolean changeSoundEffectsState() {
        SharedPreferences.Editor editor = AppPrefs.getEditorSettings();
        editor.putBoolean("sound_effects_state", !SettingsManager.getSoundEffectsState()).commit();
        return SettingsManager.getSoundEffectsState();
    }


    /**
     * Records the running app's version code from AppController.
     */
    public static void setVcodeInstall() {
        setVcodeInstall(AppController.getInstance().getVCode());
    }

    public static void setVcodeInstall(int vcode) {
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = AppPrefs.getEditorSettings();
        editor.putInt("vcode_install", vcode).apply();
    }

    public static int getVcodeInstall() {
        SharedPreferences prefs = AppPrefs.getPrefsSettings();
        // Returns 0 when no version code has been stored.
        return prefs.getInt("vcode_install", 0);
    }

    public static boolean haveRefuseGpgsConnection() {
        // This flag lives in the app preferences, unlike the other settings here.
        SharedPreferences prefs = AppPrefs.getPrefsApp();
        return prefs.getBoolean("gpgs_connection_is_refuse", false);
    }

    public static void setRefuseGpgsConnection(boolean state) {
        SharedPreferences.Editor editor = AppPrefs.getEditorApp();
        editor.putBoolean("gpgs_connection_is_refuse", state).commit();
    }

}
