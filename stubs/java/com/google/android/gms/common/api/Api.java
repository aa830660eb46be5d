/*
 * Stand-in for Google Play services' Api token (play-services-base is left out of the build so
 * that GoogleApiClient can be a stand-in): names an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
