/*
 * Stand-in for the Unity Ads SDK 1.x (com.unity3d.ads.android, retired and not served). With no ad
 * server here, fetching the videos fails (the listener is told) and there is never one to show.
 */
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

    private static IUnityAdsListener sListener;
    private static Activity sActivity;

    private UnityAds() {
    }

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        sActivity = activity;
        sListener = listener;
        if (listener != null) {
            listener.onFetchFailed();
        }
    }

    public static void setListener(IUnityAdsListener listener) {
        sListener = listener;
    }

    public static void changeActivity(Activity activity) {
        sActivity = activity;
    }

    public static boolean canShow() {
        return false;
    }

    public static boolean canShowAds() {
        return false;
    }

    public static boolean show() {
        return false;
    }
}
