/*
 * Acts as a Google Mobile Ads custom-event interstitial that serves Chartboost interstitials.
 * requestInterstitialAd maps the server parameter to a Chartboost location, installs a delegate
 * that turns Chartboost callbacks into the mediation listener's events, and then either reports an
 * already cached ad or starts caching one. showInterstitial later displays the ad for the location
 * stored by the last request, so a request must come first.
 */
package com.lanrevio.ninetyfour.percent.ads;

import android.content.Context;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

public class ChartboostAds implements CustomEventInterstitial {

    /**
     * Set by each requestInterstitialAd call and read by showInterstitial.
     */
    private String mLocation;

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {

        AppLog.d("serverParameter: %s", serverParameter);
        // Matching ignores case, so "level complete" maps to "Level Complete"; any other value,
        // including null, falls back to "Default".
        if ("Level Complete".equalsIgnoreCase(serverParameter)) {
            mLocation = "Level Complete";
        } else if ("Home Screen".equalsIgnoreCase(serverParameter)) {
            mLocation = "Home Screen";
        } else {
            mLocation = "Default";
        }

        // An ad already cached for this location is reported as loaded at once; the delegate is
        // installed either way.
            // The delegate is set globally on Chartboost, so it replaces any earlier delegate,
            // including one from another instance.
            Chartboost.setDelegate(new ChartboostDelegate() {
                // These callbacks forward to the listener without comparing their location
                // argument with mLocation.
                @Override
                public void didDisplayInterstitial(String location) {
                    super.didDisplayInterstitial(location);
                    customEventInterstitialListener.onAdOpened();
                }

                @Override
                public boolean shouldRequestInterstitial(String location) {
                    return super.shouldRequestInterstitial(location);
                }

                @Override
                public void didCacheInterstitial(String location) {
                    super.didCacheInterstitial(location);
                    customEventInterstitialListener.onAdLoaded();
                }

                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    super.didFailToLoadInterstitial(location, error);
                    customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }

                @Override
                public void didClickInterstitial(String location) {
                    super.didClickInterstitial(location);
                    customEventInterstitialListener.onAdLeftApplication();
                }

                @Override
                public void didCloseInterstitial(String location) {
                    super.didCloseInterstitial(location);
                    customEventInterstitialListener.onAdClosed();
                }

                @Override
                public boolean shouldDisplayInterstitial(String location) {
                    return super.shouldDisplayInterstitial(location);
                }
            });

        // The delegate is installed before caching starts, so the didCacheInterstitial or
        // didFailToLoadInterstitial from this request reaches the listener.
        if (!Chartboost.hasInterstitial(mLocation)) {
            Chartboost.cacheInterstitial(mLocation);
        } else {
            customEventInterstitialListener.onAdLoaded();
        }
    }

    @Override
    public void showInterstitial() {
        // If nothing is cached for the location, nothing is shown and no listener event fires.
        if (Chartboost.hasInterstitial(mLocation)) {
            Chartboost.showInterstitial(mLocation);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
