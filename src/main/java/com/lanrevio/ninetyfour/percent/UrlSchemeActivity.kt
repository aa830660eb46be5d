/*
 * Entry point for deep links, routed by the first path segment of the incoming URI. The store and
 * share segments open StoreActivity or MainActivity, and any other segment, or none, opens
 * MainActivity with CLEAR_TOP. The campaign segment starts FetchCampaignService with a receiver.
 * When the service reports a campaign, the campaign's popup image is loaded with Picasso, and only
 * after it loads does goToCampaign look up the campaign theme and start GameActivity.
 */
package com.lanrevio.ninetyfour.percent

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.game.GameActivity
import com.lanrevio.ninetyfour.percent.main.MainActivity
import com.lanrevio.ninetyfour.percent.main.background.tasks.FetchCampaignService
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemePicture
import com.lanrevio.ninetyfour.percent.model.ThemeText
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.AppUtils
import com.lanrevio.ninetyfour.percent.utils.extension.startActivityAnimated
import com.lanrevio.ninetyfour.percent.utils.extension.startActivityForResultAnimated
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.Locale

class UrlSchemeActivity : BaseActivity(), ServicesResultReceiver.ServicesResultReceiverOwner {

    private var servicesResultReceiver: ServicesResultReceiver? = null

    private var campaign: Campaign? = null

    /**
     * Picasso holds targets weakly, so this field keeps the anonymous Target reachable until its
     * callback fires.
     */
    private var campaignImageTarget: Target? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent

        // Throws if the activity is started without a data URI.
        val data = intent.data!!

        val params = data.pathSegments

        // For example, a URI whose path is /store/x has "store" as its first segment and routes to
        // the store.
        if (params?.isNotEmpty() == true) {
            val param = params[0]

            AppLog.d("param: $param")

            if (STORE.equals(param, ignoreCase = true)) {
                val areIntent = Intent(this, StoreActivity::class.java)
                areIntent.putExtra("source", "deeplink")
                startActivityAnimated(areIntent)
            } else if (SHARE_APP.equals(param, ignoreCase = true)) {
                val areIntent = Intent(this, MainActivity::class.java)
                areIntent.putExtra("display_share_app", true)
                // CLEAR_TOP removes activities above an existing MainActivity instead of stacking
                // a new one on them.
                areIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivityAnimated(areIntent)
            } else if (CAMPAIGN.equals(param, ignoreCase = true)) {
                fetchCampaign()
            } else {
                val areIntent = Intent(this, MainActivity::class.java)
                areIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivityAnimated(areIntent)
            }
        } else {
            val areIntent = Intent(this, MainActivity::class.java)
            areIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivityAnimated(areIntent)
        }

        // Runs on every path, including the campaign path whose service result arrives later.
        finish()
    }

    private fun fetchCampaign() {
        AppLog.d("fetchCampaign")

        // A Handler created on this thread, the main thread in onCreate, receives the service
        // results.
        servicesResultReceiver = ServicesResultReceiver(Handler())
        servicesResultReceiver!!.setReceiver(this)

        FetchCampaignService.startMe(this, servicesResultReceiver!!)
    }

    /**
     * Reads the theme rows of the fetched campaign from the content provider. When several rows
     * match, the last one is used. With no rows, nothing is launched and the activity is not
     * finished here.
     */
    private fun goToCampaign() {
        if (campaign != null) {
            val contentResolver = contentResolver
            val uri = Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/theme_campaign_table")
            val projection = arrayOf("_id", "TYPE", "TEXT", "COPYRIGHT")

            val selection = "CAMPAIGN_ID = ?"
            // The campaign id is bound as a selection argument, not concatenated into the query.
            val selectionArgs = arrayOf(campaign!!.campaignId.toString())

            val cursor = contentResolver.query(uri, projection, selection, selectionArgs, null)!!

            var theme: Theme? = null
            AppLog.d("cursor size: " + cursor.count)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex("_id"))
                val urlName = cursor.getString(cursor.getColumnIndex("TEXT"))
                // Type 2 is a text theme, anything else a picture theme
                theme = if (cursor.getInt(cursor.getColumnIndex("TYPE")) == 2) {
                    ThemeText(id, urlName)
                } else {
                    ThemePicture(id, urlName, cursor.getString(cursor.getColumnIndex("COPYRIGHT")))
                }
            }
            cursor.close()

            if (theme == null) {
                return
            }

            theme.palette = this.campaign!!.palette

            val gameIntent = Intent(this, GameActivity::class.java)
            gameIntent.putExtra("campaign", campaign)
            gameIntent.putExtra("theme", theme)
            // Request code 8 identifies this launch in result handling.
            startActivityForResultAnimated(gameIntent, 8)
        } else {
            finish()
        }
    }

    /**
     * A result without a campaign stops here. A popup image that fails to load also leads nowhere,
     * because onBitmapFailed is empty.
     */
    override fun onFetchCampaignFinish(resultData: Bundle) {
        campaign = resultData.getParcelable("campaign")

        if (campaign == null) {
            return
        }

        // The image URL is built from a screen-density part and the campaign id. Locale.ROOT keeps
        // the digits of %d in ASCII form.
        Picasso.get().load(String.format(Locale.ROOT, "https://cdn.app.example/bonus_level/popup/%s/%d.png", AppUtils.getDensityForUrlCampaign(), campaign!!.campaignId)).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                AppLog.d("campaign onResponse")
                goToCampaign()
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        }.also { campaignImageTarget = it })
    }

    override fun onInitDataFinish(resultData: Bundle) {

    }

    override fun onFetchTutorialFinish(resultData: Bundle) {

    }

    override fun onFetchThemeLevelsFinish(resultData: Bundle) {

    }

    override fun onDownloadCampaignFinish(resultData: Bundle) {

    }

    override fun onDownloadThemeLevelsFinish(resultData: Bundle) {

    }

    override fun onLoadProgressionFinish(resultData: Bundle) {

    }

    override fun onPollsFetchFinish() {

    }

    override fun onLevelListFetchFinish(resultData: Bundle) {

    }

    /**
     * Path segments recognised by onCreate, compared without regard to case.
     */
    companion object {
        private const val STORE = "store"
        private const val SHARE_APP = "share_app"
        private const val CAMPAIGN = "campaign"
    }
}
