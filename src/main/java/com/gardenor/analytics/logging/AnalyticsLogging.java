package com.gardenor.analytics.logging;

/**
 * Receives the analytics logs, see {@link com.gardenor.analytics.TagManager#setAnalyticsLogging}.
 */
public interface AnalyticsLogging {

    void log(String message);
}
