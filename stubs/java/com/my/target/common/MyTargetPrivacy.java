/*
 * Stand-in for myTarget's privacy settings (the app only passes its consent): kept in memory,
 * where a test can read it.
 */
package com.my.target.common;

public final class MyTargetPrivacy {

    private static Boolean sUserConsent;

    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean userConsent) {
        sUserConsent = userConsent;
    }

    /** Null until the app passes a consent. */
    public static Boolean isUserConsent() {
        return sUserConsent;
    }
}
