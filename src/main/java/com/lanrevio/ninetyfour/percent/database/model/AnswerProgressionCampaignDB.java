/*
 * Schema constants for ANSWER_PROGRESSION_CAMPAIGN, which holds FIND, joker and clue columns for
 * each answer and localization pair. Its answer key points at ANSWER_CAMPAIGN.
 */
package com.lanrevio.ninetyfour.percent.database.model;

public class AnswerProgressionCampaignDB {

    public static final String TABLENAME = "ANSWER_PROGRESSION_CAMPAIGN";
    public static final String ALIAS = "APC";

    public static final String ANSWER_ID_COLUMN = "ANSWER_ID";
    public static final String LOCALIZATION_ID_COLUMN = "LOCALIZATION_ID";
    public static final String FIND_COLUMN = "FIND";
    public static final String FIND_WITH_JOKER_COLUMN = "FIND_WITH_JOKER";
    public static final String USED_JOKER_COLUMN = "USED_JOKER";
    public static final String JSON_JOKER_COLUMN = "JSON_JOKER";
    public static final String USED_CLUE_COLUMN = "USED_CLUE";

    /**
     * The composite primary key allows one row per (ANSWER_ID, LOCALIZATION_ID) pair, and
     * inserting the same pair twice violates it. ANSWER_ID is built from AnswerCampaignDB's
     * constants, so renaming that table or its key carries over here. JSON_JOKER is the only TEXT
     * column.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' (" +
            "'" + ANSWER_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + LOCALIZATION_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + FIND_COLUMN + "' INTEGER" +
            ", '" + FIND_WITH_JOKER_COLUMN + "' INTEGER" +
            ", '" + USED_JOKER_COLUMN + "' INTEGER" +
            ", '" + JSON_JOKER_COLUMN + "' TEXT" +
            ", '" + USED_CLUE_COLUMN + "' INTEGER" +
            ", PRIMARY KEY (" + ANSWER_ID_COLUMN + ", " + LOCALIZATION_ID_COLUMN + ")" +
            " FOREIGN KEY (" + ANSWER_ID_COLUMN + ") REFERENCES " + AnswerCampaignDB.TABLENAME + " (" + AnswerCampaignDB.ID_COLUMN + ")" +
            ", FOREIGN KEY (" + LOCALIZATION_ID_COLUMN + ") REFERENCES LOCALIZATION (_id)" +
            ")";

}
