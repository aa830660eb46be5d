/*
 * Stand-in for MoPub's personal information manager (MoPub is no longer served): it keeps the
 * consent the app grants or revokes, where a test can read it.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private Boolean mConsentGranted;

    public void grantConsent() {
        mConsentGranted = true;
    }

    public void revokeConsent() {
        mConsentGranted = false;
    }

    /** Null until consent is granted or revoked. */
    public Boolean getConsentGranted() {
        return mConsentGranted;
    }

    /** Null: whether GDPR applies is unknown here (MoPub would ask its servers). */
    public Boolean gdprApplies() {
        return null;
    }

    public boolean canCollectPersonalInformation() {
        return mConsentGranted != null && mConsentGranted;
    }
}
