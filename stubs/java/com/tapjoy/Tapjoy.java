/*
 * Stand-in for the Tapjoy SDK (not served by any public registry): its older consent call, kept in
 * the privacy settings where a test can read it.
 */
package com.tapjoy;

public class Tapjoy {

    private Tapjoy() {
    }

    public static void setUserConsent(String consent) {
        TJPrivacyPolicy.getInstance().setUserConsent(consent);
    }
}
