/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): logs the SDK's events.
 */
package com.bridano.sdkandroid.core;

import android.util.Log;

public class EventLogger {

    public enum Type { VIEWLANDING, ERROR }

    public enum Severity { ERROR, Error }

    public enum Category { Error }

    private EventLogger() {
    }

    public static void log(Type type, Severity severity, String context, String message, String details, String accountId) {
        Log.i("bridano", type + " " + severity + " " + context + ": " + message + " " + details + " (" + accountId + ")");
    }

    public static void log(Severity severity, Category category, String placementCode, String message, String details, String url) {
        Log.i("bridano", severity + " " + category + " " + placementCode + ": " + message + " " + details + " -> " + url);
    }
}
