/*
 * Stand-in for the settings class of the Facebook SDK 3.x (com.facebook.Settings, retired and not
 * served): its SDK start, which the served SDK does through FacebookSdk.
 */
package com.facebook;

import android.content.Context;

public final class Settings {

    private Settings() {
    }

    public static void sdkInitialize(Context context) {
        FacebookSdk.sdkInitialize(context);
    }
}
