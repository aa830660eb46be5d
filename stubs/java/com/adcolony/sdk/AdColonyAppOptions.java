/*
 * Stand-in for AdColony's app options (not served by any public registry): the privacy values the
 * app sets, kept as they are.
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {

    public static final String GDPR = "GDPR";
    public static final String CCPA = "CCPA";

    private final Map<String, Boolean> mFrameworkRequired = new HashMap<>();
    private final Map<String, String> mConsentStrings = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        mFrameworkRequired.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        mConsentStrings.put(framework, consentString);
        return this;
    }

    /** The older form of {@link #setPrivacyFrameworkRequired} for GDPR. */
    public AdColonyAppOptions setGDPRRequired(boolean required) {
        return setPrivacyFrameworkRequired(GDPR, required);
    }

    /** The older form of {@link #setPrivacyConsentString} for GDPR. */
    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        return setPrivacyConsentString(GDPR, consentString);
    }

    public boolean getPrivacyFrameworkRequired(String framework) {
        Boolean required = mFrameworkRequired.get(framework);
        return required != null && required;
    }

    public String getPrivacyConsentString(String framework) {
        return mConsentStrings.get(framework);
    }
}
