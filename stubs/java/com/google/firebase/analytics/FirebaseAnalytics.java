/*
 * Stand-in for Firebase Analytics: the served one needs play-services-base, whose place the
 * GoogleApiClient stand-in takes. Nothing leaves the device; every logged event is kept in memory,
 * in order, where a test or a debug screen can read it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;
        public final long timestamp;

        Event(String name, Bundle params, long timestamp) {
            this.name = name;
            this.params = params;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private static volatile FirebaseAnalytics sInstance;

    private final List<Event> mEvents = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (sInstance == null) {
                    sInstance = new FirebaseAnalytics();
                }
            }
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        mEvents.add(new Event(name, params == null ? new Bundle() : new Bundle(params), System.currentTimeMillis()));
    }

    /** The events logged so far, oldest first. */
    public List<Event> getLoggedEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public void clearLoggedEvents() {
        mEvents.clear();
    }
}
