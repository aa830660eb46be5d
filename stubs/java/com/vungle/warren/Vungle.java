/*
 * Stand-in for the Vungle SDK (not on the build's class path): only the consent values the app
 * passes to VungleConsent.
 */
package com.vungle.warren;

public class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private Vungle() {
    }
}
