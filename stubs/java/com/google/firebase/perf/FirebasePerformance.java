/*
 * Stand-in for Firebase Performance Monitoring: the served one needs protobuf-javalite 3.25, which
 * cannot share the class path with the protobuf-lite 3.0 runtime of the app's GameData. Traces
 * measure on the device and keep their results in memory.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private final List<Trace> mStoppedTraces = Collections.synchronizedList(new ArrayList<>());

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name, mStoppedTraces);
    }

    /** The traces stopped so far, oldest first. */
    public List<Trace> getStoppedTraces() {
        synchronized (mStoppedTraces) {
            return new ArrayList<>(mStoppedTraces);
        }
    }
}
