/*
 * Stand-in for the Krux SDK (not served by any registry). Segments come from the Krux servers,
 * which are not reached: the callback is kept and gets no segments.
 */
package com.krux.androidsdk.aggregator;

import android.content.Context;

public final class KruxEventAggregator {

    private static String sConfigId;
    private static KruxSegments sSegmentsCallback;

    private KruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segmentsCallback, boolean debug) {
        sConfigId = configId;
        sSegmentsCallback = segmentsCallback;
    }
}
