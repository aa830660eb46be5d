package com.gardenor.analytics.logging.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key and its value in a logged message: a custom dimension, a metric or an attribute.
 */
public class Pair {

    public final String key;

    public final String value;

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public JSONObject toJsonObject() {
        JSONObject pair = new JSONObject();
        try {
            pair.put("key", key);
            pair.putOpt("value", value);
        } catch (JSONException e) {
        }
        return pair;
    }
}
