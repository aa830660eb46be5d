/*
 * Turns one GA tag into a JSON hit of log type "GA" and hands its text to Logging.log. The message
 * holds the tag's runtime class name and two lists of key/value pairs: custom dimensions and
 * metrics, each keyed by its index written as decimal text.
 */
package com.gardenor.analytics.logging;

import com.gardenor.analytics.ga.GATag;
import com.gardenor.analytics.logging.models.Hit;
import com.gardenor.analytics.logging.models.Message;
import com.gardenor.analytics.logging.models.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds JSON hits of log type "GA" and posts them through Logging.log.
 */
public class GALogging {

    private static final String LOG_TYPE = "GA";

    public static void log(GATag tag) {
        Hit hit = new Hit(LOG_TYPE);

        Message msg = new Message();
        // The simple name of the tag's runtime class tells the tag kinds apart in the log.
        msg.type = tag.getClass().getSimpleName();

        List<Pair> dimens = new ArrayList<>(tag.customDimens.size());
        for (int i = 0; i < tag.customDimens.size(); i++) {
            dimens.add(new Pair(Integer.toString(tag.customDimens.keyAt(i)), tag.customDimens.valueAt(i)));
        }
        msg.dimens = dimens;

        List<Pair> metrics = new ArrayList<>(tag.metrics.size());
        for (int i = 0; i < tag.metrics.size(); i++) {
            // Metric values go through String.valueOf, so they are logged as text like the
            // dimensions.
            metrics.add(new Pair(Integer.toString(tag.metrics.keyAt(i)), String.valueOf(tag.metrics.valueAt(i))));
        }
        msg.metrics = metrics;

        hit.message = msg;
        Logging.log(hit.toJson());
    }
}
