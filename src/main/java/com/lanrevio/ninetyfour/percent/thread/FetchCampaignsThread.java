/*
 * Background thread that prunes stored bonus-level campaigns, then picks one and posts it to the
 * handler under KEY_CAMPAIGN with thread_id 7. When the boolean tag "bcks" is set, it skips the
 * database and posts null. Otherwise a first read loads only the fields needed to judge expiry and
 * availability. Expired campaigns are then deleted, along with their answers, progressions, theme,
 * localizations and start preference, by deleteCampaigns. How many are deleted depends on whether
 * any campaign is available for the current date. A second read loads full rows for what is left,
 * leaves out status 2, sorts them, and picks the first one available now. If none is available
 * now, it picks the first with status 1.
 */
package com.lanrevio.ninetyfour.percent.thread;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.manager.TagsManager;
import com.lanrevio.ninetyfour.percent.model.Palette;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

import java.util.ArrayList;
import java.util.Collections;

public class FetchCampaignsThread extends SafeMemoryThread {

    /**
     * Bundle key for the chosen Campaign, or for null when no campaign is chosen.
     */
    public static final String KEY_CAMPAIGN = "campaign";

    public FetchCampaignsThread(Handler handler) {
        super(handler);
    }

    @Override
    public void run() {
        super.run();
        // Even on this short-circuit path a message with thread_id 7 is sent, so the handler gets
        // exactly one reply from every run.
        if(TagsManager.getBooleanTag("bcks")){
            Bundle data = new Bundle();
            data.putInt("thread_id", 7);
            data.putParcelable(KEY_CAMPAIGN, null);
            sendMessage(data);
        } else {
            // The first pass reads only id, status, dates and theme id, because it only decides
            // what to delete; full rows are read after deletion.
            Cursor cursor = AppController.getInstance().getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_table"), null, null, null, null);
            ArrayList<Campaign> campaigns = new ArrayList<>();
            // This counter decides which deletion rule is used below: any campaign live now allows
            // every expired campaign to go.
            int countCurrentAvailableCampaign = 0;
            while(cursor.moveToNext()){
                Campaign campaign = new Campaign();
                campaign.setCampaignId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                campaign.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")));
                campaign.setFinishDate(cursor.getString(cursor.getColumnIndexOrThrow("FINISH_DATE")));
                campaign.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("START_DATE")));
                campaign.setThemeId(cursor.getLong(cursor.getColumnIndexOrThrow("THEME_ID")));
                AppLog.d("[BL]  %d --> status: %d - " + campaign.isAvailableForCurrentDate(), campaign.getCampaignId(), campaign.getStatus());

                if(campaign.isAvailableForCurrentDate())
                    countCurrentAvailableCampaign++;

                campaigns.add(campaign);
            }
            cursor.close();
            ArrayList<Campaign> campaignsToDelete = new ArrayList<>();
            // With at least one campaign available now, every expired campaign is deleted whatever
            // its status.
            if(countCurrentAvailableCampaign>0){
                for(Campaign c : campaigns){
                    if(c.isExpired()){
                        AppLog.d("[BL] campaign is expired");
                        campaignsToDelete.add(c);
                    } else {
                        AppLog.d("[BL] campaign is not expired");
                    }
                }
                deleteCampaigns(campaignsToDelete);
            } else {
                // With nothing available now, expired status 0 and status 2 campaigns are deleted
                // outright, and expired status 1 campaigns are held here so that one of them can
                // survive.
                ArrayList<Campaign> campaignsToSortBeforeDelete = new ArrayList<>();
                for(Campaign c : campaigns){
                    if(c.isExpired() && c.getStatus() == 2){
                        campaignsToDelete.add(c);
                    } else if(c.isExpired() && c.getStatus() == 0){
                        campaignsToDelete.add(c);
                    } else if(c.isExpired() && c.getStatus() == 1){
                        campaignsToSortBeforeDelete.add(c);
                    }
                }
                // Keep the first expired status-1 campaign after sorting, delete the others
                Collections.sort(campaignsToSortBeforeDelete);
                // The flag turns on at the first element, so an empty or one-element list adds
                // nothing. For example, sorted expired status 1 campaigns A, B, C keep A and
                // delete B and C.
                boolean firstIsPassed = false;
                for(Campaign c : campaignsToSortBeforeDelete){
                    if(firstIsPassed)
                        campaignsToDelete.add(c);
                    else
                        firstIsPassed=true;
                }

                deleteCampaigns(campaignsToDelete);
            }

            // The table is queried again so the list no longer holds rows removed by
            // deleteCampaigns; this pass reads every column the chosen Campaign needs.
            cursor = AppController.getInstance().getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_table"), null, null, null, null);
            campaigns = new ArrayList<>();
            while(cursor.moveToNext()){
                Campaign campaign = new Campaign();
                campaign.setCampaignId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                campaign.setThemeId(cursor.getLong(cursor.getColumnIndexOrThrow("THEME_ID")));
                campaign.setRewardValue(cursor.getInt(cursor.getColumnIndexOrThrow("REWARD_VALUE")));
                campaign.setOfferDescription(cursor.getString(cursor.getColumnIndexOrThrow("OFFER_DESCRIPTION")));
                campaign.setOfferCta(cursor.getString(cursor.getColumnIndexOrThrow("OFFER_CTA")));
                campaign.setUrlTrackingStart(cursor.getString(cursor.getColumnIndexOrThrow("URL_TRACKING_START")));
                campaign.setUrlTrackingFinish(cursor.getString(cursor.getColumnIndexOrThrow("URL_TRACKING_FINISH")));
                campaign.setUrlTrackingAction(cursor.getString(cursor.getColumnIndexOrThrow("URL_TRACKING_ACTION")));
                campaign.setUrlAction(cursor.getString(cursor.getColumnIndexOrThrow("URL_ACTION")));
                Gson gson  = new Gson();
                // The PALETTE column holds JSON that Gson maps onto a Palette object.
                campaign.setPalette(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("PALETTE")), Palette.class));
                campaign.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("START_DATE")));
                campaign.setFinishDate(cursor.getString(cursor.getColumnIndexOrThrow("FINISH_DATE")));
                campaign.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")));
                campaign.setShortDescription(cursor.getString(cursor.getColumnIndexOrThrow("SHORT_DES")));
                // Status 2 campaigns are never candidates, even when they are not expired.
                if (campaign.getStatus() != 2)
                    campaigns.add(campaign);
            }
            cursor.close();
            // Sorting uses Campaign's own ordering, so "first" in both selection loops below means
            // first in that order.
            Collections.sort(campaigns);

            if (campaigns.size() > 0){
                Campaign campaignSelected = null;
                for(Campaign c : campaigns) {
                    // Preference one: the first sorted campaign that is available for the current
                    // date.
                    if (c.isAvailableForCurrentDate()) {
                        campaignSelected = c;
                        break;
                    }
                }

                // Preference two, used only when nothing is live now: the first sorted campaign
                // with status 1. If there is none, campaignSelected stays null.
                if(campaignSelected == null){
                    for(Campaign c : campaigns) {
                        if (c.getStatus() == 1) {
                            campaignSelected = c;
                            break;
                        }
                    }
                }

                Bundle data = new Bundle();
                data.putInt("thread_id", 7);
                // campaignSelected may still be null here; the handler gets null in that case,
                // just as on the empty and tag paths.
                data.putParcelable(KEY_CAMPAIGN, campaignSelected);
                sendMessage(data);
            } else {
                Bundle data = new Bundle();
                data.putInt("thread_id", 7);
                data.putParcelable(KEY_CAMPAIGN, null);
                sendMessage(data);
            }
        }
    }

    /**
     * Deletes each campaign with its dependent rows, children before parents: answer progressions,
     * answers by theme id, the theme, campaign progression, localizations, the campaign row, and
     * finally the preference. An empty list does nothing.
     */
    private void deleteCampaigns(ArrayList<Campaign> campaigns){
        for(Campaign c : campaigns){
            Cursor answerCursor = AppController.getInstance().getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_table"), new String[]{"_id"}, String.format("%s = ?", "THEME_ID"), new String[]{String.valueOf(c.getThemeId())}, null);
            while(answerCursor.moveToNext()) {
                AppController.getInstance().getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_progression_table"), String.format("%s = ?", "ANSWER_ID"), new String[]{String.valueOf(answerCursor.getInt(answerCursor.getColumnIndexOrThrow("_id")))});
            }
            answerCursor.close();
            AppController.getInstance().getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_table"), String.format("%s = ?", "THEME_ID"), new String[]{String.valueOf(c.getThemeId())});
            // The theme row is matched by its _id, which equals the campaign's THEME_ID.
            AppController.getInstance().getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_campaign_table"), String.format("%s = ?", "_id"), new String[]{String.valueOf(c.getThemeId())});
            AppController.getInstance().getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_progression_table"), String.format("%s = ?", "CAMPAIGN_ID"), new String[]{String.valueOf(c.getCampaignId())});
            AppController.getInstance().getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_localization_table"), String.format("%s = ?", "CAMPAIGN_ID"), new String[]{String.valueOf(c.getCampaignId())});
            AppController.getInstance().getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_table"), String.format("%s = ?", "_id"), new String[]{String.valueOf(c.getCampaignId())});
            // For campaign id 12 the key removed is "start_campaign_12". commit() writes it
            // synchronously on this background thread.
            AppPrefs.getEditorApp().remove(String.format("start_campaign_%d", c.getCampaignId())).commit();
        }
    }

}
