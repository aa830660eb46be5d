/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): the SDK's context, which the event tracker
 * reports with.
 */
package com.bridano.sdkandroid.core;

public class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    public static SdkContext getInstance() {
        return INSTANCE;
    }
}
