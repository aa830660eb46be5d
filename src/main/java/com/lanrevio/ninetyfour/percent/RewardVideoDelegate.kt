/*
 * Wraps the Mobile Ads rewarded-video singleton for one owner and turns its callbacks into
 * OnRewardedAdListener calls. Three flags track the ad state: loading, load failed and running.
 * loadVideoAd and hasVideoAd read these flags to avoid overlapping requests. Each request gets a
 * fresh id that ties together the request and impression analytics events. onResume, onPause and
 * logEndRewarded measure display time, and the total is logged and reset when the ad closes or the
 * owner is destroyed.
 */
package com.lanrevio.ninetyfour.percent

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.ads.mediation.tapjoy.TapjoyAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.lanrevio.ninetyfour.percent.ads.RewardedVideoLoggingListener
import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager
import com.lanrevio.ninetyfour.percent.manager.ProfileManager
import com.lanrevio.ninetyfour.percent.model.store.RewardStatus
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.vungle.mediation.VungleAdapter
import com.vungle.mediation.VungleExtrasBuilder
import com.gardenor.analytics.TagManager
import java.lang.ref.WeakReference
import java.util.UUID

class RewardVideoDelegate(private val weakRefContext: WeakReference<Context>, private val listener: OnRewardedAdListener,
                          private var tag: String) : RewardedVideoAdListener {
    val videoAd: RewardedVideoAd = MobileAds.getRewardedVideoAdInstance(weakRefContext.get())
    /**
     * SDK callbacks reach this class through this logging wrapper; onResume installs the wrapper
     * on the ad and onDestroy removes it.
     */
    private val videoAdListener: RewardedVideoLoggingListener = RewardedVideoLoggingListener(this.videoAd, this)

    var videoAdLoading: Boolean = false
        private set
    private var videoAdLoadingFailed: Boolean = false
    var videoAdRunning: Boolean = false
        private set
    private var didReward: Boolean = false

    /**
     * This is null when the context is already gone at construction; it is only sent as an event
     * attribute.
     */
    private val rewardedValue: Int? = weakRefContext.get()?.resources?.getInteger(R.integer.rewarded_value)

    private var currentRewardedId = ""

    /**
     * Start time of the current timing span, where 0 means no span is open. The duration field
     * adds up the spans until logEndRewarded reports and clears it.
     */
    private var startTimeDisplayingInterstitial: Long = 0
    private var durationDisplayingInterstitial: Long = 0

    val rewardStatus: RewardStatus
        get() = RewardStatus(videoAdLoading, videoAdLoadingFailed)

    /**
     * An ad that is already loaded is reported again through onRewardedVideoAdLoaded without a new
     * request. A new request starts only when nothing is loading or running. In every other case
     * the call does nothing.
     */
    fun loadVideoAd() {
        if (!videoAdRunning && !videoAdLoading && videoAd.isLoaded) {
            onRewardedVideoAdLoaded()
        } else if (!videoAdRunning && !videoAdLoading) {
            TagManager.fp().startTrace("rewarded_video_call")
            // generate uuid
            currentRewardedId = UUID.randomUUID().toString()
            FirebaseAnalyticsManager.logAdRequest(currentRewardedId, "rewarded", weakRefContext.get()?.getString(R.string.rewarded_ad_unit_id)
                    ?: "")

            videoAdLoading = true
            // The listener gets its failed-to-load callback at the start of every new request,
            // before the load result arrives.
            listener.onRewardVideoAdFailedToLoad()

            val bundle = Bundle()
            // Sends the _noRefresh flag to the AdMob adapter only; Vungle gets its placement ids
            // and Tapjoy gets no extras.
            bundle.putBoolean("_noRefresh", true)

            val adRequest = PublisherAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
                    .addNetworkExtrasBundle(VungleAdapter::class.java, VungleExtrasBuilder(weakRefContext.get()?.resources?.getStringArray(R.array.vungle_placement_ids)).build())
                    .addNetworkExtrasBundle(TapjoyAdapter::class.java, null)
                    .build()
            videoAd.loadAd(weakRefContext.get()?.getString(R.string.admob_rewarded_video_ad_unit_id),
                    adRequest)
        }
    }

    fun hasVideoAd(): Boolean {
        return !videoAdLoading && !videoAdRunning && videoAd.isLoaded
    }

    /**
     * Installs the logging listener only if another one is set, and only then restarts the display
     * timer.
     */
    fun onResume() {
        if (videoAd.rewardedVideoAdListener != videoAdListener) {
            videoAd.rewardedVideoAdListener = videoAdListener
            // Start interstitial duration
            this.startTimeDisplayingInterstitial = System.currentTimeMillis()
        }
    }

    /**
     * Folds the elapsed span into the total and restarts the span at now. For example, a start at
     * 1000 and a pause at 4000 adds 3000 and moves the start to 4000.
     */
    fun onPause() {
        if (this.startTimeDisplayingInterstitial != 0L) {
            val now = System.currentTimeMillis()
            this.durationDisplayingInterstitial += (now - this.startTimeDisplayingInterstitial)
            this.startTimeDisplayingInterstitial = now
        }
    }

    /**
     * videoAdRunning must be cleared before loadVideoAd, because that call ignores requests while
     * an ad is running. The listener then receives the reward outcome of the ad that just closed.
     */
    override fun onRewardedVideoAdClosed() {
        videoAdRunning = false
        listener.onRewardVideoAdFailedToLoad()
        loadVideoAd() // Launch request here
        listener.onRewardVideoAdClosed(didReward)
        logEndRewarded()
    }

    override fun onRewardedVideoAdLoaded() {
        videoAdLoading = false
        videoAdLoadingFailed = false
        listener.onRewardVideoAdLoaded(videoAd)
    }

    override fun onRewardedVideoAdOpened() {
        videoAdRunning = true
        TagManager.loca().event("AdDisplayed").attribute("AdType", "RewardVideo").attribute("Value", rewardedValue).tag()

        listener.onRewardVideoAdOpened(videoAd)

        FirebaseAnalyticsManager.logAdImpression(currentRewardedId, "", tag)
    }

    /**
     * The amount passed on comes from ProfileManager, not from rewardItem, and didReward is later
     * read by onRewardedVideoAdClosed.
     */
    override fun onRewarded(rewardItem: RewardItem?) {
        listener.onRewardVideoAdRewarded(ProfileManager.getPriceJokerLetters())
        didReward = true
        Adjust.trackEvent(AdjustEvent("33tj8e"))
    }

    /**
     * Each started video clears didReward, so only a reward earned during this playback counts at
     * close.
     */
    override fun onRewardedVideoStarted() {
        this.startTimeDisplayingInterstitial = System.currentTimeMillis()
        videoAdRunning = true
        didReward = false
    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdFailedToLoad(i: Int) {
        videoAdLoading = false
        videoAdLoadingFailed = true
        listener.onRewardVideoAdFailedToLoad()
    }

    override fun onRewardedVideoCompleted() {

    }

    fun onDestroy() {
        logEndRewarded()
        if (videoAd.rewardedVideoAdListener == videoAdListener) {
            videoAd.rewardedVideoAdListener = null
        }
    }

    /**
     * Closes any open span, reports the total in milliseconds as an Int and resets both timing
     * fields. For example, a total of 3000 plus an open span started 500 ms ago reports 3500. If
     * the calculation throws, -1 is reported.
     */
    private fun logEndRewarded() {
        var duration = -1

        try {
            if (startTimeDisplayingInterstitial != 0L) {
                durationDisplayingInterstitial += System.currentTimeMillis() - startTimeDisplayingInterstitial
            }
            duration = durationDisplayingInterstitial.toInt()
        } catch (e: Exception) {
            AppLog.w(e.message)
            startTimeDisplayingInterstitial = 0
        }

        durationDisplayingInterstitial = 0
        startTimeDisplayingInterstitial = 0

        FirebaseAnalyticsManager.logAdEnd("rewarded", duration)
    }
}
