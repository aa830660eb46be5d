/*
 * Loads the current bonus-level campaign's images and applies them to MainActivity's home screen.
 * onFetchCampaignFinish either collapses the bonus-level views when no campaign came back, or
 * stores the campaign and requests its popup image. Only a successful popup load triggers the
 * home-page banner and anchor button requests, and each of those reveals and styles its own view.
 * The stored campaign is read by every later step and by getCampaignTheme, which looks up the
 * campaign's theme through a content provider.
 */
package com.lanrevio.ninetyfour.percent.main

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemePicture
import com.lanrevio.ninetyfour.percent.model.ThemeText
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.AppUtils
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class HomeCampaignDelegate {
    private var campaign: Campaign? = null
    /**
     * Picasso keeps only weak references to Targets, so these fields keep the anonymous callbacks
     * reachable until their loads complete.
     */
    private var popupTarget: Target? = null
    private var homePageTarget: Target? = null
    private var buttonTarget: Target? = null

    fun getCampaign(): Campaign? = campaign

    /**
     * Returns null when no campaign has been stored yet, when the cursor is null, or when it has
     * no rows. With several rows each one replaces the previous theme, so the last row wins.
     */
    fun getCampaignTheme(context: Context): Theme? {
        if (campaign == null)
            return null

        var theme: Theme? = null
        val cursor = context.contentResolver.query(Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/theme_campaign_table"),
                arrayOf("_id", "TYPE", "TEXT", "COPYRIGHT"),
                "CAMPAIGN_ID = ?",
                arrayOf("${campaign?.campaignId}"), null)

        AppLog.d("cursor size: " + cursor?.count)

        while (cursor != null && cursor.moveToNext()) {
            val id = cursor.getLong(cursor.getColumnIndex("_id"))
            val description = cursor.getString(cursor.getColumnIndex("TEXT"))
            // Type 2 is a text theme, anything else a picture theme
            if (cursor.getInt(cursor.getColumnIndex("TYPE")) == 2) {
                theme = ThemeText(id, description)
            } else {
                val copyright = cursor.getString(cursor.getColumnIndex("COPYRIGHT"))
                theme = ThemePicture(id, description, copyright)
            }
        }
        cursor?.close()

        return theme
    }

    /**
     * A null campaign leaves any previously stored campaign in place; the method then hides the
     * banner and anchor views and lets the activity recolour the grid header.
     */
    fun onFetchCampaignFinish(activity: MainActivity, camp: Campaign?) {
        if (camp == null) {
            AppLog.d("[BL] campaing null")
            val rlBonusLevel = activity.findViewById<RelativeLayout>(R.id.rl_bonus_level)
            rlBonusLevel.visibility = View.GONE

            val llAnchor = activity.findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)
            llAnchor.visibility = View.GONE

            activity.updateBackgroundColorHeaderLevelGridView()

            return
        }

        campaign = camp

        AppLog.d("[BL] campaign #ID: " + campaign?.campaignId)

        // The popup bitmap is not displayed here. Its successful load only starts the banner and
        // button loads, so a failed popup keeps the whole campaign UI hidden.
        Picasso.get()
                .load(String.format(
                        "https://storage.googleapis.com/web94p/bonus_level/popup/%s/%d.png",
                        AppUtils.getDensityForUrlCampaign(), campaign?.campaignId))
                .placeholder(R.drawable.ic_incentive_placeholder)
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                        AppLog.d("campaign onResponse")
                        loadHomePageImage(activity)
                        loadButtonImage(activity)
                    }

                    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                        val llAnchor = activity.findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)
                        llAnchor.visibility = View.GONE
                    }

                    // The anchor stays hidden while loading, and loadButtonImage makes it visible
                    // only after the button image arrives.
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        val llAnchor = activity.findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)
                        llAnchor.visibility = View.GONE
                    }
                }.also { popupTarget = it })
    }

    private fun loadHomePageImage(activity: MainActivity) {
        // This is only called from the popup callback, after campaign has been assigned, and the
        // non-null assertion below relies on that.
        Picasso.get()
                .load(String.format(
                        "https://storage.googleapis.com/web94p/bonus_level/homepage/%s/%d.png",
                        AppUtils.getDensityForUrlCampaign(), campaign!!.campaignId))
                .placeholder(R.drawable.ic_incentive_placeholder)
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                        AppLog.d("campaign onResponse")
                        val rlBonusLevel = activity.findViewById<RelativeLayout>(R.id.rl_bonus_level)
                        rlBonusLevel.visibility = View.VISIBLE

                        val iv = activity.findViewById<ImageView>(R.id.iv_bonus_level)
                        iv.setImageBitmap(bitmap)

                        // Multiplying by white keeps each channel, and adding white then saturates
                        // red, green and blue. The image is drawn as a solid white silhouette with
                        // its alpha kept.
                        iv.drawable.colorFilter = LightingColorFilter(Color.WHITE, Color.WHITE)

                        val duration = 750

                        // Fade the background from the header color to the campaign color.
                        val scrollerAnimation = ObjectAnimator.ofInt(
                                activity.levelGridView,
                                "backgroundColor",
                                activity.headerBackgroundColor,
                                campaign?.palette?.backgroundColor ?: activity.headerBackgroundColor)
                        scrollerAnimation.duration = duration.toLong()
                        // ArgbEvaluator interpolates each colour channel separately instead of
                        // counting through the packed int. With no palette, both ends are the
                        // header colour and nothing visibly changes.
                        scrollerAnimation.setEvaluator(ArgbEvaluator())
                        scrollerAnimation.interpolator = DecelerateInterpolator()
                        scrollerAnimation.start()

                        activity.updateBackgroundColorHeaderLevelGridView()
                    }

                    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                        val rlBonusLevel = activity.findViewById<RelativeLayout>(R.id.rl_bonus_level)
                        rlBonusLevel.visibility = View.GONE
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                }.also { homePageTarget = it })
    }

    private fun loadButtonImage(activity: MainActivity) {
        Picasso.get()
                .load(String.format(
                        "https://storage.googleapis.com/web94p/bonus_level/button/%s/%d.png",
                        AppUtils.getDensityForUrlCampaign(), campaign!!.campaignId))
                .placeholder(R.drawable.ic_incentive_placeholder)
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                        val llAnchor = activity.findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)
                        llAnchor.visibility = View.VISIBLE

                        // Each state gets its own mutate()d copy of the layered drawable.
                        // Otherwise both setColor calls would change shared constant state, and
                        // the normal and pressed states would end up the same colour.
                        val stateNormal = ContextCompat.getDrawable(activity,
                                R.drawable.bg_color_with_rounded_corner)!!.mutate() as LayerDrawable
                        (stateNormal.findDrawableByLayerId(R.id.bg_color) as GradientDrawable).setColor(
                                campaign?.palette?.backgroundColor ?: 0)

                        // A missing palette falls back to 0, which is fully transparent. The
                        // pressed layer gets that colour passed through setColorMinusBrightness
                        // with 0.15.
                        val statePressed = ContextCompat.getDrawable(activity,
                                R.drawable.bg_color_with_rounded_corner)!!.mutate() as LayerDrawable
                        (statePressed.findDrawableByLayerId(R.id.bg_color) as GradientDrawable).setColor(
                                ColorUtils.setColorMinusBrightness(
                                        campaign?.palette?.backgroundColor ?: 0, 0.15f))

                        val background = StateListDrawable()
                        // Pressed is added first because a StateListDrawable uses the first
                        // matching entry, and the empty state set below matches every state.
                        background.addState(intArrayOf(android.R.attr.state_pressed), statePressed)
                        background.addState(intArrayOf(), stateNormal)

                        llAnchor.background = background

                        val iv = activity.findViewById<ImageView>(R.id.iv_anchor_bonus_level)
                        iv.setImageBitmap(bitmap)
                        iv.drawable.colorFilter = LightingColorFilter(Color.WHITE, Color.WHITE)
                    }

                    // A failed button load changes nothing, so the anchor keeps whatever
                    // visibility it already had.
                    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {}

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                }.also { buttonTarget = it })
    }
}
