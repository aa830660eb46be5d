package com.gardenor.analytics.logging.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log line sent to the analytics logging server: which tool logged it, when, and its message.
 */
public class Hit {

    public final String logType;

    public final long timestamp = System.currentTimeMillis();

    public Message message;

    public Hit(String logType) {
        this.logType = logType;
    }

    public String toJson() {
        JSONObject hit = new JSONObject();
        try {
            hit.put("logType", logType);
            hit.put("timestamp", timestamp);
            if (message != null) {
                hit.put("message", message.toJsonObject());
            }
        } catch (JSONException e) {
        }
        return hit.toString();
    }
}
