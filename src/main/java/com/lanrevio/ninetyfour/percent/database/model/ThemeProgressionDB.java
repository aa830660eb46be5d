/*
 * Schema constants for THEME_PROGRESSION, which stores an integer PERCENT_FIND per theme and
 * localization pair.
 */
package com.lanrevio.ninetyfour.percent.database.model;

public class ThemeProgressionDB {

    public static final String TABLENAME = "THEME_PROGRESSION";
    public static final String ALIAS = "TP";

    public static final String THEME_ID_COLUMN = "THEME_ID";
    public static final String LOCALIZATION_ID_COLUMN = "LOCALIZATION_ID";
    public static final String PERCENT_FIND_COLUMN = "PERCENT_FIND";

    /**
     * The composite key gives one row per (THEME_ID, LOCALIZATION_ID), and a second row for the
     * same pair is rejected. THEME and LOCALIZATION are referenced by literal names.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' (" +
            "'" + THEME_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + LOCALIZATION_ID_COLUMN + "' INTEGER NOT NULL" +
            ", '" + PERCENT_FIND_COLUMN + "' INTEGER" +
            ", PRIMARY KEY (" + THEME_ID_COLUMN + ", " + LOCALIZATION_ID_COLUMN + ")" +
            " FOREIGN KEY (" + THEME_ID_COLUMN + ") REFERENCES THEME (_id)" +
            ", FOREIGN KEY (" + LOCALIZATION_ID_COLUMN + ") REFERENCES LOCALIZATION (_id)" +
            ")";
}
