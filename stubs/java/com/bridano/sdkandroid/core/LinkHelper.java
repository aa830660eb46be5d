/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): links to another ad of the SDK
 * (bridano://ad/ID).
 */
package com.bridano.sdkandroid.core;

import android.app.Activity;
import android.net.Uri;

public class LinkHelper {

    private LinkHelper() {
    }

    public static boolean isAdLink(Uri uri) {
        return uri != null && "bridano".equals(uri.getScheme()) && "ad".equals(uri.getHost());
    }

    /** Opening another ad needs the SDK's ad server; here the link is only logged. */
    public static void openAd(Activity activity, String id) {
        Logger.log(false, "LinkHelper", "Ad link " + id, Logger.Level.LOG_DEV);
    }
}
