/*
 * Stand-in for the Ogury Presage SDK (not served by any public registry): it keeps the consent the
 * app passes, where a test can read it. It shows no ads.
 */
package io.presage;

public class Presage {

    private static final Presage INSTANCE = new Presage();

    private Boolean mHasUserConsent;

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void setHasUserConsent(boolean hasUserConsent) {
        mHasUserConsent = hasUserConsent;
    }

    /** Null until the app passes a consent. */
    public Boolean getHasUserConsent() {
        return mHasUserConsent;
    }
}
