/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): the SDK's log.
 */
package com.bridano.sdkandroid.core;

import android.util.Log;

public class Logger {

    public enum Level { LOG_DEV, LOG_ERROR }

    private Logger() {
    }

    public static void log(boolean force, String tag, String message, Level level) {
        if (level == Level.LOG_ERROR) {
            Log.e(tag, message);
        } else {
            Log.d(tag, message);
        }
    }
}
