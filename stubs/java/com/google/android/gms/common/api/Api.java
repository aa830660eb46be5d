/*
 * Stand-in for com.google.android.gms.common.api.Api of play-services-base, which is left off the
 * class path so that the GoogleApiClient family can be stand-ins: names one API that a
 * GoogleApiClient is built with (Games.API, Drive.API).
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    /** Options an API may take; the APIs used here take none. */
    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }
    }

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "Api(" + mName + ")";
    }
}
