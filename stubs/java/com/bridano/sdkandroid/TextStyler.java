/*
 * Stand-in for a class of the bridano video-ad SDK (com.bridano.sdkandroid; not in the repository
 * and not served by any registry): styles the player's texts: white with a
 * shadow, readable over the video.
 */
package com.bridano.sdkandroid;

import android.graphics.Color;
import android.widget.TextView;

public class TextStyler {

    private TextStyler() {
    }

    public static void applyStyle(TextView textView) {
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }
}
