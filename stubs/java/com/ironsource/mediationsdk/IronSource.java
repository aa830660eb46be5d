/*
 * Stand-in for the ironSource SDK (not served by any public registry): only what the app calls.
 * It follows the activity the app resumes and pauses, and keeps the GDPR consent it is given,
 * where a test can read them. It shows no ads.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class IronSource {

    private static WeakReference<Activity> sResumedActivity = new WeakReference<>(null);
    private static Boolean sConsent;

    private IronSource() {
    }

    public static void onResume(Activity activity) {
        sResumedActivity = new WeakReference<>(activity);
    }

    public static void onPause(Activity activity) {
        if (sResumedActivity.get() == activity) {
            sResumedActivity = new WeakReference<>(null);
        }
    }

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    /** The activity between onResume and onPause, or null. */
    public static Activity getResumedActivity() {
        return sResumedActivity.get();
    }

    /** Null until the app passes a consent. */
    public static Boolean getConsent() {
        return sConsent;
    }
}
