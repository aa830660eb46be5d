/*
 * Schema constants for CAMPAIGN_PROGRESSION, which holds one nullable integer STATUS per campaign
 * and localization pair.
 */
package com.lanrevio.ninetyfour.percent.database.model;

public class CampaignProgressionDB {

    public static final String TABLENAME = "CAMPAIGN_PROGRESSION";
    public static final String ALIAS = "CP";

    public static final String CAMPAIGN_ID_COLUMN = "CAMPAIGN_ID";
    public static final String LOCALIZATION_ID_COLUMN = "LOCALIZATION_ID";
    public static final String STATUS_COLUMN = "STATUS";

    /**
     * The composite key allows one STATUS row per (CAMPAIGN_ID, LOCALIZATION_ID). CAMPAIGN_ID
     * references CampaignDB's table through its constants, so renames there carry over.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' (" +
            "'" + CAMPAIGN_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + LOCALIZATION_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + STATUS_COLUMN + "' INTEGER" +
            ", PRIMARY KEY (" + CAMPAIGN_ID_COLUMN + ", " + LOCALIZATION_ID_COLUMN + ")" +
            " FOREIGN KEY (" + CAMPAIGN_ID_COLUMN + ") REFERENCES " + CampaignDB.TABLENAME + " (" + CampaignDB.ID_COLUMN + ")" +
            ", FOREIGN KEY (" + LOCALIZATION_ID_COLUMN + ") REFERENCES LOCALIZATION (_id)" +
            ")";
}
