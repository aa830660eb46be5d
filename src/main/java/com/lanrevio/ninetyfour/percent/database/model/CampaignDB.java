/*
 * Defines the CAMPAIGN table and writes campaigns into it through a content provider. insertList
 * turns each Campaign into a ContentValues row keyed by the column constants, then sends all rows
 * in one bulkInsert call and returns the provider's count. Every column except the key is NOT
 * NULL, so each getter must yield a value for its row to be accepted.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign;

import java.util.List;

public class CampaignDB implements ObjectDB<Campaign> {

    public static final String TABLENAME = "CAMPAIGN";
    public static final String ALIAS = "C";

    /**
     * insertList fills _id from getCampaignId, so stored rows keep the campaign's own id rather
     * than a generated rowid.
     */
    public static final String ID_COLUMN = BaseColumns._ID; /*"_id"*/
    public static final String REWARD_VALUE_COLUMN = "REWARD_VALUE";
    public static final String THEME_ID_COLUMN = "THEME_ID";
    /**
     * The dates are stored as TEXT, so any ordering or comparison in SQL works on strings, not on
     * date values.
     */
    public static final String START_DATE_COLUMN = "START_DATE";
    public static final String FINISH_DATE_COLUMN = "FINISH_DATE";
    public static final String OFFER_DESCRIPTION_COLUMN = "OFFER_DESCRIPTION";
    public static final String OFFER_CTA_COLUMN = "OFFER_CTA";
    public static final String URL_TRACKING_START_COLUMN = "URL_TRACKING_START";
    public static final String URL_TRACKING_FINISH_COLUMN = "URL_TRACKING_FINISH";
    public static final String URL_TRACKING_ACTION_COLUMN = "URL_TRACKING_ACTION";
    public static final String URL_ACTION_COLUMN = "URL_ACTION";
    /**
     * Holds the palette as the JSON string returned by getPaletteJsonString.
     */
    public static final String PALETTE_COLUMN = "PALETTE";
    public static final String SHORT_DESC_COLUMN = "SHORT_DES";

    /**
     * THEME_ID is required and must reference a THEME row when foreign keys are enforced. IF NOT
     * EXISTS leaves an existing table untouched.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' (" +
            "'" + ID_COLUMN + "' INTEGER PRIMARY KEY" +
            ", '" + REWARD_VALUE_COLUMN + "' INTEGER NOT NULL" +
            ", '" + THEME_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + START_DATE_COLUMN + "' TEXT NOT NULL" +
            ", '" + FINISH_DATE_COLUMN + "' TEXT NOT NULL" +
            ", '" + OFFER_DESCRIPTION_COLUMN + "' TEXT NOT NULL" +
            ", '" + OFFER_CTA_COLUMN + "' TEXT NOT NULL" +
            ", '" + URL_TRACKING_START_COLUMN + "' TEXT NOT NULL" +
            ", '" + URL_TRACKING_FINISH_COLUMN + "' TEXT NOT NULL" +
            ", '" + URL_TRACKING_ACTION_COLUMN + "' TEXT NOT NULL" +
            ", '" + URL_ACTION_COLUMN + "' TEXT NOT NULL" +
            ", '" + PALETTE_COLUMN + "' TEXT NOT NULL" +
            ", '" + SHORT_DESC_COLUMN + "' TEXT NOT NULL" +
            ", FOREIGN KEY (" + THEME_ID_COLUMN + ") REFERENCES THEME (_id)" +
            ")";

    @Override
    public int insertList(Context ctx, List<Campaign> list) {
        // The array is sized to the list, so each campaign fills one slot in iteration order. A
        // null list throws here, and an empty list yields an empty array for bulkInsert.
        ContentValues[] contentValues = new ContentValues[list.size()];

        int i = 0;
        for (Campaign campaign : list) {
            // A capacity of 13 matches the thirteen columns put below, one for every column of the
            // table.
            ContentValues contentValue = new ContentValues(13);
            contentValue.put(CampaignDB.ID_COLUMN, campaign.getCampaignId());
            contentValue.put(CampaignDB.THEME_ID_COLUMN, campaign.getThemeId());
            contentValue.put(CampaignDB.START_DATE_COLUMN, campaign.getStartDate());
            contentValue.put(CampaignDB.FINISH_DATE_COLUMN, campaign.getFinishDate());
            contentValue.put(CampaignDB.REWARD_VALUE_COLUMN, campaign.getRewardValue());
            contentValue.put(CampaignDB.OFFER_DESCRIPTION_COLUMN, campaign.getOfferDescription());
            contentValue.put(CampaignDB.OFFER_CTA_COLUMN, campaign.getOfferCta());
            contentValue.put(CampaignDB.URL_TRACKING_START_COLUMN, campaign.getUrlTrackingStart());
            contentValue.put(CampaignDB.URL_TRACKING_FINISH_COLUMN, campaign.getUrlTrackingFinish());
            contentValue.put(CampaignDB.URL_TRACKING_ACTION_COLUMN, campaign.getUrlTrackingAction());
            contentValue.put(CampaignDB.URL_ACTION_COLUMN, campaign.getUrlAction());
            contentValue.put(CampaignDB.PALETTE_COLUMN, campaign.getPaletteJsonString());
            contentValue.put(CampaignDB.SHORT_DESC_COLUMN, campaign.getShortDescription());
            // i counts up to list.size(). For three campaigns, slots 0, 1 and 2 are filled and i
            // ends at 3.
            contentValues[i++] = contentValue;
        }

        // Rows go to the URI formed from NFPercentContract.BASE_CONTENT_URI plus "/level". Which
        // table receives them, and the returned count, depend on the provider handling that path.
        return ctx.getContentResolver().bulkInsert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level"), contentValues);
    }
}
