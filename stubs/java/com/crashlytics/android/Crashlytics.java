/*
 * Stand-in for the legacy Fabric Crashlytics SDK (com.crashlytics.android, no longer served): the
 * older code's reports go where the current code's do, to the Firebase Crashlytics stand-in.
 */
package com.crashlytics.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
