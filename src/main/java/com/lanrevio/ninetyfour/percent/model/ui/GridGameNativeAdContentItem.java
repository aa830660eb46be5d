/*
 * Grid entry wrapping a Google Mobile Ads NativeContentAd, tagged TYPE_ITEM_NATIVE_AD_CONTENT so
 * it can be told apart from the other entries.
 */
package com.lanrevio.ninetyfour.percent.model.ui;

import com.google.android.gms.ads.formats.NativeContentAd;

public class GridGameNativeAdContentItem extends GridGameItem {

    private NativeContentAd mNativeContentAd;

    public GridGameNativeAdContentItem(NativeContentAd nativeContentAd) {
        this.mType = GridGameItem.TYPE_ITEM_NATIVE_AD_CONTENT;

        this.mNativeContentAd = nativeContentAd;
    }

    public NativeContentAd getNativeContentAd() {
        return mNativeContentAd;
    }
}
