/*
 * Stand-in for Firebase Crashlytics. The served Crashlytics needs protobuf-javalite 3.25, whose
 * classes replace the protobuf-lite 3.0 runtime that the app's own generated GameData needs, so
 * both cannot be on one class path. Reports stay on the device: each recorded exception and log
 * line is kept in memory, in order.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> mExceptions = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mLogs = Collections.synchronizedList(new ArrayList<>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            mExceptions.add(throwable);
        }
    }

    public void log(String message) {
        mLogs.add(message);
    }

    public List<Throwable> getRecordedExceptions() {
        synchronized (mExceptions) {
            return new ArrayList<>(mExceptions);
        }
    }

    public List<String> getLogs() {
        synchronized (mLogs) {
            return new ArrayList<>(mLogs);
        }
    }
}
