/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): the settings the ad server sends with a
 * campaign: labels, placeholders and defaults.
 */
package com.bridano.sdkandroid.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AdSettings2 implements Serializable {

    private String id;
    private String context;
    private String placementCode;
    private String firstNamePlaceholder;
    private String lastNamePlaceholder;
    private int defaultProgressIntervalSeconds;
    private final HashMap<String, String> labels = new HashMap<>();
    private final HashMap<String, String> strings = new HashMap<>();

    public String getId() { return id; }
    public String getContext() { return context; }
    public String getPlacementCode() { return placementCode; }
    public String getFirstNamePlaceholder() { return firstNamePlaceholder; }
    public String getLastNamePlaceholder() { return lastNamePlaceholder; }
    /** 0 when the server sets none. */
    public int getDefaultProgressIntervalSeconds() { return defaultProgressIntervalSeconds; }

    /** A label of the player, or its key when the server sent none. */
    public String getLabel(String key) {
        String label = labels.get(key);
        return label != null ? label : key;
    }

    /** A text of the landing page, or its key when the server sent none. */
    public String getString(String key) {
        String string = strings.get(key);
        return string != null ? string : key;
    }

    /** Replaces each macro of the map in the url by its value. */
    public String replaceMacros(String url, Map<String, Object> macros, AppConfig config, int sdkVersion, String model) {
        String result = url;
        for (Map.Entry<String, Object> macro : macros.entrySet()) {
            result = result.replace(macro.getKey(), macro.getValue() != null ? String.valueOf(macro.getValue()) : "");
        }
        return result;
    }

    public boolean isWebScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
