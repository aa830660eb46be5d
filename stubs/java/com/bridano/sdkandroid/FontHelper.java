/*
 * Stand-in for a class of the bridano video-ad SDK (com.bridano.sdkandroid; not in the repository
 * and not served by any registry): gives the SDK's texts its bold type.
 */
package com.bridano.sdkandroid;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontHelper {

    private FontHelper() {
    }

    public static void applyFont(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
