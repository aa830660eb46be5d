package com.gardenor.analytics.krux;

/**
 * The Krux feature of {@link com.gardenor.analytics.TagManager}; the segments it gets come through
 * {@link com.gardenor.analytics.TagManager#getKruxSegments()}.
 */
public class KruxFeature {
}
