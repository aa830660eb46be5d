/*
 * Stand-in for the AdColony SDK 2.x (com.jirbo.adcolony, retired and not served): told the reward of
 * a watched video.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
