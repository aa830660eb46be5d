/*
 * Stand-in for the Google Mobile Ads consent SDK (com.google.android.ads.consent, not served by any
 * registry reached here): the consent status a publisher records for AdMob.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
