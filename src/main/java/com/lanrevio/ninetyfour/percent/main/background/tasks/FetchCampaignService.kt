/*
 * Cleans up stale campaigns, then reports the one campaign the UI should show, as an Android
 * background service started through startMe. doWork reads the campaign table once to decide which
 * campaigns to purge and passes them to deleteCampaigns. That method removes each campaign's
 * answers, answer progressions, theme, progression, localizations, row and start-status
 * preference. doWork then queries the table again, so its pick reflects the deletions. The result
 * goes out with code 8 and a "campaign" parcelable, which is null when nothing qualifies or when
 * the "bcks" tag is set.
 */
package com.lanrevio.ninetyfour.percent.main.background.tasks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.BaseColumns

import com.google.gson.Gson
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB
import com.lanrevio.ninetyfour.percent.manager.TagsManager
import com.lanrevio.ninetyfour.percent.model.Palette
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver
import com.lanrevio.ninetyfour.percent.thread.BaseResultIntentService
import com.lanrevio.ninetyfour.percent.utils.AppLog

class FetchCampaignService : BaseResultIntentService("FetchCampaignService") {

    override fun doWork(intent: Intent?) {
        // When the "bcks" tag is true, nothing is read or deleted: the receiver gets code 8 with a
        // null campaign and a "thread_id" of 7, which the normal path does not include.
        if (TagsManager.getBooleanTag("bcks")) {
            val bundleMessage = Bundle()
            bundleMessage.putInt("thread_id", 7)
            bundleMessage.putParcelable(
                "campaign",
                null
            )
            sendResultMessage(8, bundleMessage)
            return
        }

        val campaignsToBeRemoved = ArrayList<Campaign>();
        val campaignsList = ArrayList<Campaign>();

        // Number of campaigns for which isAvailableForCurrentDate is true; being zero or not
        // selects between the two purge strategies below.
        var countAvailableCampaign = 0
        // Delete when finish date passed + all related data
        val cursor = AppController.getInstance().contentResolver.query(
            Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/campaign_table"),
            null,
            null,
            null,
            null)
        // This pass loads only the status, dates, title, campaignId and themeId, which is what the
        // purge rules and deleteCampaigns use. A null cursor leaves the list empty, so nothing is
        // deleted and the pick relies on the second query alone.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val campaign = Campaign()
                campaign.campaignId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))
                campaign.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")))
                campaign.finishDate = cursor.getString(cursor.getColumnIndexOrThrow("FINISH_DATE"))
                campaign.startDate = cursor.getString(cursor.getColumnIndexOrThrow("START_DATE"))
                campaign.themeId = cursor.getLong(cursor.getColumnIndexOrThrow("THEME_ID"))
                campaign.title = cursor.getString(cursor.getColumnIndexOrThrow("TITLE"))



                AppLog.d("[BL]  %d --> status: %d - " + campaign.isAvailableForCurrentDate, campaign.campaignId, campaign.status)

                if (campaign.isAvailableForCurrentDate) {
                    // When a campaign is available for the current date, every expired campaign is deleted
                    countAvailableCampaign++
                }

                campaignsList.add(campaign)

            }
            cursor.close()
        }

        if (countAvailableCampaign > 0) {
            for (campaign in campaignsList) {
                if (campaign.isExpired) {
                    AppLog.d("[BL] campaign is expired")
                    campaignsToBeRemoved.add(campaign)
                } else {
                    AppLog.d("[BL] campaign is not expired")
                }
            }

            deleteCampaigns(campaignsToBeRemoved)

        } else {

            // No campaign is live today. Expired campaigns with status 0 or 2 are deleted, and
            // expired ones with status 1 are gathered so that one of them can survive. Expired
            // campaigns with any other status, and all unexpired ones, are kept. Example: expired
            // A (status 0), expired B and C (status 1) and unexpired D: A is deleted, B and C are
            // sorted, the first stays and the other is deleted, and D stays.
            val campaignsClosedNotExpired = ArrayList<Campaign>();

            for (campaign in campaignsList) {
                if (campaign.isExpired && (
                                campaign.status == 2 ||
                                campaign.status == 0)
                ) {
                    campaignsToBeRemoved.add(campaign)
                } else if (campaign.isExpired && campaign.status == 1) {
                    campaignsClosedNotExpired.add(campaign);
                }
            }

            // The order comes from Campaign's own comparison, so which status-1 campaign survives
            // depends on it.
            campaignsClosedNotExpired.sort();
            var foundMostRecentCampaignExpired = false;

            // Keep the first one after sorting, remove the others
            for (campaign in campaignsClosedNotExpired) {
                if(foundMostRecentCampaignExpired) {
                    campaignsToBeRemoved.add(campaign);
                } else {
                    foundMostRecentCampaignExpired = true;
                }
            }

            // Delete the collected campaigns and all their related data
            deleteCampaigns(campaignsToBeRemoved)

        }


        // Fetch current visible campaign and send it to the receiver
        val campaignList = ArrayList<Campaign>()
        // The table is read a second time, after the deletions and with every display field, so
        // the chosen campaign is fully populated and cannot be one that was just removed.
        val campaignCursor = AppController.getInstance().contentResolver.query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/campaign_table"),
                null,
                null,
                null,
                null)
        if (campaignCursor != null) {
            while (campaignCursor.moveToNext()) {
                val campaign = Campaign()
                campaign.campaignId = campaignCursor.getLong(campaignCursor.getColumnIndexOrThrow(BaseColumns._ID))
                campaign.themeId = campaignCursor.getLong(campaignCursor.getColumnIndexOrThrow("THEME_ID"))
                campaign.setRewardValue(campaignCursor.getInt(campaignCursor.getColumnIndexOrThrow("REWARD_VALUE")))
                campaign.offerDescription = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("OFFER_DESCRIPTION"))
                campaign.offerCta = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("OFFER_CTA"))
                campaign.urlTrackingStart = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("URL_TRACKING_START"))
                campaign.urlTrackingFinish = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("URL_TRACKING_FINISH"))
                campaign.urlTrackingAction = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("URL_TRACKING_ACTION"))
                campaign.urlAction = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("URL_ACTION"))
                // PALETTE holds JSON mapped to Palette; Gson returns null when the column value is
                // null.
                campaign.palette = Gson().fromJson(campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("PALETTE")), Palette::class.java)
                campaign.startDate = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("START_DATE"))
                campaign.finishDate = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("FINISH_DATE"))
                campaign.setStatus(campaignCursor.getInt(campaignCursor.getColumnIndexOrThrow("STATUS")))
                campaign.shortDescription = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("SHORT_DES"))
                campaign.title = campaignCursor.getString(campaignCursor.getColumnIndexOrThrow("TITLE"))

                // Campaigns with status 2 are left out
                if (campaign.status != 2) {
                    campaignList.add(campaign)
                }
            }
            campaignCursor.close()
        }

        campaignList.sort()

        var currentCampaign: Campaign? = null
        // Both picks follow the sorted order: the first campaign available for the current date
        // wins, otherwise the first with status 1, otherwise currentCampaign stays null. Example:
        // sorted [X status 1 not available, Y status 0 available] gives Y; if Y were not available
        // it gives X.
        if (campaignList.size > 0) {
            // First campaign available for the current date
            currentCampaign = campaignList.firstOrNull { it.isAvailableForCurrentDate }

            // Otherwise the first one with status 1
            if (currentCampaign == null) {
                currentCampaign = campaignList.firstOrNull { it.status == 1 }
            }
        }

        // A null currentCampaign is still sent, so the receiver gets a reply in every case.
        val bundleMessage = Bundle()
        bundleMessage.putParcelable(
            "campaign",
            currentCampaign
        )
        sendResultMessage(8, bundleMessage)
    }

    /**
     * Deletes each campaign and its dependent rows through the content provider, one delete per
     * table; an empty list does nothing. Answer progression rows can only be found through answer
     * ids, so they must be removed before the answers sharing the campaign's themeId are deleted,
     * otherwise they could no longer be located.
     */
    private fun deleteCampaigns(campaigns: ArrayList<Campaign>) {
        for (campaign in campaigns) {

            // Remove child data: answers linked to the campaign theme and their progression
            val answerCursor = AppController.getInstance().contentResolver.query(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer_campaign_table"),
                    arrayOf(BaseColumns._ID),
                    String.format("%s = ?", "THEME_ID"),
                    arrayOf(campaign.themeId.toString()),
                    null);
            // Each answer id found for the theme drives one delete of the progression rows with
            // that ANSWER_ID.
            while (answerCursor!!.moveToNext()) {
                // For each line, remove its progression campaign
                AppController.getInstance().contentResolver.delete(
                        Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer_campaign_progression_table"),
                        String.format("%s = ?", "ANSWER_ID"),
                        arrayOf(answerCursor.getInt(answerCursor.getColumnIndexOrThrow(BaseColumns._ID)).toString()))
            }
            // From here, the answer and theme deletes match on the campaign's themeId, and the
            // progression, localization and campaign deletes match on campaignId.
            answerCursor.close()

            // Remove the answers linked to the campaign theme
            AppController.getInstance().contentResolver.delete(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer_campaign_table"),
                    String.format("%s = ?", "THEME_ID"),
                    arrayOf(campaign.themeId.toString()))

            // Delete theme linked
            AppController.getInstance().contentResolver.delete(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/theme_campaign_table"),
                    String.format("%s = ?", BaseColumns._ID),
                    arrayOf(campaign.themeId.toString()))

            // Delete campaigns progression
            AppController.getInstance().contentResolver.delete(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/campaign_progression_table"),
                String.format("%s = ?", "CAMPAIGN_ID"),
                    arrayOf(campaign.campaignId.toString()))

            // Delete loca table
            AppController.getInstance().contentResolver.delete(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/campaign_localization_table"),
                    String.format("%s = ?", EntityLocalizationDB.CAMPAIGN.entityIdColumn),
                    arrayOf(campaign.campaignId.toString()))

            // Delete campaigns
            AppController.getInstance().contentResolver.delete(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/campaign_table"),
                String.format("%s = ?", BaseColumns._ID),
                    arrayOf(campaign.campaignId.toString()))

            //DELETE START STATUS in SharedPrefs
            val editor = AppPrefs.editorApp!!
            // The key embeds the id, so campaign 42 gives "start_campaign_42"; commit() writes the
            // removal before returning, before the next campaign is handled.
            val statusKey = String.format("start_campaign_%d", campaign.campaignId)
            editor.remove(statusKey).commit()
        }
    }

    companion object {
        /**
         * Starts the service with the given receiver, possibly null, under the "receiverTag"
         * extra.
         */
        fun startMe(context: Context, serviceResultReceiver: ServicesResultReceiver?) {
            context.startService(Intent(context, FetchCampaignService::class.java).putExtra("receiverTag", serviceResultReceiver))
        }
    }
}
