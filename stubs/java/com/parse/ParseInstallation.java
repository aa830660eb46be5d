/*
 * Stand-in for the Parse SDK's installation (not served in the version the code was written for):
 * the fields the app sets on this device's installation, kept in memory; saving reaches no server.
 */
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {

    private static final ParseInstallation CURRENT = new ParseInstallation();

    private final Map<String, Object> mFields = new HashMap<>();
    private boolean mSaveQueued;

    public static ParseInstallation getCurrentInstallation() {
        return CURRENT;
    }

    public void put(String key, Object value) {
        mFields.put(key, value);
    }

    public Object get(String key) {
        return mFields.get(key);
    }

    /** Queues the save; with no Parse server here it stays queued. */
    public void saveEventually() {
        mSaveQueued = true;
    }

    public boolean isSaveQueued() {
        return mSaveQueued;
    }
}
