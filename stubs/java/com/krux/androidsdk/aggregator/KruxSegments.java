/*
 * Stand-in for the Krux SDK (not served by any registry): the callback that receives the user's
 * segments.
 */
package com.krux.androidsdk.aggregator;

public interface KruxSegments {

    void getSegments(String segmentData);
}
