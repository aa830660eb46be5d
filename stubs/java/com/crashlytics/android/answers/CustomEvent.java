/*
 * Stand-in for Fabric Answers (com.crashlytics.android.answers, no longer served): a named event
 * with its attributes.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String mName;
    private final Map<String, String> mAttributes = new LinkedHashMap<>();

    public CustomEvent(String name) {
        mName = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    public String getName() {
        return mName;
    }

    public Map<String, String> getAttributes() {
        return mAttributes;
    }
}
