/*
 * Holds one analytics log entry in public fields and turns it into a JSONObject. putOpt skips null
 * values, so unset string fields leave no key. Each list of Pair becomes a JSON array built from
 * Pair.toJsonObject, and the array is added only when its list is non-null.
 */
package com.gardenor.analytics.logging.models;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {


    public String type;

    public String category;

    public String action;

    public String label;

    public String screen;

    public String step;

    public String profile;

    public List<Pair> dimens;
    public List<Pair> metrics;

    public List<Pair> attributes;

    public JSONObject toJsonObject() {
        JSONObject log = new JSONObject();
        try {
            log.putOpt("type", type);
            log.putOpt("screen", screen);
            log.putOpt("category", category);
            log.putOpt("action", action);
            log.putOpt("label", label);
            log.putOpt("step", step);
            log.putOpt("profile", profile);


            // A non-null but empty list still produces an empty "customDim" array, while a null
            // list leaves the key out entirely; the same holds for metrics and attributes below.
            JSONArray customDim = new JSONArray();
            if (dimens != null) {
                for (Pair pair : dimens) {
                    customDim.put(pair.toJsonObject());
                }
                log.putOpt("customDim", customDim);
            }

            JSONArray customMetric = new JSONArray();
            if (metrics != null) {
                for (Pair pair : metrics) {
                    customMetric.put(pair.toJsonObject());
                }
                log.putOpt("customMetric", customMetric);
            }

            JSONArray attributes = new JSONArray();
            if (this.attributes != null) {
                for (Pair pair : this.attributes) {
                    attributes.put(pair.toJsonObject());
                }
                log.putOpt("attributes", attributes);
            }
        } catch (JSONException e) {
        }
        // Also reached after a JSONException, in which case the object holds only the keys added
        // before the failure.
        return  log;
    }
}
