/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): an ad placement, handed between the SDK's
 * screens.
 */
package com.bridano.sdkandroid.core;

import java.io.Serializable;

public class Placement implements Serializable {

    private final String mCode;

    public Placement(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
