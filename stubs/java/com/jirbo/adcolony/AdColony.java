/*
 * Stand-in for the AdColony SDK 2.x (com.jirbo.adcolony, retired and not served). With no ad server
 * here, no video is ever available: each availability listener is told so when added, and showing
 * a video rewards nothing.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AdColony {

    private static final List<AdColonyV4VCListener> V4VC_LISTENERS = new ArrayList<>();
    private static final List<AdColonyAdAvailabilityListener> AVAILABILITY_LISTENERS = new ArrayList<>();
    private static String sAppId;
    private static String[] sZoneIds = new String[0];
    private static Activity sActivity;

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sActivity = activity;
        sAppId = appId;
        sZoneIds = zoneIds;
    }

    public static void resume(Activity activity) {
        sActivity = activity;
    }

    public static void pause() {
        sActivity = null;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        V4VC_LISTENERS.add(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        AVAILABILITY_LISTENERS.add(listener);
        for (String zoneId : sZoneIds) {
            listener.onAdColonyAdAvailabilityChange(false, zoneId);
        }
    }

    public static String getAppId() {
        return sAppId;
    }
}
