/*
 * Schema constants for ANSWER_PROGRESSION, with the same columns and key as
 * AnswerProgressionCampaignDB, except that ANSWER_ID references the ANSWER table.
 */
package com.lanrevio.ninetyfour.percent.database.model;

public class AnswerProgressionDB {

    public static final String TABLENAME = "ANSWER_PROGRESSION";
    public static final String ALIAS = "AP";

    public static final String ANSWER_ID_COLUMN = "ANSWER_ID";
    public static final String LOCALIZATION_ID_COLUMN = "LOCALIZATION_ID";
    public static final String FIND_COLUMN = "FIND";
    public static final String FIND_WITH_JOKER_COLUMN = "FIND_WITH_JOKER";
    public static final String USED_JOKER_COLUMN = "USED_JOKER";
    public static final String JSON_JOKER_COLUMN = "JSON_JOKER";
    public static final String USED_CLUE_COLUMN = "USED_CLUE";

    /**
     * Rows are unique per (ANSWER_ID, LOCALIZATION_ID). Unlike the campaign variant, ANSWER and
     * LOCALIZATION are written as literal names, so renaming those tables elsewhere leaves these
     * references unchanged.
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
            " FOREIGN KEY (" + ANSWER_ID_COLUMN + ") REFERENCES ANSWER (_id)" +
            ", FOREIGN KEY (" + LOCALIZATION_ID_COLUMN + ") REFERENCES LOCALIZATION (_id)" +
            ")";

}
