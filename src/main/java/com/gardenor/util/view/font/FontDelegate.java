package com.gardenor.util.view.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets fonts shipped in the app's assets on text views. Each asset is loaded once; a missing or
 * unreadable one leaves the view's font as it is.
 */
public class FontDelegate {

    private static final String TAG = "FontDelegate";
    private static final Map<String, Typeface> sCache = new HashMap<>();

    /** The typeface of the asset at assetPath (e.g. "font/Bryant Regular.otf"), or null. */
    public static Typeface getTypefaceFromAssets(Context context, String assetPath) {
        synchronized (sCache) {
            Typeface typeface = sCache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    sCache.put(assetPath, typeface);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Unable to load font " + assetPath, e);
                }
            }
            return typeface;
        }
    }

    public static void setTypefaceFromAssets(TextView textView, String assetPath) {
        if (textView == null || assetPath == null) {
            return;
        }
        Typeface typeface = getTypefaceFromAssets(textView.getContext(), assetPath);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
