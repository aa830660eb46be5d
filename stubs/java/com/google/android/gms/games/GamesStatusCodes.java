/*
 * Stand-in for com.google.android.gms.games.GamesStatusCodes of play-services-games (not served
 * here): the status codes the saved-games calls answer with, and their names.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;
    public static final int STATUS_INTERNAL_ERROR = 1;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_SNAPSHOT_CREATION_FAILED = 4001;
    public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
    public static final int STATUS_SNAPSHOT_COMMIT_FAILED = 4003;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
    public static final int STATUS_SNAPSHOT_FOLDER_UNAVAILABLE = 4005;
    public static final int STATUS_SNAPSHOT_CONFLICT_MISSING = 4006;

    private GamesStatusCodes() {
    }

    public static String getStatusString(int statusCode) {
        switch (statusCode) {
            case STATUS_OK:
                return "STATUS_OK";
            case STATUS_INTERNAL_ERROR:
                return "STATUS_INTERNAL_ERROR";
            case STATUS_CLIENT_RECONNECT_REQUIRED:
                return "STATUS_CLIENT_RECONNECT_REQUIRED";
            case STATUS_SNAPSHOT_NOT_FOUND:
                return "STATUS_SNAPSHOT_NOT_FOUND";
            case STATUS_SNAPSHOT_CREATION_FAILED:
                return "STATUS_SNAPSHOT_CREATION_FAILED";
            case STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE:
                return "STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE";
            case STATUS_SNAPSHOT_COMMIT_FAILED:
                return "STATUS_SNAPSHOT_COMMIT_FAILED";
            case STATUS_SNAPSHOT_CONFLICT:
                return "STATUS_SNAPSHOT_CONFLICT";
            case STATUS_SNAPSHOT_FOLDER_UNAVAILABLE:
                return "STATUS_SNAPSHOT_FOLDER_UNAVAILABLE";
            case STATUS_SNAPSHOT_CONFLICT_MISSING:
                return "STATUS_SNAPSHOT_CONFLICT_MISSING";
            // Only the codes declared above get games names here; any other games code, such as
            // the SDK's network-error codes, falls through to the common status names.
            default:
                return CommonStatusCodes.getStatusCodeString(statusCode);
        }
    }
}
