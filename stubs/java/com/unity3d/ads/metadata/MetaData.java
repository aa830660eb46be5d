/*
 * Stand-in for Unity Ads' MetaData (the app only passes its consent): set() stages a value and
 * commit() stores the staged values in the device's shared preferences, file "unityads-metadata".
 */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {

    private final Context mContext;
    private final Map<String, Object> mStaged = new LinkedHashMap<>();

    public MetaData(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Stages a value; a null value removes the key at commit. Always true. */
    public boolean set(String key, Object value) {
        mStaged.put(key, value);
        return true;
    }

    public void commit() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : mStaged.entrySet()) {
            if (entry.getValue() == null) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        editor.apply();
        mStaged.clear();
    }
}
