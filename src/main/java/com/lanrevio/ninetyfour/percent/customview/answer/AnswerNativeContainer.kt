/*
 * A FrameLayout that shows one promotional card, built from a Google native ad, a campaign, an
 * in-app action or a rewarded video. setNativeAd posts its work to the UI thread, clears the
 * children and picks a builder by the object's runtime type. Each builder inflates a layout, tags
 * it with the source object under IdNativeIntroTag, sizes it from the container's inner height and
 * gives it a rounded, white-bordered background. The built card is kept in adView so that
 * onSizeChanged can redo its width and corners once the real height is known.
 */
package com.lanrevio.ninetyfour.percent.customview.answer

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.ProfileManager
import com.lanrevio.ninetyfour.percent.model.nativeaction.AppNativeAction
import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction
import com.lanrevio.ninetyfour.percent.utils.getAdChoicesView
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils
import com.lanrevio.ninetyfour.percent.utils.extension.forceCapitalize
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.gardenor.kutil.view.setWidth

class AnswerNativeContainer @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)

    /**
     * Card from the last setNativeAd call; null when the input was null or of an unsupported type.
     */
    private var adView: View? = null
    /**
     * Divisor for the corner radius in setCornerBackground, so it must not be zero: integer
     * division by zero throws.
     */
    var nbAnswerLines = 3

    /**
     * Campaign card. The icon and background load asynchronously, and either image is hidden if
     * its load fails.
     */
    private fun createCampaignView(campaignAction: CampaignAction): View {
        val view = inflater.inflate(R.layout.item_campaign_action_game, this, false)
        view.setTag(R.id.IdNativeIntroTag, campaignAction)

        setWidthFromContainerHeight(view)
        view.findViewById<TextView>(R.id.native_ad_title)!!.text = campaignAction.title
        view.findViewById<TextView>(R.id.native_ad_description)!!.text = campaignAction.text

        // Load icon
        view.findViewById<ImageView>(R.id.native_ad_icon)?.let { image ->
            Picasso.get().load(campaignAction.iconUrl)
                .into(object : Target {
                    // Picasso holds a Target only weakly, so the object is also stored as the
                    // image's tag to keep it reachable until the load finishes.
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        image.isVisible = false
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        image.setImageBitmap(bitmap)
                    }

                }.also { image.tag = it })
        }

        // Load background if it exists
        view.findViewById<ImageView>(R.id.native_ad_background)?.let { image ->
            Picasso.get()
                .load(campaignAction.backgroundUrl)
                .into(object : Target {
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        image.isVisible = false
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        image.setImageBitmap(bitmap)
                    }

                }.also { image.tag = it })
        }

        // The call-to-action view is cast to TextView. Both it and the whole card open the
        // campaign.
        view.findViewById<View>(R.id.native_ad_call_to_action)?.let { txtAction ->
            (txtAction as TextView).text = campaignAction.ctaText
            txtAction.setOnClickListener { launchCampaignAction(campaignAction) }
        }

        view.setOnClickListener {
            launchCampaignAction(campaignAction)
        }

        setCornerBackground(view)

        return view
    }

    @SuppressLint("SetTextI18n")
    private fun createNativeActionView(action: NativeAction): View {
        // A type of 2 selects the app layout; any other value uses the generic action layout.
        val view = inflater.inflate(if (action.type == 2) R.layout.item_native_action_game_app else R.layout.item_native_action_game, this, false)
        view.setTag(R.id.IdNativeIntroTag, action)

        setWidthFromContainerHeight(view)
        view.findViewById<TextView>(R.id.native_action_title)!!.text = action.name
        view.findViewById<TextView>(R.id.txtPrice)?.let { txtPrice ->
            if (action.quantity <= 0) {
                txtPrice.visibility = View.INVISIBLE
            } else {
                txtPrice.text = "+${action.quantity}"
            }
        }
        view.findViewById<TextView>(R.id.txtAction)?.let { txtAction ->
            txtAction.text = action.verb
            // The verb button and the whole card both run the same makeAction.
            txtAction.setOnClickListener { action.makeAction(txtAction.context) }
        }

        // Only app actions carry an app icon, rating and description; a null or empty icon or
        // description leaves that view as inflated.
        if (action is AppNativeAction) {
            view.findViewById<ImageView>(R.id.imgAppIcon)?.let { imageView ->
                action.appIcon?.takeIf { it.isNotEmpty() }?.let { appIcon ->
                    Picasso.get().load(appIcon).into(imageView)
                }
            }
            view.findViewById<RatingBar>(R.id.appRating)?.let { ratingBar ->
                if (action.rating > 0) {
                    ratingBar.rating = action.rating
                } else {
                    ratingBar.visibility = View.INVISIBLE
                }
            }
            view.findViewById<TextView>(R.id.txtDescription)?.let { description ->
                action.description?.takeIf { it.isNotEmpty() }?.let { descriptionValue ->
                    description.text = descriptionValue
                }
            }
            // Highlighted actions use highlightUrlAppIcon instead of urlIcon; the grey crown shows
            // until the load finishes.
            view.findViewById<ImageView>(R.id.imgIcon)?.let { imgIcon ->
                Picasso.get().load(if (action.isHighlight) action.highlightUrlAppIcon else action.urlIcon)
                    .apply { placeholder(R.drawable.icon_crown_grey) }
                    .into(imgIcon)
            }
        } else {
            view.findViewById<ImageView>(R.id.imgIcon)?.let { imgIcon ->
                Picasso.get().load(action.urlIcon)
                    .apply { placeholder(R.drawable.icon_crown_grey) }
                    .into(imgIcon)
            }
        }

        view.setOnClickListener { action.makeAction(view.context) }

        setCornerBackground(view)

        return view
    }

    /**
     * Google native ad card. Each asset view is registered on the UnifiedNativeAdView before the
     * ad is bound, so the SDK knows which views belong to the ad.
     */
    private fun createNativeAd(ad: UnifiedNativeAd): View {
        val view = inflater.inflate(R.layout.item_native_ad_game, this, false)
        view.setTag(R.id.IdNativeIntroTag, ad)

        setWidthFromContainerHeight(view)

        val adView = view.findViewById<UnifiedNativeAdView>(R.id.UnifiedNativeAdView)!!

        adView.iconView = view.findViewById<ImageView>(R.id.native_ad_app_icon)?.apply {
            setImageDrawable(ad.icon?.drawable)
        }
        adView.headlineView = view.findViewById<TextView>(R.id.native_ad_headline)?.apply {
            text = ad.headline
        }
        adView.bodyView = view.findViewById<TextView>(R.id.native_ad_description)?.apply {
            // The body is trimmed, and a null or blank body becomes an empty string.
            text = ad.body?.trim()?.takeIf { it.isNotEmpty() }?.forceCapitalize() ?: ""
        }
        adView.mediaView = view.findViewById<MediaView>(R.id.mediaView)
        adView.callToActionView = view.findViewById<Button>(R.id.native_ad_call_to_action)?.apply {
            text = ad.callToAction?.trim()?.forceCapitalize() ?: ""
        }

        // Binding is posted so it runs after this card has been added to the container. If binding
        // throws, setNativeAd(null) clears the container and resets adView to null.
        adView.post {
            try {
                adView.setNativeAd(ad)
            } catch (exc: Exception) {
                Log.w(AnswerNativeContainer::class.java.simpleName, "Unable to associate ad", exc)
                setNativeAd(null)
            }
        }

        setCornerBackground(view)

        return view
    }

	/**
	 * Rewarded-video card. Its price text comes from ProfileManager.getPriceJokerLetters.
	 */
	@SuppressLint("SetTextI18n")
	private fun createRewardedVideoActionView(ad: RewardedVideoAd): View {
		val view = inflater.inflate(R.layout.item_native_rewarded_video, this, false)
		view.setTag(R.id.IdNativeIntroTag, ad)

		setWidthFromContainerHeight(view)

		view.findViewById<TextView>(R.id.txtPrice)?.let { txtPrice ->
			txtPrice.text = "+" + ProfileManager.getPriceJokerLetters()
		}
		// A click shows the video only if it has finished loading; otherwise the click does
		// nothing.
		view.setOnClickListener {
			if (ad.isLoaded) {
				ad.show()
			}
		}
		view.findViewById<View>(R.id.txtAction)?.setOnClickListener {
			if (ad.isLoaded) {
				ad.show()
			}
		}

		setCornerBackground(view)

		return view
	}

    /**
     * Accepts any object. Null or an unsupported type just empties the container. The work is
     * posted to the view's message queue, so the rebuild happens later on the UI thread. A builder
     * exception is logged and sent to Crashlytics, and the container stays empty.
     */
    fun setNativeAd(nativeAd: Any?) {
        post {

            removeAllViews()

            try {
                adView = when (nativeAd) {
                    is UnifiedNativeAd -> {
                        createNativeAd(nativeAd).apply { this@AnswerNativeContainer.addView(this) }
                                .also {
                                    // The AdChoices overlay is added after the card, so it draws
                                    // on top of it at the top-right. adView still refers to the
                                    // card, because apply and also both return the card.
                                    this@AnswerNativeContainer.addView(getAdChoicesView(context, Gravity.TOP or Gravity.RIGHT, true))
                                }
					}
                    is CampaignAction -> createCampaignView(nativeAd).apply { this@AnswerNativeContainer.addView(this) }
                    is NativeAction -> createNativeActionView(nativeAd).apply { this@AnswerNativeContainer.addView(this) }
					is RewardedVideoAd -> createRewardedVideoActionView(nativeAd).apply { this@AnswerNativeContainer.addView(this) }
                    else -> null
                }
            } catch (exc: Exception) {
                Log.w(AnswerNativeContainer::class.java.simpleName, "Unable to set native part", exc)
                FirebaseCrashlytics.getInstance().recordException(exc)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Only a real, positive change of height re-sizes the card. The work is posted so that
        // children are not changed in the middle of the layout pass.
        if (h != oldh && h > 0) {
            post {
                adView?.let {
                    setWidthFromContainerHeight(it)
                    setCornerBackground(it)
                }
            }
        }
    }

    /**
     * Makes the card as wide as the container's inner height. For example, a height of 200 with
     * padding 10 and 10 gives 180. Rewarded cards get this only as a minimum width, so they may
     * grow wider.
     */
    private fun setWidthFromContainerHeight(view: View) {
        // Update the view bounds
    if (view.getTag(R.id.IdNativeIntroTag) is RewardedVideoAd) {
	    view.minimumWidth = height - paddingTop - paddingBottom
    } else {
        	view.setWidth(height - paddingTop - paddingBottom)
    }
    }

    private fun setCornerBackground(view: View) {
        val shape = GradientDrawable()
        val h = height
        // With a height of 300 and 3 lines, the radius is (300 / 3) * 0.043 = 4.3 px. Cards built
        // before layout see a height of 0, get no corners or stroke, and are fixed later by
        // onSizeChanged.
        shape.cornerRadius = (h / nbAnswerLines) * 0.043f
        // Adding 0.5 before toInt rounds to the nearest pixel: a height of 300 gives 1.5 + 0.5 = 2
        // px.
        shape.setStroke((h.toFloat() * 0.005f + 0.5f).toInt(), Color.WHITE)
        shape.setColor(ContextCompat.getColor(view.context, R.color.text_white))
        view.background = shape
    }

    /**
     * Opens ctaUrl with ACTION_VIEW; if no app can handle it, the failure is only logged. The
     * tracking request and the Facebook event still run either way.
     */
    private fun launchCampaignAction(action: CampaignAction) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.ctaUrl)))
        } catch (exc: ActivityNotFoundException) {
            Log.w(AnswerNativeContainer::class.java.simpleName, "Unable to launch activity for url ${action.ctaUrl}", exc)
        }
        // The tracking request is skipped when trackingUrl is null or blank.
        if (!action.trackingUrl.isNullOrBlank()) {
            NetworkUtils.simpleRequest(action.trackingUrl, "[CAMPAIGN_TRACKING] url tracking ACTION done")
        }

        val logger = AppEventsLogger.newLogger(context)
        val parameters = Bundle(1).apply {
            putLong("campaign_id", action.campaignId)
        }

        // Logs the click to Facebook App Events with the campaign id as its only parameter.
        logger.logEvent("CampaignOfferDidClick", parameters)
    }

}
