/*
 * Manages a LevelsFragment's bonus-level campaign: it keeps the latest fetched campaign, reads
 * that campaign's theme from the content provider, and loads three remote campaign images with
 * Picasso. The loads are chained. onFetchCampaignFinish stores the campaign and requests the popup
 * image. A successful popup load starts the home page and button image loads, while its
 * placeholder and failure keep the bonus-level button hidden. Each image callback reaches views
 * through the fragment to set visibility, colours and bitmaps. getCampaignTheme returns null until
 * onFetchCampaignFinish has stored a campaign.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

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
import android.provider.BaseColumns
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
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
import java.util.Locale

internal class CampaignDelegate {
    /**
     * Set only by onFetchCampaignFinish with a non-null campaign. A later null campaign leaves the
     * previous value in place.
     */
    var campaign: Campaign? = null
        private set
    /**
     * Picasso holds Targets only weakly, so each listener is stored here to keep it alive until
     * its load completes. A new load of the same kind replaces the stored one.
     */
    private var popupTarget: Target? = null
    private var homePageTarget: Target? = null
    private var buttonTarget: Target? = null

    /**
     * Returns null when no campaign is set. It also returns null when the context is null, because
     * the cursor is then null and the loop never runs.
     */
    fun getCampaignTheme(context: Context?): Theme? {
        if (campaign == null) {
            return null
        }

        // Selects this campaign's rows from theme_campaign_table by CAMPAIGN_ID, with the id
        // passed as a bound argument.
        val cursor = context?.contentResolver?.query(
            Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/theme_campaign_table"),
            arrayOf(BaseColumns._ID,
                "TYPE",
                "TEXT",
                "COPYRIGHT"),
            "CAMPAIGN_ID = ?",
            arrayOf(campaign?.campaignId.toString()),
            null)

        var campaignTheme: Theme? = null

        AppLog.d("cursor size: " + cursor?.count)
        // When several rows match, each one overwrites the previous, so the last row wins. With no
        // rows the result stays null.
        while (cursor != null && cursor.moveToNext()) {
            // type 2 is a text theme, any other type a picture theme
            campaignTheme = if (cursor.getInt(cursor.getColumnIndex("TYPE")) == 2) {
                ThemeText(
                    cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
                    cursor.getString(cursor.getColumnIndex("TEXT")))
            } else {
                ThemePicture(
                    cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
                    cursor.getString(cursor.getColumnIndex("TEXT")),
                    cursor.getString(cursor.getColumnIndex("COPYRIGHT"))
                )
            }
        }

        cursor?.close()
        return campaignTheme
    }

    fun onFetchCampaignFinish(fragment: LevelsFragment, campaign: Campaign?) {
        if (campaign != null) {
            this.campaign = campaign
            AppLog.d("[BL] campaign #ID: " + this.campaign?.campaignId)
            // The popup bitmap is not displayed here; its success only triggers the other two
            // loads. Locale.ROOT keeps the %d campaign id in ASCII digits whatever the device
            // locale.
            Picasso.get()
                .load(
                    String.format(
                        Locale.ROOT,
                        "https://assets.example/bonus_level/popup/%s/%d.png",
                        AppUtils.getDensityForUrlCampaign(),
                        this.campaign?.campaignId
                    )
                )
                .placeholder(R.drawable.ic_no_campaign)
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                        // Picasso callbacks can arrive after the fragment is detached, so each one
                        // returns early before touching requireView.
                        if (!fragment.isAdded) return

                        AppLog.d("campaign onResponse")

                        // These two loads run independently: either can fail without affecting the
                        // other.
                        loadHomePageImage(fragment)

                        loadButtonImage(fragment)
                    }

                    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                        if (!fragment.isAdded) return

                        // can't show bonus level button as dynamic content has failed to load
                        val anchor = fragment.requireView().findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)!!
                        anchor.visibility = View.GONE
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        if (!fragment.isAdded) return

                        // hide the bonus level button until the dynamic content has loaded
                        val anchor = fragment.requireView().findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)!!
                        anchor.visibility = View.GONE
                    }
                }.also { popupTarget = it })

        } else {
            AppLog.d("[BL] campaing null")
            // With no campaign, both the home page block and the anchor button are hidden
            // directly, with no image loads.
            fragment.requireView().findViewById<RelativeLayout>(R.id.rl_bonus_level)!!.visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)!!.visibility = View.GONE

            fragment.updateHeaderColor()
        }
    }

    private fun loadHomePageImage(fragment: LevelsFragment) {
        // campaign!! holds because this runs only from the popup success callback, after campaign
        // was stored, and campaign is never reset to null.
        Picasso.get().load(
            String.format(
                Locale.ROOT,
                "https://assets.example/bonus_level/homepage/%s/%d.png",
                AppUtils.getDensityForUrlCampaign(),
                campaign!!.campaignId
            )
        ).placeholder(R.drawable.ic_no_campaign).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                if (!fragment.isAdded) return

                AppLog.d("campaign onResponse")
                // Shows the block, then tints the bitmap. LightingColorFilter(WHITE, WHITE)
                // multiplies each colour channel by one and adds 255, so every pixel saturates to
                // white while alpha keeps the image's shape.
                fragment.requireView().findViewById<RelativeLayout>(R.id.rl_bonus_level)!!.visibility = View.VISIBLE
                val homePageImage = fragment.requireView().findViewById<ImageView>(R.id.iv_bonus_level)!!
                homePageImage.setImageBitmap(bitmap)
                homePageImage.drawable.colorFilter = LightingColorFilter(Color.WHITE, Color.WHITE)

                val colorAnimation =
                    ObjectAnimator.ofInt(R.id.fl_container,
                        "backgroundColor", fragment.headerBackgroundColor,
                        campaign?.palette?.backgroundColor ?: fragment.headerBackgroundColor)
                colorAnimation.duration = 750.toLong() // milliseconds
                colorAnimation.setEvaluator(ArgbEvaluator())
                colorAnimation.interpolator = DecelerateInterpolator()
                colorAnimation.start()

                fragment.updateHeaderColor()
            }

            // Only the home page block hides on failure; the button load is unaffected.
            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                if (!fragment.isAdded) return

                fragment.requireView().findViewById<RelativeLayout>(R.id.rl_bonus_level)!!.visibility = View.GONE
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        }.also { homePageTarget = it })
    }

    private fun loadButtonImage(fragment: LevelsFragment) {
        Picasso.get().load(
            String.format(
                Locale.ROOT,
                "https://assets.example/bonus_level/button/%s/%d.png",
                AppUtils.getDensityForUrlCampaign(),
                campaign!!.campaignId
            )
        ).placeholder(R.drawable.ic_no_campaign).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                // Returns only when the fragment has no context. This callback has no isAdded
                // check.
                val context = fragment.context ?: return

                fragment.requireView().findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)!!.visibility = View.VISIBLE

                // Each state gets its own mutated copy of round_rect, so recolouring one copy
                // leaves the other and the shared drawable untouched. The normal fill is the
                // palette background, or 0 (transparent) when there is no palette.
                val normalDrawable = ContextCompat.getDrawable(context, R.drawable.round_rect)?.mutate() as LayerDrawable?
                (normalDrawable?.findDrawableByLayerId(R.id.btn_bg) as GradientDrawable)
                    .setColor(campaign?.palette?.backgroundColor ?: 0)

                // The pressed fill passes the same colour through setColorMinusBrightness with
                // 0.15f.
                val pressedDrawable = ContextCompat.getDrawable(context, R.drawable.round_rect)?.mutate() as LayerDrawable?
                (pressedDrawable?.findDrawableByLayerId(R.id.btn_bg) as GradientDrawable)
                    .setColor(ColorUtils.setColorMinusBrightness(campaign?.palette?.backgroundColor ?: 0, 0.15f))

                // StateListDrawable picks the first state set that matches, so the pressed state
                // must be added first. The empty set matches every state and acts as the default.
                val sld = StateListDrawable()
                sld.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                sld.addState(IntArray(0), normalDrawable)
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)!!.background = sld

                val bonusLevelButtonImage = fragment.requireView().findViewById<ImageView>(R.id.iv_anchor_bonus_level)!!
                bonusLevelButtonImage.setImageBitmap(bitmap)
                bonusLevelButtonImage.drawable.colorFilter = LightingColorFilter(Color.WHITE, Color.WHITE)
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                // Can't show bonus level button as dynamic content has failed to load
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                // Can't show bonus level button as dynamic content has not been loaded
            }
        }.also { buttonTarget = it })
    }
}
