/*
 * Stand-in for AdMob's AdColony mediation adapter (not served by any registry reached here): only
 * the app options the adapter passes to AdColony, which the app fills with its privacy choices.
 */
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter {

    private static final AdColonyAppOptions APP_OPTIONS = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions() {
        return APP_OPTIONS;
    }
}
