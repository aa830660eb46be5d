/*
 * Stand-in for AppLovin's privacy settings (the app only passes its consent): the consent is kept
 * in the device's shared preferences, file "applovin-privacy".
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static final String PREFS = "applovin-privacy";
    private static final String KEY_HAS_USER_CONSENT = "has_user_consent";

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_HAS_USER_CONSENT, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_HAS_USER_CONSENT, false);
    }

    public static boolean isUserConsentSet(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_HAS_USER_CONSENT);
    }
}
