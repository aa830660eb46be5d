/*
 * Schema constants for the ANSWER_CAMPAIGN table, plus an ObjectDB<Answer> implementation whose
 * insert writes nothing.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.Context;
import android.provider.BaseColumns;

import com.lanrevio.ninetyfour.percent.model.Answer;

import java.util.List;

public class AnswerCampaignDB implements ObjectDB<Answer> {

    public static final String TABLENAME = "ANSWER_CAMPAIGN";
    public static final String ALIAS = "AC";

    /**
     * Using BaseColumns._ID names the key "_id", and declaring it INTEGER PRIMARY KEY makes it
     * SQLite's rowid alias.
     */
    public static final String ID_COLUMN = BaseColumns._ID; /*"_id"*/
    public static final String ANSWER_STR_COLUMN = "ANSWER_STR";
    public static final String PERCENT_COLUMN = "PERCENT";
    public static final String ANSWER_ID_COLUMN = "ANSWER_ID";
    public static final String THEME_ID_COLUMN = "THEME_ID";
    public static final String DISPLAYABLE_COLUMN = "DISPLAYABLE";
    public static final String CLUE_COLUMN = "CLUE";

    /**
     * IF NOT EXISTS makes the statement do nothing when the table already exists, so column
     * changes here do not reach an existing table. ANSWER_ID references this same table's _id,
     * letting one answer row point at another. It has no NOT NULL, so rows without that link are
     * allowed, while THEME_ID must be present and reference a THEME row.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' (" +
            "'" + ID_COLUMN + "' INTEGER PRIMARY KEY" +
            ", '" + ANSWER_STR_COLUMN + "' TEXT" +
            ", '" + PERCENT_COLUMN + "' INTEGER" +
            ",'" + ANSWER_ID_COLUMN + "' INTEGER" +
            ", '" + THEME_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + DISPLAYABLE_COLUMN + "' INTEGER" +
            ", '" + CLUE_COLUMN + "' TEXT" +
            ", FOREIGN KEY (ANSWER_ID) REFERENCES " + AnswerCampaignDB.TABLENAME + " (" + AnswerCampaignDB.ID_COLUMN + ")" +
            ", FOREIGN KEY (THEME_ID) REFERENCES THEME (_id)" +
            ")";

    /**
     * Neither argument is read, and 0 is returned for any list.
     */
    @Override
    public int insertList(Context ctx, List<Answer> list) {
        return 0;
    }
}
