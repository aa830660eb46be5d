/*
 * Schema constants for THEME_CAMPAIGN, which holds themes tied to a campaign, plus an
 * ObjectDB<Theme> implementation whose insert writes nothing.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.Context;
import android.provider.BaseColumns;

import com.lanrevio.ninetyfour.percent.model.Theme;

import java.util.List;

public class ThemeCampaignDB implements ObjectDB<Theme> {

    public static final String TABLENAME = "THEME_CAMPAIGN";
    public static final String ALIAS = "TC";

    public static final String ID_COLUMN = BaseColumns._ID; /*"_id"*/
    public static final String TYPE_COLUMN = "TYPE";
    public static final String TEXT_COLUMN = "TEXT";
    public static final String COPYRIGHT_COLUMN = "COPYRIGHT";
    public static final String CAMPAIGN_ID_COLUMN = "CAMPAIGN_ID";

    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' (" +
            "'" + ID_COLUMN + "' INTEGER PRIMARY KEY" +
            ", '" + TYPE_COLUMN + "' INTEGER NOT NULL" +
            ", '" + TEXT_COLUMN + "' TEXT" +
            ", '" + COPYRIGHT_COLUMN + "' TEXT" +
            ", '" + CAMPAIGN_ID_COLUMN + "' INTEGER NOT NULL" +
            ", FOREIGN KEY (" + CAMPAIGN_ID_COLUMN + ") REFERENCES " + CampaignDB.TABLENAME + " (" + CampaignDB.ID_COLUMN + ")" +
            ")";

    /**
     * Returns 0 without reading ctx or list.
     */
    @Override
    public int insertList(Context ctx, List<Theme> list) {
        return 0;
    }
}
