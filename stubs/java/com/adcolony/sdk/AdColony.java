/*
 * Stand-in for the AdColony SDK (not served by any public registry): it keeps the app options the
 * app sets, where a test can read them. It shows no ads.
 */
package com.adcolony.sdk;

public class AdColony {

    private static AdColonyAppOptions sAppOptions;

    private AdColony() {
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        sAppOptions = options;
        return true;
    }

    /** Null until the app sets options. */
    public static AdColonyAppOptions getAppOptions() {
        return sAppOptions;
    }
}
