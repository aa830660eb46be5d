/*
 * Grid item that holds one Facebook NativeAd and sets the inherited mType to 3; the answer item
 * uses 2.
 */
package com.lanrevio.ninetyfour.percent.model.ui;

import com.facebook.ads.NativeAd;

public class GridGameNativeAdItem extends GridGameItem {

    private NativeAd mNativeAd;

    public GridGameNativeAdItem(NativeAd nativeAd){
        super();
        mType = 3;
        mNativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return mNativeAd;
    }
}
