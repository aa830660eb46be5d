package com.gardenor.analytics.ga;

/**
 * The Google Analytics feature of {@link com.gardenor.analytics.TagManager}: the tracker that its
 * tags go to, the main one when no id is given.
 */
public class GAFeature {

    private final String mTrackerId;

    public GAFeature() {
        this(null);
    }

    public GAFeature(String trackerId) {
        mTrackerId = trackerId;
    }
}
