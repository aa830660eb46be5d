/*
 * Keeps one Typeface per asset path, loaded from the context's assets on first request. The
 * lookup, load and store all run under the cache's lock, so concurrent callers create each font
 * once.
 */
package com.lanrevio.ninetyfour.percent.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context c, String assetPath) {

        synchronized (cache) {

            if (!cache.containsKey(assetPath)) {

                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    AppLog.e("Typefaces", "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    // A failed load is not cached, so a later call tries again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }

}
