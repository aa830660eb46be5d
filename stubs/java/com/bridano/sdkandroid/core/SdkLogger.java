/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): the SDK's log.
 */
package com.bridano.sdkandroid.core;

import android.util.Log;

public class SdkLogger {

    public enum LogTarget { LOG_DEV }

    private SdkLogger() {
    }

    public static void log(boolean force, String tag, String message, LogTarget target) {
        Log.d(tag, message);
    }
}
