/*
 * Stand-in for the Google Mobile Ads consent SDK (not served by any registry reached here). The
 * real SDK asks Google's servers where the user is; with no server here the location stays
 * unknown (so treated like the EEA), and an update answers with the status recorded on the device.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String PREFS = "mobileads_consent";
    private static final String KEY_STATUS = "consent_status";

    private static ConsentInformation sInstance;

    private final SharedPreferences mPrefs;

    private ConsentInformation(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConsentInformation(context);
        }
        return sInstance;
    }

    /** Answers on the main thread, as the SDK does. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(mPrefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        mPrefs.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    /** The location is never known here. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
