/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): reports an error of the SDK to the log.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.util.Log;

public class ErrorHandler {

    private static ErrorHandler sInstance;

    public static synchronized ErrorHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ErrorHandler();
        }
        return sInstance;
    }

    public void handle(Throwable throwable, StackTraceElement[] stackTrace, Campaign campaign) {
        Log.e("bridano", "Error" + (campaign != null ? " with " + campaign : ""), throwable);
    }
}
