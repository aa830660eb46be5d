/*
 * A CardView that requests a native ad through an AdLoader built in the constructor, then shows it
 * in a themed layout and fades and slides the card onto the screen. load() sets the card's pressed
 * and normal background colors first. For premium or no-ad players it goes straight to the failure
 * callback. Otherwise it starts a performance trace and an ad request, unless one is already
 * pending. The nativeAdLoading flag is set by load() and cleared by either the success callback or
 * onAdFailedToLoad. onResume and onPause add up the time the card is visible, and onDestroy
 * reports that total and releases the current ad.
 */
package com.lanrevio.ninetyfour.percent.customview

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.lanrevio.ninetyfour.percent.utils.extension.forceCapitalize
import com.gardenor.analytics.TagManager
import com.gardenor.util.screen.ScreenUtil
import java.util.UUID

class NativeAdThemeLevelView : CardView {

    private val adLoader: AdLoader

    /**
     * Shared by the loader and by load(). load() calls onAdFailedToLoad(0) directly for premium or
     * no-ad players, so that path records ad_loaded as false, the same as a real failure.
     */
    private val adListener = object : AdListener() {
        override fun onAdFailedToLoad(i: Int) {
            super.onAdFailedToLoad(i)

            // Clearing the flag lets the next load() send a new request.
            nativeAdLoading = false
            TagManager.fp().putAttribute("native_level_call", "ad_loaded", "false")
            TagManager.fp().stopTrace("native_level_call")
        }

        override fun onAdImpression() {
            super.onAdImpression()

            // Uses the same per-view id as logAdRequest, so the request and impression events can
            // be matched.
            FirebaseAnalyticsManager.logAdImpression(currentNativeId, "", "Theme Screen")
        }
    }
    /**
     * Stops overlapping requests: true from load() until one of the two callbacks runs.
     */
    private var nativeAdLoading = false
    /**
     * Set once per view in the constructor, so every request from this view shares one id.
     */
    private var currentNativeId = ""
    /**
     * Kept so the previous ad can be destroyed when it is replaced or when onDestroy runs.
     */
    private var currentNativeAd: UnifiedNativeAd? = null

    // Interstitial Display Management
    private var startTimeDisplayingInterstitial = 0L
    /**
     * Visible time in milliseconds, summed over resumed periods and reset by logEndNative.
     */
    private var durationDisplayingInterstitial = 0L

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        // On success the callback clears the loading flag, builds the ad views, tags AdDisplayed
        // and closes the trace with ad_loaded set to true.
        adLoader = AdLoader.Builder(context, context.getString(R.string.admob_unitid_native))
                .forUnifiedNativeAd { ad ->
                    nativeAdLoading = false

                    setupNativeAd(ad)

                    TagManager.loca().event("AdDisplayed")
                            .attribute("AdType", "Native_Level")
                            .attribute("Value", 0)
                            .tag()

                    TagManager.fp().putAttribute("native_level_call", "ad_loaded", "true")
                    TagManager.fp().stopTrace("native_level_call")
                }
                .withAdListener(adListener)
                .withNativeAdOptions(NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build())
                .build()

        radius = resources.getDimension(R.dimen.radius_general)
        // The card starts fully transparent and only becomes visible through the fade in
        // startUIAnimation.
        alpha = 0.0f
        preventCornerOverlap = false
        currentNativeId = UUID.randomUUID().toString()
    }

    /**
     * Builds the same loader and applies the same styling as the two-argument constructor, so any
     * change must be made in both.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        adLoader = AdLoader.Builder(context, context.getString(R.string.admob_unitid_native))
                .forUnifiedNativeAd { ad ->
                    nativeAdLoading = false

                    setupNativeAd(ad)
                    TagManager.loca().event("AdDisplayed")
                            .attribute("AdType", "Native_Level")
                            .attribute("Value", 0)
                            .tag()

                    TagManager.fp().putAttribute("native_level_call", "ad_loaded", "true")
                    TagManager.fp().stopTrace("native_level_call")
                }
                .withAdListener(adListener)
                .withNativeAdOptions(NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build())
                .build()

        radius = resources.getDimension(R.dimen.radius_general)
        alpha = 0.0f
        preventCornerOverlap = false
        currentNativeId = UUID.randomUUID().toString()
    }

    fun load(color: Int) {
        // The background is set before the premium check, so the card is colored even when no ad
        // is requested.
        setCardBackgroundColor(getColorStateList(color))

        if (PlayerManager.isPremium() || PlayerManager.isNoAdPlayer()) {
            adListener.onAdFailedToLoad(0)
            return
        }
        // Calls made while a request is still pending are ignored.
        if (!nativeAdLoading) {
            nativeAdLoading = true

            TagManager.fp().startTrace("native_level_call")

            adLoader.loadAd(AdRequest.Builder().build())
            FirebaseAnalyticsManager.logAdRequest(currentNativeId, "native", context.getString(R.string.admob_native))
        }
    }

    private fun getColorStateList(color: Int): ColorStateList {

        val states: Array<IntArray>
        val colors: IntArray

        // The empty state set matches every state, so it must come after state_pressed or the
        // pressed color would never apply.
        states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
        // The pressed color is darkened by 0.3 and the normal color by 0.15, so the card looks
        // darker while touched.
        colors = intArrayOf(ColorUtils.setColorMinusBrightness(color, 0.3f), ColorUtils.setColorMinusBrightness(color, 0.15f))

        return ColorStateList(states, colors)
    }

    internal fun setupNativeAd(nativeAd: UnifiedNativeAd) {
        // remove all children to create only one new native ad to display
        removeAllViews()
        // Destroys the ad currently shown before the new one takes its place.
        currentNativeAd?.destroy()
        currentNativeAd = nativeAd

        val adView = UnifiedNativeAdView(context)
        val nativeAdLayout = LayoutInflater.from(context)
                .inflate(R.layout.view_native_ad_theme_level, adView, false)

        val title = nativeAdLayout.findViewById<TextViewBryantBoldCondensed>(R.id.tv_theme_title)!!
        title.text = nativeAd.headline

        val subtext = nativeAdLayout.findViewById<TextViewBryantMediumCondensed>(R.id.tv_subtext)!!
        // A body that is null or only whitespace becomes an empty string; otherwise it is trimmed
        // and capitalized.
        subtext.text = nativeAd.body?.trim()?.takeIf { it.isNotBlank() }?.forceCapitalize() ?: ""

        val callToAction = nativeAdLayout.findViewById<TextViewBryantBoldCondensed>(R.id.tv_call_to_action)!!
        callToAction.text = nativeAd.callToAction?.trim()?.forceCapitalize() ?: ""

        // Show the subtext
        nativeAdLayout.findViewById<TextViewBryantMediumCondensed>(R.id.tv_subtext)!!.setVisibility(View.VISIBLE)

        adView.addView(nativeAdLayout)

        // Registers which child views hold each ad asset with the UnifiedNativeAdView.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Runs after this method returns, so the wrapper below is already added before
        // setNativeAd, the visibility change and the animation. On an exception only a warning is
        // logged and the card stays transparent.
        post {
            try {
                adView.setNativeAd(nativeAd)

                visibility = View.VISIBLE
                startUIAnimation()
            } catch (e: Exception) {
                Log.w("NativeAdThemeLevelView", "Unable to associate ad", e)
            }
        }

        val adLayout = FrameLayout(context)
        adLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        adLayout.addView(adView)
        addView(adLayout)
    }

    private fun startUIAnimation() {
        val set = AnimatorSet()
        val alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f)
        alphaAnim.interpolator = AccelerateInterpolator()
        // Slides from the screen's right edge (x equal to the screen width) to the margin_level
        // offset, while the fade runs over the same 350 ms.
        val translationXAnim = ObjectAnimator.ofFloat(this, "x", ScreenUtil.getScreenWidth(context).toFloat(), resources.getDimension(R.dimen.margin_level))
        translationXAnim.interpolator = DecelerateInterpolator()
        set.duration = 350
        set.playTogether(alphaAnim, translationXAnim)
        set.start()
    }

    /**
     * Reports the total visible time first, then releases the ad.
     */
    fun onDestroy() {
        logEndNative()
        currentNativeAd?.destroy()
        currentNativeAd = null
    }

    fun onPause() {
        // Adds the time since the last onResume to the total.
        durationDisplayingInterstitial += System.currentTimeMillis() - startTimeDisplayingInterstitial
        startTimeDisplayingInterstitial = 0L
    }

    fun onResume() {
        startTimeDisplayingInterstitial = System.currentTimeMillis()
    }

    private fun logEndNative() {
        // track time displaying interstitial
        if (startTimeDisplayingInterstitial > 0L) durationDisplayingInterstitial += System.currentTimeMillis() - startTimeDisplayingInterstitial
        FirebaseAnalyticsManager.logAdEnd("native", durationDisplayingInterstitial.toInt())
        startTimeDisplayingInterstitial = 0L
        durationDisplayingInterstitial = 0L
    }
}
