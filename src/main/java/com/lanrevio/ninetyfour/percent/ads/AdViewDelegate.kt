package com.lanrevio.ninetyfour.percent.ads

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.lanrevio.ninetyfour.percent.BaseActivity
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.manager.RemoteConfigManager
import java.util.UUID

/**
 * Log starting time and duration of displaying on a banner.
 *
 * @param activity
 *              Activity with a banner to track events, should implement [OnBannerLoadedListener] for
 *              banner displaying default.
 * @param configKey
 *              used to check in remote config if delivering banner is enabled or not.
 * @param showBannerDirectly
 *              if true the banner is made visible and [OnBannerLoadedListener.onBannerLoader] will be called in [onAdLoaded]
 * @param tag unused.
 */
class AdViewDelegate(private val activity: BaseActivity,
                     private val configKey: String,
                     private val showBannerDirectly: Boolean,
                     tag: String) : AdListener() {

    private var adView: AdView? = null
    private var loaded = false
    private var currentBannerId = ""
    private var startTimeDisplayingInterstitial = 0L
    private var durationDisplayingInterstitial = 0L

    fun setup() {
        // setup must run before loadBanner. Until it does, adView is null and every call on it is
        // skipped with no error.
        adView = activity.findViewById(R.id.ad_mob_view_ad)
        adView?.adListener = this
    }

    fun onDestroy() {
        logEndBanner()
        Log.d("AdViewDelegate", "Destroying AdViewDelegate.")
        adView?.adListener = null
        adView?.destroy()
        adView = null
    }

    fun loadBanner() {
        if (!PlayerManager.isPremium()
                && !PlayerManager.isNoAdPlayer()
                && RemoteConfigManager.hasBanner(configKey)) {
            adView?.loadAd(AdRequest.Builder().build())
            // A new id for each request, so the impression logged in showBanner is tied to the
            // request that produced the banner.
            currentBannerId = UUID.randomUUID().toString()
            // Log Firebase banner request event
            FirebaseAnalyticsManager.logAdRequest(currentBannerId, "banner", activity.getString(R.string.admob_banner))
        }
    }

    override fun onAdFailedToLoad(i: Int) {
        Log.w("AdViewDelegate", "Banner from ${adView?.networkName ?: "MoPub"} failed with code $i")
        // Hidden on failure. loaded stays false, so showBanner does nothing until a later load
        // succeeds.
        adView?.visibility = View.GONE
    }

    override fun onAdLoaded() {
        Log.d("AdViewDelegate", "Banner from ${adView?.networkName ?: "MoPub"} loaded")
        loaded = true
        if (showBannerDirectly) {
            adView?.visibility = View.VISIBLE
            (activity as? OnBannerLoadedListener)?.onBannerLoader()
        }
    }

    fun showBanner(tag : String) {
        if (loaded) {
            // The impression is logged and the timer started only on the change from GONE to
            // VISIBLE. Repeated calls while the banner is shown log nothing. When
            // showBannerDirectly made it visible in onAdLoaded, this block never runs.
            if (adView?.visibility == View.GONE) {
                adView?.visibility = View.VISIBLE
                startTimeDisplayingInterstitial = System.currentTimeMillis()
                // Log Firebase banner impression
                FirebaseAnalyticsManager.logAdImpression(currentBannerId, "", tag)
            }
        }
    }

    fun removeBanner() {
        (adView?.parent as? ViewGroup)?.removeView(adView)
        logEndBanner()
    }

    fun onPause() {
        // Adds the time shown since the last start. onResume restarts the clock, so paused time is
        // not counted.
        if (startTimeDisplayingInterstitial != 0L) {
            durationDisplayingInterstitial += System.currentTimeMillis() - startTimeDisplayingInterstitial
            startTimeDisplayingInterstitial = 0
        }
    }

    fun onResume() {
        startTimeDisplayingInterstitial = System.currentTimeMillis()
    }


    /**
     * Adds the last interval and logs the total. Both fields are then reset to 0. For example,
     * 3000 ms before a pause plus 2000 ms after resume logs 5000.
     */
    private fun logEndBanner() {
        // Log Firebase banner duration
        if (startTimeDisplayingInterstitial != 0L) {
            durationDisplayingInterstitial += System.currentTimeMillis() - startTimeDisplayingInterstitial
        }
        FirebaseAnalyticsManager.logAdEnd("banner", durationDisplayingInterstitial.toInt())
        // reset values
        startTimeDisplayingInterstitial = 0
        durationDisplayingInterstitial = 0
    }

}
