/*
 * Stand-in for the Chartboost SDK (not served by any registry reached here). With no ad server
 * here, no ad is ever found: each cache request tells the delegate NO_AD_FOUND, and nothing is
 * shown.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {

    private static ChartboostDelegate sDelegate;

    private Chartboost() {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static void cacheInterstitial(String location) {
        if (sDelegate != null && sDelegate.shouldRequestInterstitial(location)) {
            sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    public static void showInterstitial(String location) {
    }
}
