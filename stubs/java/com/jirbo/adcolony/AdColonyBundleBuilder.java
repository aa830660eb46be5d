/*
 * Stand-in for the AdColony mediation adapter's extras builder (not on the build's class path).
 * Builds the network-extras Bundle the app adds to its interstitial requests; the options set
 * through the setters are the bundle's entries.
 */
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {

    private static boolean sShowPrePopup;
    private static boolean sShowPostPopup;
    private static String sZoneId;

    public static void setShowPrePopup(boolean showPrePopup) {
        sShowPrePopup = showPrePopup;
    }

    public static void setShowPostPopup(boolean showPostPopup) {
        sShowPostPopup = showPostPopup;
    }

    public static void setZoneId(String zoneId) {
        sZoneId = zoneId;
    }

    public static Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_pre_popup", sShowPrePopup);
        bundle.putBoolean("show_post_popup", sShowPostPopup);
        if (sZoneId != null) {
            bundle.putString("zone_id", sZoneId);
        }
        return bundle;
    }
}
