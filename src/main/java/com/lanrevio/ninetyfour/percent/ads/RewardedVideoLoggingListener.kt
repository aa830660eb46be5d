/*
 * Wraps a rewarded video listener: each callback except completion writes a debug log line and
 * then passes the event on to the optional delegate. Load success and load failure set ad_loaded
 * to "true" or "false" on the "rewarded_video_call" trace and stop it. Start and close open and
 * stop the "rewarded_video_display" trace, so that trace spans playback. This class stops the call
 * trace but never starts it.
 */
package com.lanrevio.ninetyfour.percent.ads

import android.util.Log
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.gardenor.analytics.TagManager

class RewardedVideoLoggingListener(private val videoAd: RewardedVideoAd?,
                                   private val delegate: RewardedVideoAdListener?) : RewardedVideoAdListener {


    /**
     * Builds lines such as "MyListener : Video ad from Vungle loaded". With no delegate the prefix
     * is empty, and an unknown network falls back to a fixed label.
     */
    private fun logStatus(s: String, showNetwork: Boolean = true) {
        val delegateMarker = delegate?.let { "${it.javaClass.simpleName} : " } ?: ""
        val network = if (showNetwork) "from ${videoAd?.networkName
                ?: "MoPub"}" else ""
        Log.d("RewardedVideoLog", "${delegateMarker}Video ad $network $s")
    }

    override fun onRewardedVideoAdLoaded() {
        logStatus("loaded")

        // TAG MANAGER
        with(TagManager.fp()) {
            putAttribute("rewarded_video_call", "ad_loaded", "true")
            stopTrace("rewarded_video_call")
        }

        delegate?.onRewardedVideoAdLoaded()
    }

    override fun onRewardedVideoAdOpened() {
        logStatus("opened")
        delegate?.onRewardedVideoAdOpened()
    }

    override fun onRewardedVideoStarted() {
        logStatus("started")

        // TAG MANAGER
        TagManager.fp().startTrace("rewarded_video_display")

        delegate?.onRewardedVideoStarted()
    }

    override fun onRewardedVideoAdClosed() {
        logStatus("closed")
        // TAG MANAGER
        TagManager.fp().stopTrace("rewarded_video_display")
        delegate?.onRewardedVideoAdClosed()
    }

    override fun onRewarded(rewardItem: RewardItem) {
        logStatus("rewarded")
        delegate?.onRewarded(rewardItem)
    }

    override fun onRewardedVideoAdLeftApplication() {
        logStatus("left app")
        delegate?.onRewardedVideoAdLeftApplication()
    }

    override fun onRewardedVideoAdFailedToLoad(i: Int) {
        // Logs without the network segment, so for code 3 the line reads "Video ad  failed with
        // error code 3".
        logStatus("failed with error code $i", showNetwork = false)

        // TAG MANAGER
        with(TagManager.fp()) {
            putAttribute("rewarded_video_call", "ad_loaded", "false")
            stopTrace("rewarded_video_call")
        }

        delegate?.onRewardedVideoAdFailedToLoad(i)
    }

    override fun onRewardedVideoCompleted() {

    }

}
