/*
 * Stand-in for the Tapjoy SDK's privacy settings (not served by any public registry): it keeps
 * what the app sets, where a test can read it.
 */
package com.tapjoy;

public class TJPrivacyPolicy {

    private static final TJPrivacyPolicy INSTANCE = new TJPrivacyPolicy();

    private Boolean mSubjectToGDPR;
    private String mUserConsent;

    public static TJPrivacyPolicy getInstance() {
        return INSTANCE;
    }

    public void setSubjectToGDPR(boolean gdprApplicable) {
        mSubjectToGDPR = gdprApplicable;
    }

    public void setUserConsent(String userConsent) {
        mUserConsent = userConsent;
    }

    public Boolean getSubjectToGDPR() {
        return mSubjectToGDPR;
    }

    public String getUserConsent() {
        return mUserConsent;
    }
}
