/*
 * Stand-in for the Vungle mediation adapter's consent entry point (not on the build's class path).
 * It keeps the GDPR consent the app passes on, where a test can read it.
 */
package com.vungle.mediation;

import com.vungle.warren.Vungle;

public class VungleConsent {

    private static Vungle.Consent sConsentStatus;
    private static String sConsentMessageVersion;

    public static void updateConsentStatus(Vungle.Consent consentStatus, String consentMessageVersion) {
        sConsentStatus = consentStatus;
        sConsentMessageVersion = consentMessageVersion;
    }

    /** Null until the app passes a consent. */
    public static Vungle.Consent getCurrentVungleConsent() {
        return sConsentStatus;
    }

    public static String getCurrentVungleConsentMessageVersion() {
        return sConsentMessageVersion;
    }
}
