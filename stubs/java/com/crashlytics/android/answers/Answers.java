/*
 * Stand-in for Fabric Answers (com.crashlytics.android.answers, no longer served): the events the
 * app logs are kept in memory, in order, where a test can read them.
 */
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    private final List<CustomEvent> mEvents = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public synchronized void logCustom(CustomEvent event) {
        mEvents.add(event);
    }

    public synchronized List<CustomEvent> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
