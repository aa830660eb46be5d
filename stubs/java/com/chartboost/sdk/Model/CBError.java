/*
 * Stand-in for the Chartboost SDK (not served by any registry reached here): the reasons an ad
 * could not be loaded.
 */
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        INTERNAL,
        INTERNET_UNAVAILABLE,
        NETWORK_FAILURE,
        NO_AD_FOUND
    }
}
