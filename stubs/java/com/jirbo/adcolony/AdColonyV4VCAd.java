/*
 * Stand-in for the AdColony SDK 2.x (com.jirbo.adcolony, retired and not served): a rewarded video
 * of one zone. No video is ever available here, so showing it does nothing.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd {

    private final String mZoneId;
    private boolean mConfirmationDialog = true;
    private boolean mResultsDialog = true;

    public AdColonyV4VCAd(String zoneId) {
        mZoneId = zoneId;
    }

    public AdColonyV4VCAd withConfirmationDialog(boolean show) {
        mConfirmationDialog = show;
        return this;
    }

    public AdColonyV4VCAd withResultsDialog(boolean show) {
        mResultsDialog = show;
        return this;
    }

    public void show() {
    }

    public String getZoneId() {
        return mZoneId;
    }
}
