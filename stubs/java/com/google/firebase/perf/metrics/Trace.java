/*
 * Stand-in for Firebase Performance's Trace (see FirebasePerformance): times itself between start
 * and stop, with its attributes and metrics.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Trace {

    private final String mName;
    private final List<Trace> mStoppedTraces;
    private final Map<String, String> mAttributes = new HashMap<>();
    private final Map<String, Long> mMetrics = new HashMap<>();
    private long mStart = -1, mDuration = -1;

    public Trace(String name, List<Trace> stoppedTraces) {
        mName = name;
        mStoppedTraces = stoppedTraces;
    }

    public void start() {
        mStart = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (mStart >= 0 && mDuration < 0) {
            mDuration = SystemClock.elapsedRealtime() - mStart;
            mStoppedTraces.add(this);
        }
    }

    /**
     * No checks are made here, unlike Firebase, which limits a trace's count of custom attributes
     * and the length of their names and values.
     */
    public void putAttribute(String attribute, String value) {
        mAttributes.put(attribute, value);
    }

    public void removeAttribute(String attribute) {
        mAttributes.remove(attribute);
    }

    public Map<String, String> getAttributes() {
        return new HashMap<>(mAttributes);
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Long value = mMetrics.get(metricName);
        mMetrics.put(metricName, (value == null ? 0 : value) + incrementBy);
    }

    public long getLongMetric(String metricName) {
        Long value = mMetrics.get(metricName);
        return value == null ? 0 : value;
    }

    public String getName() {
        return mName;
    }

    /** Milliseconds between start and stop, or -1 while running. */
    public long getDuration() {
        return mDuration;
    }
}
