/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): records the tracking events of a campaign
 * (the SDK would call the campaign's event addresses; no ad server is reached here).
 */
package com.bridano.sdkandroid.core;

import java.util.ArrayList;
import java.util.List;

public class AdEventTracker {

    private static final List<String> TRACKED = new ArrayList<>();

    private AdEventTracker() {
    }

    public static void track(SdkContext context, Campaign campaign, Campaign.AdEvent event, String value, AdSettings2 settings, String from) {
        record(campaign, event.name(), value, from);
    }

    public static void track(SdkContext context, Campaign campaign, Campaign.Event event, String value, AdSettings2 settings, String from) {
        record(campaign, event.name(), value, from);
    }

    private static synchronized void record(Campaign campaign, String event, String value, String from) {
        TRACKED.add(event + (value != null ? " " + value : "") + " from " + from + (campaign != null ? " for " + campaign : ""));
    }

    public static synchronized List<String> getTracked() {
        return new ArrayList<>(TRACKED);
    }
}
