/*
 * Stand-in for the Unity Ads SDK 1.x (com.unity3d.ads.android, retired and not served): the
 * callbacks of its video ads.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String itemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
