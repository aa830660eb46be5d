/*
 * Stand-in for the Vungle mediation adapter's extras builder (not on the build's class path).
 * Builds the network-extras Bundle (the placements the app plays) it adds to its ad requests.
 */
package com.vungle.mediation;

import android.os.Bundle;

public class VungleExtrasBuilder {

    private final Bundle mBundle = new Bundle();

    public VungleExtrasBuilder(String[] placements) {
        mBundle.putStringArray("allPlacements", placements);
    }

    public VungleExtrasBuilder setUserId(String userId) {
        mBundle.putString("userId", userId);
        return this;
    }

    public Bundle build() {
        return new Bundle(mBundle);
    }
}
