/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): the SDK's configuration and the results of
 * the placements shown, kept in memory.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {

    /** The publisher's account. */
    public static class Account {
        private final String mId;

        public Account(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    /** Where the SDK sends its logs. */
    public static class LogUrl {
        private final String mErrorUrl;

        public LogUrl(String errorUrl) {
            mErrorUrl = errorUrl;
        }

        public String getErrorUrl() {
            return mErrorUrl;
        }
    }

    private static final AppConfig INSTANCE = new AppConfig();

    private Context mContext;
    private String mPublisherId;
    private Account mAccount;
    private LogUrl mLogUrl;
    private final Map<Placement, String> mResults = new HashMap<>();
    private final Map<Placement, String> mStatuses = new HashMap<>();
    private final Map<Placement, String> mClosed = new HashMap<>();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() { return mContext; }
    public String getPublisherId() { return mPublisherId; }
    public Account getAccount() { return mAccount; }
    public LogUrl getLogUrl() { return mLogUrl; }

    public void saveResult(Placement placement, String result) {
        mResults.put(placement, result);
    }

    public void setPlacementStatus(Placement placement, String status) {
        mStatuses.put(placement, status);
    }

    public void markClosed(Placement placement, String status) {
        mClosed.put(placement, status);
    }

    public String getResult(Placement placement) {
        return mResults.get(placement);
    }
}
