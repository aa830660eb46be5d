/*
 * Stand-in for the Google Mobile Ads consent SDK (not served by any registry reached here): told
 * when a consent information update has finished or failed.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
