/*
 * Coordinates a rewarded video ad and a native ad for a GameActivity, and decides which one, or
 * which fallback action, the activity is told about. loadAds starts both requests at once, and the
 * results arrive through the AdLoader callbacks and the RewardVideoDelegate listener methods. The
 * rewarded video takes priority: a native ad or fallback reaches the activity only while the video
 * is not loading, running or loaded. The activity is reached only through ?. calls, so callbacks
 * do nothing once it is gone, and onResume, onPause and onDestroy just forward to the delegate.
 */
package com.lanrevio.ninetyfour.percent.utils

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.lanrevio.ninetyfour.percent.OnRewardedAdListener
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.RewardVideoDelegate
import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager
import com.lanrevio.ninetyfour.percent.customview.answer.CampaignAction
import com.lanrevio.ninetyfour.percent.game.GameActivity
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.memory.weakRef

import java.lang.ref.WeakReference
import java.util.UUID

class GameNativeHelper(_activity: GameActivity, campaign: Campaign?, tag: String) : AdListener(), OnRewardedAdListener {

    /**
     * Sent as the Value attribute of every AdDisplayed event.
     */
    private val nativeValue = _activity.resources.getInteger(R.integer.native_value)

    /**
     * Both ad format callbacks clear the loading flag, hand the ad on and log a display; failures
     * come back to this object through onAdFailedToLoad.
     */
    private val adLoader = AdLoader.Builder(_activity, _activity.getString(R.string.admob_native_video_id))
            .forAppInstallAd {
                nativeAdLoading = false
                onNativeAdLoaded(it)
                TagManager.loca().event("AdDisplayed")
                        .attribute("AdType", "Native")
                        .attribute("Value", nativeValue)
                        .tag()
            }
            .forContentAd {
                nativeAdLoading = false
                onNativeAdLoaded(it)
                TagManager.loca().event("AdDisplayed")
                        .attribute("AdType", "Native")
                        .attribute("Value", nativeValue)
                        .tag()
            }
            .withAdListener(this)
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
    private var activity: GameActivity? by weakRef(_activity)
    /**
     * Set just before a native request and cleared by either result, so repeat calls do not
     * overlap; a video failure also reads it to see whether a native result is still pending.
     */
    @Volatile
    private var nativeAdLoading = false
    private var nativeAd: NativeAd? = null
    /**
     * Preferred over nativeAction whenever a fallback is shown.
     */
    private var campaignAction: CampaignAction? = if (campaign != null) CampaignAction(campaign) else null
    private var nativeAction = NativeActionManager.getNativeAction(_activity, false)

    private var tag = tag

    /**
     * Regenerated by each loadAds and sent as the impression id in showVideoAd.
     */
    private var currentRewardedId = ""

    private var rewardedVideoDelegate = RewardVideoDelegate(WeakReference(_activity), this, tag)

    fun onResume() {
        rewardedVideoDelegate.onResume()
    }

    fun onPause() {
        rewardedVideoDelegate.onPause()
    }

    fun onDestroy() {
        rewardedVideoDelegate.onDestroy()
    }

    /**
     * The activity's current ad is cleared first; the two loads then run side by side and their
     * callbacks settle what is shown.
     */
    fun loadAds() {
        currentRewardedId = UUID.randomUUID().toString()
        activity?.onNoAdLoaded()
        rewardedVideoDelegate.loadVideoAd()
        loadNativeAd()
    }

    private fun loadNativeAd() {
        when {
            // Premium and no-ad players make no request and go straight to the fallback path with
            // code 0; if a request is already pending, nothing happens.
            activity != null && PlayerManager.isPremium() -> onAdFailedToLoad(0)
            PlayerManager.isNoAdPlayer() -> onAdFailedToLoad(0)
            !nativeAdLoading -> {
                TagManager.fp().startTrace(FP_NATIVE_CALL)
                nativeAdLoading = true
                adLoader.loadAd(AdRequest.Builder().build())
            }
        }
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        TagManager.fp().apply {
            putAttribute(FP_NATIVE_CALL, "ad_loaded", "false")
            stopTrace(FP_NATIVE_CALL)
        }
        nativeAdLoading = false
        // For example, if the video already loaded, the activity keeps showing it and no fallback
        // is sent; otherwise campaignAction, then nativeAction, then onNoAdLoaded.
        if (!rewardedVideoDelegate.videoAdLoading && !rewardedVideoDelegate.videoAdRunning
                && !rewardedVideoDelegate.videoAd.isLoaded) {
            val action = campaignAction ?: nativeAction

            action?.also {
                activity?.onAdLoaded(it)
            } ?: activity?.onNoAdLoaded()
        }
    }

    fun showVideoAd() {
        // Clears the shown ad before the video takes over, then logs the impression under the id
        // from the last loadAds.
        activity?.onNoAdLoaded()
        rewardedVideoDelegate.videoAd.show()
        FirebaseAnalyticsManager.logAdImpression(currentRewardedId, "", tag)
    }

    private fun onNativeAdLoaded(nativeAd: NativeAd) {
        TagManager.fp().apply {
            putAttribute(FP_NATIVE_CALL, "ad_loaded", "true")
            stopTrace(FP_NATIVE_CALL)
        }
        // Kept so it can still be offered if the rewarded video fails later.
        this.nativeAd = nativeAd
        if (!rewardedVideoDelegate.videoAdLoading && !rewardedVideoDelegate.videoAdRunning
                && !rewardedVideoDelegate.videoAd.isLoaded) {
            activity?.onAdLoaded(nativeAd)
        }
    }

    fun loadVideoAd() {
        rewardedVideoDelegate.loadVideoAd()
    }

    fun hasVideoAd() = rewardedVideoDelegate.hasVideoAd()

    override fun onRewardVideoAdLoaded(ad: Any) {
        activity?.onAdLoaded(ad)
    }

    override fun onRewardVideoAdOpened(ad: Any) {

    }

    override fun onRewardVideoAdClosed(isRewarded: Boolean) {
        activity?.onVideoAdClosed(isRewarded)
    }

    override fun onRewardVideoAdRewarded(amount: Int) {
        activity?.onVideoAdRewarded(amount)
    }

    override fun onRewardVideoAdFailedToLoad() {
        // A stored native ad wins; without one, the fallback is sent only if no native request is
        // pending, because a pending request reports its own result.
        val nativeAd = nativeAd
        if (nativeAd != null) {
            nativeAd?.let {
                activity?.onAdLoaded(it)
            }
        } else if (!nativeAdLoading) {
            val action = campaignAction ?: nativeAction

            action?.let {
                activity?.onAdLoaded(action)
            } ?: activity?.onNoAdLoaded()
        }
    }

    companion object {
        private const val FP_NATIVE_CALL = "native_call"
    }
}
