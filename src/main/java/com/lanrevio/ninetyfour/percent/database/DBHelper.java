package com.lanrevio.ninetyfour.percent.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB;
import com.lanrevio.ninetyfour.percent.database.model.TutorialLevelStateDB;
import com.lanrevio.ninetyfour.percent.main.background.tasks.ThemeLevelsRestoreTask;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

/**
 * Owns nfpDatabase.db. A version change rebuilds the content tables from mAllSqlCreateTable and
 * keeps the progression tables and their rows.
 */
public class DBHelper extends SQLiteOpenHelper {

    // Manage user data
    private static final String DATABASE_NAME = "nfpDatabase.db";

    /**
     * Raising this makes onUpgrade run on existing installs. That drops and rebuilds every table
     * in mDropTablenameOnUpgrade and runs the version-gated steps for the old version.
     */
    private static final int DATABASE_VERSION = 104;

    private String[] mDropThemeLevelTablenames;

    /**
     * Kept in step with mAllSqlCreateTable, one name for each table recreated on every upgrade.
     */
    private String[] mDropTablenameOnUpgrade;

    /**
     * Run in full by both onCreate and onUpgrade. The IF NOT EXISTS clause decides which tables
     * survive the second run.
     */
    private String[] mAllSqlCreateTable;

    private SharedPreferences mAppsPrefs;

    /**
     * Basic constructor
     */
    public DBHelper(Context context) {
        // Opening is lazy. onCreate or onUpgrade runs on the first getReadableDatabase or
        // getWritableDatabase call, not in this constructor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Runs in this order against one database. THEME refers to THEME_LEVEL and TUTORIAL_LEVEL
        // before they are created, which SQLite accepts because foreign key targets are not
        // checked at CREATE TABLE time. onUpgrade runs these again on a database that still holds
        // the kept tables, so each statement either uses IF NOT EXISTS or names a table in a drop
        // list.
        mAllSqlCreateTable = new String[] {
                /*------------------------------------------------------
                 * Data about country, language, sub language (US ENGLISH/ UK ENGLISH)
				 * ---------------------------------------------------- */
                "CREATE TABLE 'LOCALIZATION' ('_id' INTEGER PRIMARY KEY, 'ID_BASE' INTEGER, 'ISO' TEXT, 'LANGUAGE' TEXT,'REGION' TEXT, 'POSITION' INTEGER, FOREIGN KEY (ID_BASE) REFERENCES LOCALIZATION (_id))",

                /*------------------------------------------------------
                 * Data about level (linked to theme and theme level)
				 * ---------------------------------------------------- */
                "CREATE TABLE 'LEVEL' ('_id' INTEGER PRIMARY KEY, 'NUM_LEVEL' INTEGER)",

                /*------------------------------------------------------
                 * Data about theme and related theme level
				 * ---------------------------------------------------- */
                "CREATE TABLE 'THEME' ('_id' INTEGER PRIMARY KEY, 'TYPE' INTEGER NOT NULL, 'TEXT' TEXT, 'COPYRIGHT' TEXT, 'LEVEL_ID' INTEGER, 'THEME_LEVEL_ID' INTEGER, 'TUTORIAL_LEVEL_ID' INTEGER, 'REWARD_COLUMN' INTEGER, FOREIGN KEY (LEVEL_ID) REFERENCES LEVEL (_id), FOREIGN KEY (THEME_LEVEL_ID) REFERENCES THEME_LEVEL (_id), FOREIGN KEY (TUTORIAL_LEVEL_ID) REFERENCES TUTORIAL_LEVEL (_id))",

                /*------------------------------------------------------
                 * Data about palette for theme level
				 * ---------------------------------------------------- */
                "CREATE TABLE 'PALETTE' ('_id' INTEGER PRIMARY KEY, 'BACKGROUND' TEXT, 'SMALL_CELL' TEXT,'MEDIUM_CELL' TEXT, 'LARGE_CELL' TEXT, 'XLARGE_CELL' TEXT)",

                /*------------------------------------------------------
                 * Data about palette position (need to improve this
                 * model
				 * ---------------------------------------------------- */
                "CREATE TABLE 'PALETTE_POSITION' ('PALETTE_ID' INTEGER NOT NULL, 'POSITION' INTEGER, PRIMARY KEY (PALETTE_ID, POSITION) FOREIGN KEY (PALETTE_ID) REFERENCES PALETTE (_id))",

                /*------------------------------------------------------
                 * Data about answer and related theme
				 * ---------------------------------------------------- */
                "CREATE TABLE 'ANSWER' ('_id' INTEGER PRIMARY KEY, 'ANSWER_STR' TEXT, 'PERCENT' INTEGER,'ANSWER_ID' INTEGER, 'THEME_ID' INTEGER NOT NULL, 'DISPLAYABLE' INTEGER, 'CLUE' TEXT, FOREIGN KEY (ANSWER_ID) REFERENCES ANSWER (_id), FOREIGN KEY (THEME_ID) REFERENCES THEME (_id))",

                /*------------------------------------------------------
                 * Data about localize theme tex and theme copyright
				 * ---------------------------------------------------- */
                EntityLocalizationDB.THEME.getSqlCreateTableRequest(),

                /*------------------------------------------------------
                 * Data related to answer progression by theme and by
                 * localization
				 * ---------------------------------------------------- */
                "CREATE TABLE IF NOT EXISTS 'ANSWER_PROGRESSION' ('ANSWER_ID' INTEGER NOT NULL, 'LOCALIZATION_ID' INTEGER NOT NULL, 'FIND' INTEGER, 'FIND_WITH_JOKER' INTEGER, 'USED_JOKER' INTEGER, 'JSON_JOKER' TEXT, 'USED_CLUE' INTEGER, PRIMARY KEY (ANSWER_ID, LOCALIZATION_ID) FOREIGN KEY (ANSWER_ID) REFERENCES ANSWER (_id), FOREIGN KEY (LOCALIZATION_ID) REFERENCES LOCALIZATION (_id))",

                /*------------------------------------------------------
                 * Data about theme progression by localization
				 * ---------------------------------------------------- */
                "CREATE TABLE IF NOT EXISTS 'THEME_PROGRESSION' ('THEME_ID' INTEGER NOT NULL, 'LOCALIZATION_ID' INTEGER NOT NULL, 'PERCENT_FIND' INTEGER, 'HELP_DISPLAYED' INTEGER, PRIMARY KEY (THEME_ID, LOCALIZATION_ID) FOREIGN KEY (THEME_ID) REFERENCES THEME (_id), FOREIGN KEY (LOCALIZATION_ID) REFERENCES LOCALIZATION (_id))",


                /*------------------------------------------------------
                 * Data about level progression by localization
				 * ---------------------------------------------------- */
                "CREATE TABLE IF NOT EXISTS 'LEVEL_PROGRESSION' ('LEVEL_ID' INTEGER NOT NULL, 'LOCALIZATION_ID' INTEGER NOT NULL, 'BITMASK_STAR' INTEGER, PRIMARY KEY (LEVEL_ID, LOCALIZATION_ID) FOREIGN KEY (LEVEL_ID) REFERENCES LEVEL (_id), FOREIGN KEY (LOCALIZATION_ID) REFERENCES LOCALIZATION (_id))",

				/*------------------------------------------------------
                 * Data about campaign and related theme
				 * ---------------------------------------------------- */
                "CREATE TABLE 'CAMPAIGN' ('_id' INTEGER PRIMARY KEY, 'REWARD_VALUE' INTEGER NOT NULL, 'THEME_ID' INTEGER NOT NULL, 'START_DATE' TEXT NOT NULL, 'FINISH_DATE' TEXT NOT NULL, 'OFFER_DESCRIPTION' TEXT NOT NULL, 'OFFER_CTA' TEXT NOT NULL, 'URL_TRACKING_START' TEXT NOT NULL, 'URL_TRACKING_FINISH' TEXT NOT NULL, 'URL_TRACKING_ACTION' TEXT NOT NULL, 'URL_ACTION' TEXT NOT NULL, 'PALETTE' TEXT NOT NULL, 'SHORT_DES' TEXT NOT NULL, 'TITLE' TEXT NOT NULL, FOREIGN KEY (THEME_ID) REFERENCES THEME (_id))",

                /*------------------------------------------------------
                 * Data about campaign theme
				 * ---------------------------------------------------- */
                "CREATE TABLE 'THEME_CAMPAIGN' ('_id' INTEGER PRIMARY KEY, 'TYPE' INTEGER NOT NULL, 'TEXT' TEXT, 'COPYRIGHT' TEXT, 'CAMPAIGN_ID' INTEGER NOT NULL, FOREIGN KEY (CAMPAIGN_ID) REFERENCES CAMPAIGN (_id))",

                /*------------------------------------------------------
                 * Data about answer and related theme
				 * ---------------------------------------------------- */
                "CREATE TABLE 'ANSWER_CAMPAIGN' ('_id' INTEGER PRIMARY KEY, 'ANSWER_STR' TEXT, 'PERCENT' INTEGER,'ANSWER_ID' INTEGER, 'THEME_ID' INTEGER NOT NULL, 'DISPLAYABLE' INTEGER, 'CLUE' TEXT, FOREIGN KEY (ANSWER_ID) REFERENCES ANSWER_CAMPAIGN (_id), FOREIGN KEY (THEME_ID) REFERENCES THEME (_id))",

                /*------------------------------------------------------
                 * Data related to answer progression by theme and by
                 * localization
				 * ---------------------------------------------------- */
                "CREATE TABLE 'ANSWER_PROGRESSION_CAMPAIGN' ('ANSWER_ID' INTEGER NOT NULL, 'LOCALIZATION_ID' INTEGER NOT NULL, 'FIND' INTEGER, 'FIND_WITH_JOKER' INTEGER, 'USED_JOKER' INTEGER, 'JSON_JOKER' TEXT, 'USED_CLUE' INTEGER, PRIMARY KEY (ANSWER_ID, LOCALIZATION_ID) FOREIGN KEY (ANSWER_ID) REFERENCES ANSWER_CAMPAIGN (_id), FOREIGN KEY (LOCALIZATION_ID) REFERENCES LOCALIZATION (_id))",

                /*------------------------------------------------------
                 * Data about campaign progression by localization
				 * ---------------------------------------------------- */
                "CREATE TABLE 'CAMPAIGN_PROGRESSION' ('CAMPAIGN_ID' INTEGER NOT NULL, 'LOCALIZATION_ID' INTEGER NOT NULL, 'STATUS' INTEGER, PRIMARY KEY (CAMPAIGN_ID, LOCALIZATION_ID) FOREIGN KEY (CAMPAIGN_ID) REFERENCES CAMPAIGN (_id), FOREIGN KEY (LOCALIZATION_ID) REFERENCES LOCALIZATION (_id))",

                /*------------------------------------------------------
                 * Data about localization theme campaign text and theme
                 * campaign copy right
				 * ---------------------------------------------------- */
                EntityLocalizationDB.CAMPAIGN.getSqlCreateTableRequest(),

                 /*------------------------------------------------------
                * Data related to theme level table (linked to theme type, answer)
				* ---------------------------------------------------- */
                "CREATE TABLE IF NOT EXISTS 'THEME_LEVEL' ('_id' INTEGER PRIMARY KEY, 'START_DATE' TEXT NOT NULL, 'FINISH_DATE' TEXT NOT NULL, 'PALETTE' TEXT NOT NULL, 'TITLE' TEXT NOT NULL); ",

                 /*------------------------------------------------------
                * Data related to theme level progression by localization
				* ---------------------------------------------------- */
                "CREATE TABLE IF NOT EXISTS 'THEME_LEVEL_PROGRESSION' ('THEME_LEVEL_ID' INTEGER NOT NULL, 'LOCALIZATION_ID' INTEGER NOT NULL, 'BITMASK_STAR' INTEGER, PRIMARY KEY (THEME_LEVEL_ID, LOCALIZATION_ID) FOREIGN KEY (THEME_LEVEL_ID) REFERENCES THEME_LEVEL (_id), FOREIGN KEY (LOCALIZATION_ID) REFERENCES LOCALIZATION (_id))",

                /*------------------------------------------------------
                 * Data about localization theme level text and theme
                 * theme level copyright
				 * ---------------------------------------------------- */
                EntityLocalizationDB.THEME_LEVEL.getSqlCreateTableRequest(),

                /*------------------------------------------------------
                * Data about theme level state (started, finished, available)
				* ---------------------------------------------------- */
                "CREATE TABLE IF NOT EXISTS 'THEME_LEVEL_STATE' ('_id' INTEGER NOT NULL, 'TITLE' TEXT, 'STARTED' INTEGER DEFAULT 0, 'FINISHED' INTEGER DEFAULT 0, 'AVAILABLE' INTEGER DEFAULT 0, PRIMARY KEY (_id)) ",

                 /*------------------------------------------------------
                * Data related to tutorial level table (linked to theme type, answer)
				* ---------------------------------------------------- */
                "CREATE TABLE 'TUTORIAL_LEVEL' ('_id' INTEGER PRIMARY KEY, 'TITLE' TEXT NOT NULL); ",

                /*------------------------------------------------------
                * Data related to tutorial level progression by localization
				* ---------------------------------------------------- */
                "CREATE TABLE IF NOT EXISTS 'TUTORIAL_LEVEL_PROGRESSION' ('TUTORIAL_LEVEL_ID' INTEGER NOT NULL, 'LOCALIZATION_ID' INTEGER NOT NULL, 'BITMASK_STAR' INTEGER, PRIMARY KEY (TUTORIAL_LEVEL_ID, LOCALIZATION_ID) FOREIGN KEY (TUTORIAL_LEVEL_ID) REFERENCES TUTORIAL_LEVEL (_id), FOREIGN KEY (LOCALIZATION_ID) REFERENCES LOCALIZATION (_id))",

                 /*------------------------------------------------------
                * Data about localization themelevel text and theme level copyright
				* ---------------------------------------------------- */
                EntityLocalizationDB.TUTORIAL_LEVEL.getSqlCreateTableRequest(),

                TutorialLevelStateDB.SQL_CREATE_TABLE
        };

        // Dropped only when upgrading from below 101. THEME_LEVEL and THEME_LEVEL_PROGRESSION are
        // created with IF NOT EXISTS, so on later upgrades they are left as they are.
        mDropThemeLevelTablenames = new String[] {
                "THEME_LEVEL",
                "THEME_LEVEL_PROGRESSION",
                EntityLocalizationDB.THEME_LEVEL.getLocalizationTableName(),
        };

        // Dropped on every upgrade. Every table whose create statement lacks IF NOT EXISTS must be
        // listed here or in mDropThemeLevelTablenames. Removing one would make createAllTables
        // fail during upgrade. A name that is absent from the database is ignored.
        mDropTablenameOnUpgrade = new String[] {
                /*------------------------------------------------------
                * Data about country, language, sub language (US ENGLISH/ UK ENGLISH)
				* ---------------------------------------------------- */
                "LOCALIZATION",

                /*------------------------------------------------------
                 * Data about level (linked to theme and theme level)
				 * ---------------------------------------------------- */
                "LEVEL",

                /*------------------------------------------------------
                 * Data about theme and related theme level
				 * ---------------------------------------------------- */
                "THEME",

                /*------------------------------------------------------
                 * Data about palette for theme level
				 * ---------------------------------------------------- */
                "PALETTE",

                /*------------------------------------------------------
                 * Data about palette position (need to improve this
                 * model
				 * ---------------------------------------------------- */
                "PALETTE_POSITION",

                /*------------------------------------------------------
                 * Data about answer and related theme
				 * ---------------------------------------------------- */
                "ANSWER",

                /*------------------------------------------------------
                 * Data about localize theme tex and theme copyright
				 * ---------------------------------------------------- */
                EntityLocalizationDB.THEME.getLocalizationTableName(),

                /*------------------------------------------------------
                 * Data about campaign and related theme
				 * ---------------------------------------------------- */
                "CAMPAIGN",

                /*------------------------------------------------------
                 * Data about campaign theme
				 * ---------------------------------------------------- */
                "THEME_CAMPAIGN",

                /*------------------------------------------------------
                 * Data about answer and related theme
				 * ---------------------------------------------------- */
                "ANSWER_CAMPAIGN",

                /*------------------------------------------------------
                 * Data related to answer progression by theme and by
                 * localization
				 * ---------------------------------------------------- */
                "ANSWER_PROGRESSION_CAMPAIGN",

                /*------------------------------------------------------
                 * Data about campaign progression by localization
				 * ---------------------------------------------------- */
                "CAMPAIGN_PROGRESSION",

                /*------------------------------------------------------
                 * Data about localization theme campaign text and theme
                 * campaign copy right
				 * ---------------------------------------------------- */
                EntityLocalizationDB.CAMPAIGN.getLocalizationTableName(),

                 /*------------------------------------------------------
                * Data related to tutorial level table (linked to theme type, answer)
				* ---------------------------------------------------- */
                "TUTORIAL_LEVEL",

                /*------------------------------------------------------
                * Data related to tutorial level progression by localization
				* ---------------------------------------------------- */
                "TUTORIAL_LEVEL_PROGRESSION",

                /*------------------------------------------------------
                * Data about localization theme_level text and theme level copyright
				* ---------------------------------------------------- */
                EntityLocalizationDB.TUTORIAL_LEVEL.getLocalizationTableName()
        };

        // A private preferences file. Any code that reads the tutorial flag has to open the same
        // name.
        mAppsPrefs = context.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLog.d("Create database");
        createAllTables(db);
        // Runs only when the database file is first created, never on upgrade.
        SettingsManager.setVcodeInstall();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.d("Upgrade database version " + oldVersion + " to " + newVersion);

        // The branches are exclusive. Below 101 the theme save is skipped, at 101 and 102 the
        // theme-level drop is skipped, and at 103 and above neither runs.
        if (oldVersion < 101) {
            // This is the only path that drops the theme-level tables, so it is the only one where
            // createAllTables rebuilds them empty. From version 101 on, they keep their rows.
            dropDataTablesOnUpgrade(db, mDropThemeLevelTablenames);
        } else if (oldVersion < 103) {
            // Runs only for versions 101 and 102. It also runs before the drop below, so the task
            // gets the database while THEME and the other content tables still hold their rows.
            // Moving it after the drop would lose those rows.
            ThemeLevelsRestoreTask.INSTANCE
                    .saveThemes(db);
        }

        // Content tables are dropped on every upgrade, whatever the old version, and the next call
        // rebuilds them empty. ANSWER_PROGRESSION, THEME_PROGRESSION, LEVEL_PROGRESSION and
        // THEME_LEVEL_STATE are not in this list, so player progress survives an upgrade.
        dropDataTablesOnUpgrade(db, mDropTablenameOnUpgrade);

        // Must follow the drop. A table created here without IF NOT EXISTS has to be in a drop
        // list, or this call throws because the table still exists. Kept tables are skipped here
        // and keep their old columns, so columns added to them later are added by the ALTER
        // statements below.
        createAllTables(db);

        // Only onUpgrade calls this, never onCreate. The flag is set only for players who already
        // had a database, and a fresh install never reaches this call.
        setPrefForOldPlayer();

        // databases from version 50 or older lack the used clue column
        if (oldVersion <= 50) {
            // Add data column
            db.execSQL("ALTER TABLE ANSWER_PROGRESSION ADD COLUMN USED_CLUE INTEGER");
        }

        // databases from version 65 or older lack the help displayed column
        if (oldVersion <= 65) {
            // Add data column
            db.execSQL("ALTER TABLE THEME_PROGRESSION ADD COLUMN HELP_DISPLAYED INTEGER");
        }

        // clean no more used table
        db.execSQL("DROP TABLE IF EXISTS FRIEND_FB");

    }

    /**
     * <p>
     * Generate all tables
     * </p>
     *
     * @param db The database
     */
    private void createAllTables(SQLiteDatabase db) {
        // execSQL runs one statement per call, so each entry must hold a single statement.
        // SQLiteOpenHelper runs onCreate and onUpgrade in a transaction. A throw here rolls back
        // every table change and leaves the stored version unchanged, so the same step is tried
        // again on the next open.
        for (String sqlStatement : mAllSqlCreateTable) {
            db.execSQL(sqlStatement);
        }
    }

    /**
     * <p>
     * If we need on app update drop all perso data
     * </p>
     *
     * @param db            The database
     * @param tablenameList The table name we want to drop on upgrade
     */
    private void dropDataTablesOnUpgrade(SQLiteDatabase db, String[] tablenameList) {
        // IF EXISTS turns each drop into a no-op when the table is absent, such as on a database
        // older than that table. Names are concatenated unquoted, so they must be plain
        // identifiers.
        for (String tablename : tablenameList) {
            db.execSQL("DROP TABLE IF EXISTS " + tablename);
        }
    }

    /**
     * <p>
     * Marks the image game tutorial as already displayed for players
     * upgrading from an older database version
     * </p>
     */
    private void setPrefForOldPlayer() {
        if (mAppsPrefs != null) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            mAppsPrefs.edit().putBoolean("tuto_image_game_displayed", true).apply();
        }
    }

}
