/*
 * Defines the CAMPAIGN_LOCALIZATION link table, which pairs campaign ids with localization ids,
 * and bulk-inserts such pairs through a content provider. insertList has the same signature as the
 * ObjectDB implementations, but this class does not implement that interface.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.db.CampaignLocalization;

import java.util.List;

public class CampaignLocalizationDB {

    public static final String TABLENAME = "CAMPAIGN_LOCALIZATION";
    public static final String ALIAS = "TL";

    public static final String CAMPAIGN_ID_COLUMN = "CAMPAIGN_ID";
    public static final String LOCALIZATION_ID_COLUMN = "LOCALIZATION_ID";
    /**
     * The composite primary key makes each (CAMPAIGN_ID, LOCALIZATION_ID) pair unique. CAMPAIGN_ID
     * is built from CampaignDB's constants, while LOCALIZATION is named literally. The empty
     * string adds nothing to the SQL.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' (" +
            "'" + CAMPAIGN_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + LOCALIZATION_ID_COLUMN + "' INTEGER NOT NULL" +
            ", PRIMARY KEY (" + CAMPAIGN_ID_COLUMN + ", " + LOCALIZATION_ID_COLUMN + ")" +
            "" +
            " FOREIGN KEY (" + CAMPAIGN_ID_COLUMN + ") REFERENCES " + CampaignDB.TABLENAME + " (" + CampaignDB.ID_COLUMN + ")" +
            ", FOREIGN KEY (" + LOCALIZATION_ID_COLUMN + ") REFERENCES LOCALIZATION (_id)" +
            ")";

    /**
     * Method to store a list of CampaignLocalization in database.
     *
     * @param ctx  Context
     * @param list List of campaign localization models
     * @return insertion count
     */
    public int insertList(Context ctx, List<CampaignLocalization> list) {
        // Each pair takes one slot. A null list throws here, and an empty list sends an empty
        // array.
        ContentValues[] contentValues = new ContentValues[list.size()];

        int i = 0;
        for (CampaignLocalization campaignLocalization : list) {
            // Capacity 2 matches the two columns each row carries.
            ContentValues contentValue = new ContentValues(2);
            contentValue.put(CAMPAIGN_ID_COLUMN, campaignLocalization.getIdCampaign());
            contentValue.put(LOCALIZATION_ID_COLUMN, campaignLocalization.getIdLocalization());
            contentValues[i++] = contentValue;
        }
        // Rows go to BASE_CONTENT_URI plus "/campaign_localization_table", and the count returned
        // is whatever bulkInsert on that provider reports.
        return ctx.getContentResolver().bulkInsert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_localization_table"), contentValues);
    }
}
