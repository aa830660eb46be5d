/*
 * Schema constants for LEVEL_PROGRESSION, which stores an integer BITMASK_STAR value per level and
 * localization pair.
 */
package com.lanrevio.ninetyfour.percent.database.model;

public class LevelProgressionDB {

    public static final String TABLENAME = "LEVEL_PROGRESSION";
    public static final String ALIAS = "LP";

    public static final String LEVEL_ID_COLUMN = "LEVEL_ID";
    public static final String LOCALIZATION_ID_COLUMN = "LOCALIZATION_ID";
    public static final String BITMASK_STAR_COLUMN = "BITMASK_STAR";

    /**
     * There is one row per (LEVEL_ID, LOCALIZATION_ID). LEVEL and LOCALIZATION are referenced by
     * literal names, so the tables defined elsewhere must keep those names and their _id keys.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' (" +
            "'" + LEVEL_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + LOCALIZATION_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + BITMASK_STAR_COLUMN + "' INTEGER" +
            ", PRIMARY KEY (" + LEVEL_ID_COLUMN + ", " + LOCALIZATION_ID_COLUMN + ")" +
            " FOREIGN KEY (" + LEVEL_ID_COLUMN + ") REFERENCES LEVEL (_id)" +
            ", FOREIGN KEY (" + LOCALIZATION_ID_COLUMN + ") REFERENCES LOCALIZATION (_id)" +
            ")";
}
