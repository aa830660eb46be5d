/*
 * Stand-in for the AdColony SDK 2.x (com.jirbo.adcolony, retired and not served): told when a
 * zone's video becomes available or not.
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
