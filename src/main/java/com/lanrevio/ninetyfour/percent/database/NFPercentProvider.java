/*
 * Exposes the app's local SQLite database to the rest of the program as an Android content
 * provider under the authority com.lanrevio.ninetyfour.percent.app. A static UriMatcher turns each
 * request URI into an integer code. Every public operation switches on that code to pick a table,
 * a join template from NFPercentContract, or a compiled INSERT statement, then runs it on the
 * writable database from the DBHelper built in onCreate. Several reads fill the join templates
 * with the selected localization id or the one held by LanguageRedirectionHelper, so their results
 * depend on that external state at call time. delete and update call notifyChange on the URI after
 * they run; insert and bulkInsert make no such call.
 */
package com.lanrevio.ninetyfour.percent.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB;
import com.lanrevio.ninetyfour.percent.main.fragments.themelevels.LanguageRedirectionHelper;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import java.util.Locale;
import com.lanrevio.ninetyfour.percent.model.Theme;

/**
 * Each CRUD method accepts only the codes its own switch lists. A URI the matcher knows but a
 * given method doesn't handle, such as save_table passed to query, falls through to that method's
 * default branch and throws UnsupportedOperationException.
 */
public class NFPercentProvider extends ContentProvider {

// URI match codes
private static final int LOCALIZATION = 100;
/**
 * Codes are grouped by hundreds per entity, and related URIs share a block, for example LEVEL 200
 * with LEVEL_PLAYED 201 and LEVEL_ALL 202. They are compared only through sUriMatcher.match, so
 * they need only be distinct.
 */
private static final int LEVEL = 200;
private static final int LEVEL_PLAYED = 201;
private static final int LEVEL_ALL = 202;
private static final int LEVEL_THEME_ANSWER = 203;
private static final int THEME = 300;
private static final int THEME_OF_THEME_LEVEL = 301;
private static final int PALETTE = 400;
private static final int PALETTE_POSITION = 500;
private static final int ANSWER = 600;
private static final int ANSWER_THEME_PROGRESSION = 601;
private static final int ANSWER_OF_THEME_LEVEL = 602;
private static final int THEME_LOCALIZATION = 700;
private static final int THEME_FROM_HELP_DISPLAYED = 701;
private static final int DEBUG = 800;
private static final int ANSWER_PROGRESSION = 900;
private static final int THEME_PROGRESSION = 1000;
private static final int LEVEL_PROGRESSION = 1100;
private static final int SAVE_TABLE = 1300;
private static final int CAMPAIGN = 1400;
private static final int ANSWER_CAMPAIGN = 1500;
private static final int THEME_CAMPAIGN = 1600;
private static final int CAMPAIGN_PROGRESSION = 1700;
private static final int ANSWER_CAMPAIGN_PROGRESSION = 1800;
private static final int CAMPAIGN_LOCALIZATION = 1900;
private static final int THEME_LEVEL = 2000;
private static final int THEME_LEVEL_PROGRESSION = 2100;
private static final int THEME_LEVEL_LOCALIZATION = 2200;
private static final int THEME_LEVEL_STATE = 2300;
private static final int TUTORIAL_LEVEL = 2400;
private static final int TUTORIAL_LEVEL_PROGRESSION = 2500;
private static final int TUTORIAL_LEVEL_LOCALIZATION = 2600;
private static final int TUTORIAL_LEVEL_STATE = 2700;

/**
 * Built once when the class loads. UriMatcher returns NO_MATCH (-1) for any URI not registered in
 * buildUriMatcher, and no case label uses -1, so unregistered URIs always reach the default
 * branch.
 */
private static final UriMatcher sUriMatcher = buildUriMatcher();
/**
 * Created in onCreate and shared by every operation; each method asks it for the writable
 * database, even for reads.
 */
private DBHelper mOpenHelper;

private static UriMatcher buildUriMatcher() {
	final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	final String authority = "com.lanrevio.ninetyfour.percent.app";

	matcher.addURI(authority, "localization", LOCALIZATION);
	matcher.addURI(authority, "level", LEVEL);
	matcher.addURI(authority, "level_played", LEVEL_PLAYED);
	matcher.addURI(authority, "level_all", LEVEL_ALL);
	matcher.addURI(authority, "level_theme_answer", LEVEL_THEME_ANSWER);
	matcher.addURI(authority, "theme", THEME);
	matcher.addURI(authority, "theme_of_theme_level", THEME_OF_THEME_LEVEL);
	matcher.addURI(authority, "palette", PALETTE);
	matcher.addURI(authority, "palette_position", PALETTE_POSITION);
	matcher.addURI(authority, "answer", ANSWER);
	matcher.addURI(authority, "answer_of_theme_level", ANSWER_OF_THEME_LEVEL);
	matcher.addURI(authority, "answer_theme_progression", ANSWER_THEME_PROGRESSION);
	matcher.addURI(authority, "theme_localization", THEME_LOCALIZATION);
	// The path theme_save maps to THEME_FROM_HELP_DISPLAYED, and only query handles this code.
	matcher.addURI(authority, "theme_save", THEME_FROM_HELP_DISPLAYED);
	// The * wildcard matches exactly one path segment, and query runs that segment as SQL text. A
	// slash inside the SQL would split it into two segments, and the URI would no longer match.
	matcher.addURI(authority, "debug/*", DEBUG);
	matcher.addURI(authority, "answer_progression", ANSWER_PROGRESSION);
	matcher.addURI(authority, "theme_progression", THEME_PROGRESSION);
	matcher.addURI(authority, "level_progression", LEVEL_PROGRESSION);
	matcher.addURI(authority, "save_table", SAVE_TABLE);
	matcher.addURI(authority, "campaign_table", CAMPAIGN);
	matcher.addURI(authority, "answer_campaign_table", ANSWER_CAMPAIGN);
	matcher.addURI(authority, "theme_campaign_table", THEME_CAMPAIGN);
	matcher.addURI(authority, "campaign_progression_table", CAMPAIGN_PROGRESSION);
	matcher.addURI(authority, "answer_campaign_progression_table", ANSWER_CAMPAIGN_PROGRESSION);
	matcher.addURI(authority, "campaign_localization_table", CAMPAIGN_LOCALIZATION);
	matcher.addURI(authority, "theme_level", THEME_LEVEL);
	matcher.addURI(authority, "theme_level_progression", THEME_LEVEL_PROGRESSION);
	matcher.addURI(authority, "theme_level_localization_table", THEME_LEVEL_LOCALIZATION);
	matcher.addURI(authority, "theme_level_state_table", THEME_LEVEL_STATE);
	matcher.addURI(authority, "tutorial_level", TUTORIAL_LEVEL);
	matcher.addURI(authority, "tutorial_level_progression", TUTORIAL_LEVEL_PROGRESSION);
	matcher.addURI(authority, "tutorial_level_localization_table", TUTORIAL_LEVEL_LOCALIZATION);
	matcher.addURI(authority, "tutorial_level_state_table", TUTORIAL_LEVEL_STATE);
	return matcher;
}

/**
 * Only constructs the helper; the database is opened on the first getWritableDatabase call in a
 * CRUD method. Returning true tells the system the provider loaded.
 */
@Override
public boolean onCreate() {
	mOpenHelper = new DBHelper(getContext());

	return true;
}

/**
 * Each supported code sets a FROM clause, either a plain table name or an NFPercentContract join
 * template formatted with localization ids. The caller's projection, selection, args and sort
 * order pass through unchanged, with no GROUP BY or HAVING.
 */
@Override
public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	Cursor retCursor;
	String tableName;
	// The database is opened before the switch, so even an unknown URI opens it before the default
	// branch throws.
	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();

	switch (sUriMatcher.match(uri)) {
		case LOCALIZATION: {
			SQLiteQueryBuilder locQueryBuilder = new SQLiteQueryBuilder();
			locQueryBuilder.setTables("LOCALIZATION");

			return locQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case LEVEL: {
			SQLiteQueryBuilder levelQueryBuilder = new SQLiteQueryBuilder();

			// Locale.ROOT keeps the formatting independent of the device locale. The selected
			// localization id fills the template, so changing the language setting changes which
			// progression rows join in.
			levelQueryBuilder.setTables(String.format(Locale.ROOT, NFPercentContract.LEVEL_JOIN_LEVEL_PROGRESSION, SettingsManager.getLocalizationSelected().getId()));

			return levelQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		// This case has no braces, so levelQueryBuilder stays in scope to the end of the switch.
		// No later case may declare a variable of that name, even inside braces.
		case LEVEL_PLAYED:
			tableName = NFPercentContract.LEVEL_PLAYED;
			SQLiteQueryBuilder levelQueryBuilder = new SQLiteQueryBuilder();

			levelQueryBuilder.setTables(tableName);

			return levelQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);

		// Reads the LEVEL_SAVE table, which is one of the tables the SAVE_TABLE branch of delete
		// drops.
		case LEVEL_ALL: {
			tableName = "LEVEL_SAVE";
			SQLiteQueryBuilder levelSaveQueryBuilder = new SQLiteQueryBuilder();

			levelSaveQueryBuilder.setTables(tableName);

			return levelSaveQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case LEVEL_THEME_ANSWER: {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			queryBuilder.setTables(NFPercentContract.LEVEL_THEME_ANSWER_LOCALIZATION);

			return queryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case THEME: {

			SQLiteQueryBuilder themeQueryBuilder = new SQLiteQueryBuilder();

			// The template gets three values: the selected localization id twice, then that
			// localization's base id. Their order must follow the placeholders in
			// NFPercentContract.
			themeQueryBuilder.setTables(String.format(Locale.ROOT, NFPercentContract.THEME_JOIN_THEME_LOCALIZATION_AND_THEME_PROGRESSION, SettingsManager.getLocalizationSelected().getId(), SettingsManager.getLocalizationSelected().getId(), SettingsManager.getLocalizationSelected().getIdBase()));

			return themeQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case THEME_OF_THEME_LEVEL: {
			SQLiteQueryBuilder themeQueryBuilder = new SQLiteQueryBuilder();

			// Uses the same template as THEME, but the first two ids come from
			// LanguageRedirectionHelper instead of the settings. The third is still the settings'
			// base id.
			themeQueryBuilder.setTables(String.format(Locale.ROOT, NFPercentContract.THEME_JOIN_THEME_LOCALIZATION_AND_THEME_PROGRESSION, LanguageRedirectionHelper.INSTANCE.getLocalizationId(), LanguageRedirectionHelper.INSTANCE.getLocalizationId(), SettingsManager.getLocalizationSelected().getIdBase()));

			return themeQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case PALETTE: {

			SQLiteQueryBuilder paletteQueryBuilder = new SQLiteQueryBuilder();
			paletteQueryBuilder.setTables(NFPercentContract.PALETTE_JOIN_PALETTE_POSITION);

			return paletteQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		// Reads THEME_PROGRESSION under the alias TP, so a caller's selection can qualify columns
		// as TP.x. setDistinct(true) makes the builder emit SELECT DISTINCT, which collapses
		// repeated rows in the projected columns. For example, two progression rows with the same
		// THEME_ID give one row when only THEME_ID is projected.
		case THEME_FROM_HELP_DISPLAYED: {
			tableName = "THEME_PROGRESSION TP";
			SQLiteQueryBuilder themeQueryBuilder = new SQLiteQueryBuilder();

			themeQueryBuilder.setTables(tableName);
			themeQueryBuilder.setDistinct(true);

			return themeQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case ANSWER: {
			SQLiteQueryBuilder answerQueryBuilder = new SQLiteQueryBuilder();
			answerQueryBuilder.setTables(String.format(Locale.ROOT, NFPercentContract.ANSWER_JOIN_ANSWER_PROGRESSION, SettingsManager.getLocalizationSelected().getId()));

			return answerQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case ANSWER_OF_THEME_LEVEL: {
			SQLiteQueryBuilder answerQueryBuilder = new SQLiteQueryBuilder();

			// Takes the redirected localization id rather than the selected one, in the same way
			// as THEME_OF_THEME_LEVEL does for themes.
			answerQueryBuilder.setTables(String.format(Locale.ROOT, NFPercentContract.ANSWER_JOIN_ANSWER_PROGRESSION, LanguageRedirectionHelper.INSTANCE.getLocalizationId()));

			return answerQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case ANSWER_THEME_PROGRESSION: {
			SQLiteQueryBuilder answerQueryBuilder = new SQLiteQueryBuilder();

			answerQueryBuilder.setTables(NFPercentContract.ANSWER_JOIN_THEME_PROGRESSION);

			return answerQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}

		// Runs the decoded last path segment as raw SQL, with selectionArgs bound to its ? marks;
		// projection, selection and sortOrder are ignored here. For example,
		// .../debug/SELECT%20*%20FROM%20LEVEL runs SELECT * FROM LEVEL.
		case DEBUG:
			return writableDatabase.rawQuery(uri.getLastPathSegment(), selectionArgs);

		// Progression tables are read with SQLiteDatabase.query directly, which gives the same
		// result as the builder path for a single table with no join.
		case THEME_PROGRESSION:
			tableName = "THEME_PROGRESSION";

			retCursor = writableDatabase.query(
					tableName,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder
			);

			return retCursor;

		case LEVEL_PROGRESSION:
			tableName = "LEVEL_PROGRESSION";

			retCursor = writableDatabase.query(
					tableName,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder
			);

			return retCursor;
		// Campaign rows are joined with their localization and progression through a template
		// filled with the selected localization id.
		case CAMPAIGN: {
			SQLiteQueryBuilder campaignQueryBuilder = new SQLiteQueryBuilder();

			campaignQueryBuilder.setTables(String.format(Locale.ROOT, NFPercentContract.CAMPAIGN_JOIN_CAMPAIGN_LOCALIZATION_CAMPAIGN_PROGRESSION, SettingsManager.getLocalizationSelected().getId()));

			return campaignQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case ANSWER_CAMPAIGN: {
			SQLiteQueryBuilder answerCampaignQueryBuilder = new SQLiteQueryBuilder();

			answerCampaignQueryBuilder.setTables(String.format(Locale.ROOT, NFPercentContract.ANSWER_CAMPAIGN_JOIN_ANSWER_CAMPAIGN_PROGRESSION, SettingsManager.getLocalizationSelected().getId()));

			return answerCampaignQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case THEME_CAMPAIGN: {
			SQLiteQueryBuilder themeCampaignQueryBuilder = new SQLiteQueryBuilder();

			themeCampaignQueryBuilder.setTables("THEME_CAMPAIGN");

			return themeCampaignQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);

		}

		// Theme levels take their localization from LanguageRedirectionHelper, while
		// TUTORIAL_LEVEL below uses the selected setting.
		case THEME_LEVEL: {
			SQLiteQueryBuilder themeLevelQueryBuilder = new SQLiteQueryBuilder();

			themeLevelQueryBuilder.setTables(String.format(Locale.ROOT, NFPercentContract.THEME_LEVEL_JOIN_THEME_LEVEL_LOCALIZATION_THEME_LEVEL_PROGRESSION, LanguageRedirectionHelper.INSTANCE.getLocalizationId()));

			return themeLevelQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case THEME_LEVEL_STATE: {
			SQLiteQueryBuilder themeLevelStateQueryBuilder = new SQLiteQueryBuilder();

			themeLevelStateQueryBuilder.setTables("THEME_LEVEL_STATE");

			return themeLevelStateQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}

		case TUTORIAL_LEVEL: {
			SQLiteQueryBuilder tutorialLevelQueryBuilder = new SQLiteQueryBuilder();

			tutorialLevelQueryBuilder.setTables(String.format(Locale.ROOT, NFPercentContract.TUTORIAL_LEVEL_JOIN_TUTORIAL_LEVEL_LOCALIZATION_TUTORIAL_LEVEL_PROGRESSION, SettingsManager.getLocalizationSelected().getId()));

			return tutorialLevelQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}
		case TUTORIAL_LEVEL_STATE: {
			SQLiteQueryBuilder tutorialLevelStateQueryBuilder = new SQLiteQueryBuilder();

			tutorialLevelStateQueryBuilder.setTables("TUTORIAL_LEVEL_STATE");

			return tutorialLevelStateQueryBuilder.query(writableDatabase,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
		}

		// Registered codes that query does not list, such as ANSWER_PROGRESSION or SAVE_TABLE, end
		// here too.
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
	}
}

/**
 * Returns null for every URI, so ContentResolver.getType reports no MIME type for this provider.
 */
@Override
public String getType(Uri uri) {
	return null;
}

/**
 * Inserts one row into the table chosen by the code. Progression tables use plain insert, while
 * content and localization tables use CONFLICT_REPLACE, which deletes a row that conflicts on a
 * unique key and writes the new one. Both calls return -1 when the row can't be written.
 */
@Override
public Uri insert(Uri uri, ContentValues values) {
	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
	Uri returnUri;

	long _id;

	switch (sUriMatcher.match(uri)) {
		case ANSWER_PROGRESSION: {
			_id = writableDatabase.insert("ANSWER_PROGRESSION",
					null,
					values);
			break;
		}
		case THEME_PROGRESSION: {
			_id = writableDatabase.insert("THEME_PROGRESSION",
					null,
					values);
			break;
		}
		case LEVEL_PROGRESSION: {
			_id = writableDatabase.insert("LEVEL_PROGRESSION",
					null,
					values);
			break;
		}
		case CAMPAIGN: {
			_id = writableDatabase.insertWithOnConflict("CAMPAIGN",
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case ANSWER_CAMPAIGN: {
			_id = writableDatabase.insertWithOnConflict("ANSWER_CAMPAIGN",
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case THEME_CAMPAIGN: {
			_id = writableDatabase.insertWithOnConflict("THEME_CAMPAIGN",
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case CAMPAIGN_PROGRESSION: {
			_id = writableDatabase.insert("CAMPAIGN_PROGRESSION",
					null,
					values);
			break;
		}
		case ANSWER_CAMPAIGN_PROGRESSION: {
			// The URI answer_campaign_progression_table writes to the table
			// ANSWER_PROGRESSION_CAMPAIGN; delete and update use the same table name for this
			// code.
			_id = writableDatabase.insert("ANSWER_PROGRESSION_CAMPAIGN",
					null,
					values);
			break;
		}
		case CAMPAIGN_LOCALIZATION: {
			// Localization table names come from EntityLocalizationDB, not from string literals,
			// so the physical name is defined there.
			_id = writableDatabase.insertWithOnConflict(EntityLocalizationDB.CAMPAIGN.getLocalizationTableName(),
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case THEME_LEVEL: {
			_id = writableDatabase.insertWithOnConflict("THEME_LEVEL",
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case THEME_LEVEL_PROGRESSION: {
			_id = writableDatabase.insert("THEME_LEVEL_PROGRESSION",
					null,
					values);
			break;
		}
		case THEME_LEVEL_LOCALIZATION: {
			_id = writableDatabase.insertWithOnConflict(EntityLocalizationDB.THEME_LEVEL.getLocalizationTableName(),
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case THEME_LEVEL_STATE: {
			_id = writableDatabase.insertWithOnConflict("THEME_LEVEL_STATE",
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case TUTORIAL_LEVEL: {
			_id = writableDatabase.insertWithOnConflict("TUTORIAL_LEVEL",
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case TUTORIAL_LEVEL_PROGRESSION: {
			_id = writableDatabase.insert("TUTORIAL_LEVEL_PROGRESSION",
					null,
					values);
			break;
		}
		case TUTORIAL_LEVEL_LOCALIZATION: {
			_id = writableDatabase.insertWithOnConflict(EntityLocalizationDB.TUTORIAL_LEVEL.getLocalizationTableName(),
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case TUTORIAL_LEVEL_STATE: {
			_id = writableDatabase.insertWithOnConflict("TUTORIAL_LEVEL_STATE",
					null,
					values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		default:
			throw new UnsupportedOperationException("Unknown URI: " + uri);
	}

	// The returned URI is BASE_CONTENT_URI plus the row id only, with no table segment. For
	// example, row id 42 from any table gives BASE_CONTENT_URI/42, and a failed insert gives
	// BASE_CONTENT_URI/-1.
	returnUri = Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/" + _id);

	return returnUri;
}

/**
 * Deletes rows that match the caller's selection from the table picked by the code and returns how
 * many were removed. A null selection removes every row in that table.
 */
@Override
public int delete(Uri uri, String selection, String[] selectionArgs) {
	int count = 0;
	String tableName;

	// The try covers both opening the database and each statement. A SQLiteException from either
	// is printed and recorded in Crashlytics, and the method returns the count as it stood, 0 if
	// the failing delete never returned. The UnsupportedOperationException from the default branch
	// is not a SQLiteException, so it escapes and skips the notification.
	try {
		SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();

		switch (sUriMatcher.match(uri)) {
			case LOCALIZATION: {
				count = writableDatabase.delete("LOCALIZATION",
						selection,
						selectionArgs);
				break;
			}
			case LEVEL: {
				count = writableDatabase.delete("LEVEL",
						selection,
						selectionArgs);
				break;
			}
			case THEME: {
				count = writableDatabase.delete("THEME",
						selection,
						selectionArgs);
				break;
			}
			case PALETTE: {
				count = writableDatabase.delete("PALETTE",
						selection,
						selectionArgs);
				break;
			}
			case PALETTE_POSITION: {
				count = writableDatabase.delete("PALETTE_POSITION",
						selection, selectionArgs);
				break;
			}
			case ANSWER: {
				count = writableDatabase.delete("ANSWER",
						selection,
						selectionArgs);
				break;
			}
			case THEME_LOCALIZATION: {
				tableName = EntityLocalizationDB.THEME.getLocalizationTableName();
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case ANSWER_PROGRESSION: {
				tableName = "ANSWER_PROGRESSION";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case THEME_PROGRESSION: {
				tableName = "THEME_PROGRESSION";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case LEVEL_PROGRESSION: {
				tableName = "LEVEL_PROGRESSION";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			// Drops the four save tables outright instead of deleting rows. IF EXISTS lets this
			// run again without error, and count stays 0 because execSQL reports no row count.
			case SAVE_TABLE: {
				writableDatabase.execSQL("DROP TABLE IF EXISTS LEVEL_SAVE");
				writableDatabase.execSQL("DROP TABLE IF EXISTS THEME_SAVE");
				writableDatabase.execSQL("DROP TABLE IF EXISTS ANSWER_SAVE");
				writableDatabase.execSQL("DROP TABLE IF EXISTS ANSWER_PROGRESSION_SAVE");
				break;
			}
			case CAMPAIGN: {
				tableName = "CAMPAIGN";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case ANSWER_CAMPAIGN: {
				tableName = "ANSWER_CAMPAIGN";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case THEME_CAMPAIGN: {
				tableName = "THEME_CAMPAIGN";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case CAMPAIGN_PROGRESSION: {
				tableName = "CAMPAIGN_PROGRESSION";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case ANSWER_CAMPAIGN_PROGRESSION: {
				tableName = "ANSWER_PROGRESSION_CAMPAIGN";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case CAMPAIGN_LOCALIZATION: {
				tableName = EntityLocalizationDB.CAMPAIGN.getLocalizationTableName();
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case THEME_LEVEL: {
				tableName = "THEME_LEVEL";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case THEME_LEVEL_PROGRESSION: {
				tableName = "THEME_LEVEL_PROGRESSION";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case THEME_LEVEL_LOCALIZATION: {
				tableName = EntityLocalizationDB.THEME_LEVEL.getLocalizationTableName();
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case THEME_LEVEL_STATE: {
				tableName = "THEME_LEVEL_STATE";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case TUTORIAL_LEVEL: {
				tableName = "TUTORIAL_LEVEL";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case TUTORIAL_LEVEL_PROGRESSION: {
				tableName = "TUTORIAL_LEVEL_PROGRESSION";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;

			}
			case TUTORIAL_LEVEL_LOCALIZATION: {
				tableName = EntityLocalizationDB.TUTORIAL_LEVEL.getLocalizationTableName();
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			case TUTORIAL_LEVEL_STATE: {
				tableName = "TUTORIAL_LEVEL_STATE";
				count = writableDatabase.delete(tableName, selection, selectionArgs);
				break;
			}
			default:
				throw new UnsupportedOperationException("Unknown URI: " + uri);
		}
	} catch (SQLiteException e) {
		e.printStackTrace();
		FirebaseCrashlytics.getInstance().recordException(e);
	}

	// Sent for every handled code, including after a caught SQLiteException and after SAVE_TABLE,
	// so observers are told of a change even when no row changed.
	getContext().getContentResolver().notifyChange(uri, null);
	return count;
}

/**
 * Applies values to the rows that match selection in the code's table and returns the number of
 * rows changed. Unlike delete there is no try block, so a SQLiteException propagates to the caller
 * before any notification. Localization codes are not handled here.
 */
@Override
public int update(Uri uri, ContentValues values, String selection,
				  String[] selectionArgs) {
	int count = 0;

	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();

	switch (sUriMatcher.match(uri)) {
		case ANSWER_PROGRESSION: {
			count = writableDatabase.update("ANSWER_PROGRESSION",
					values,
					selection,
					selectionArgs);
			break;
		}
		case THEME_PROGRESSION: {
			count = writableDatabase.update("THEME_PROGRESSION",
					values,
					selection,
					selectionArgs);
			break;
		}
		case LEVEL_PROGRESSION: {
			count = writableDatabase.update("LEVEL_PROGRESSION",
					values,
					selection,
					selectionArgs);
			break;
		}
		case CAMPAIGN: {
			count = writableDatabase.update("CAMPAIGN",
					values,
					selection,
					selectionArgs);
			break;
		}
		case ANSWER_CAMPAIGN: {
			count = writableDatabase.update("ANSWER_CAMPAIGN",
					values,
					selection,
					selectionArgs);
			break;
		}
		case THEME_CAMPAIGN: {
			count = writableDatabase.update("THEME_CAMPAIGN",
					values,
					selection,
					selectionArgs);
			break;
		}
		case CAMPAIGN_PROGRESSION: {
			count = writableDatabase.update("CAMPAIGN_PROGRESSION",
					values,
					selection,
					selectionArgs);
			break;
		}
		case ANSWER_CAMPAIGN_PROGRESSION: {
			count = writableDatabase.update("ANSWER_PROGRESSION_CAMPAIGN",
					values,
					selection,
					selectionArgs);
			break;
		}
		case THEME_LEVEL: {
			count = writableDatabase.update("THEME_LEVEL",
					values,
					selection,
					selectionArgs);
			break;
		}
		case THEME_LEVEL_PROGRESSION: {
			count = writableDatabase.update("THEME_LEVEL_PROGRESSION",
					values,
					selection,
					selectionArgs);
			break;
		}
		case THEME_LEVEL_STATE: {
			count = writableDatabase.update("THEME_LEVEL_STATE",
					values,
					selection,
					selectionArgs);
			break;
		}
		case TUTORIAL_LEVEL: {
			count = writableDatabase.update("TUTORIAL_LEVEL",
					values,
					selection,
					selectionArgs);
			break;
		}
		case TUTORIAL_LEVEL_PROGRESSION: {
			count = writableDatabase.update("TUTORIAL_LEVEL_PROGRESSION",
					values,
					selection,
					selectionArgs);
			break;
		}
		case TUTORIAL_LEVEL_STATE: {
			count = writableDatabase.update("TUTORIAL_LEVEL_STATE",
					values,
					selection,
					selectionArgs);
			break;
		}
		default:
			throw new UnsupportedOperationException("Unknown URI: " + uri);
	}

	// Reached only after a successful update, including one that matched zero rows.
	getContext().getContentResolver().notifyChange(uri, null);

	return count;
}

/**
 * Writes a batch for one code inside a single transaction, using one compiled statement re-bound
 * for each ContentValues. The transaction commits only if every row executes. Any exception before
 * setTransactionSuccessful, such as a constraint failure or a null passed to bindString, rolls
 * back the whole batch and propagates. Returns values.length on success (3 for three rows, 0 for
 * an empty array) and sends no change notification.
 */
@SuppressLint("DefaultLocale")
@Override
public int bulkInsert(Uri uri, ContentValues[] values) {
	SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
	final int match = sUriMatcher.match(uri);
	int returnCount = 0;

	// Placed before the try so that the endTransaction in finally always pairs with a transaction
	// that has started.
	writableDatabase.beginTransaction();
	try {
		switch (match) {
			// Plain INSERT, not OR REPLACE. If the table has a unique key that an incoming row
			// repeats, execute throws and the batch rolls back.
			case LOCALIZATION: {
				final String LOCALIZATION_INSERT_QUERY =
						"INSERT INTO LOCALIZATION(_id, ID_BASE, ISO, LANGUAGE, REGION, POSITION) VALUES (?,?,?,?,?,?);";
				SQLiteStatement statement = writableDatabase.compileStatement(LOCALIZATION_INSERT_QUERY);
				for (ContentValues value : values) {
					String localizationId = value.getAsString("_id");
					String idBase = value.getAsString("ID_BASE");
					String iso = value.getAsString("ISO");
					String language = value.getAsString("LANGUAGE");
					String region = value.getAsString("REGION");
					String position = value.getAsString("POSITION");

					// bindString throws IllegalArgumentException on null, so each of these keys
					// must be present in every ContentValues. All values are bound as text.
					statement.bindString(1, localizationId);
					statement.bindString(2, idBase);
					statement.bindString(3, iso);
					statement.bindString(4, language);
					statement.bindString(5, region);
					statement.bindString(6, position);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			// INSERT OR REPLACE lets the same level list load again: a row with an existing unique
			// key is replaced instead of rejected.
			case LEVEL: {
				final String LEVEL_INSERT_QUERY =
						"INSERT OR REPLACE INTO LEVEL(_id, NUM_LEVEL) VALUES (?,?);";
				SQLiteStatement statement = writableDatabase.compileStatement(LEVEL_INSERT_QUERY);
				for (ContentValues value : values) {
					String levelId = value.getAsString("_id");
					String numLevel = value.getAsString("NUM_LEVEL");

					statement.bindString(1, levelId);
					statement.bindString(2, numLevel);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			case THEME: {
				final String THEME_INSERT_QUERY =
						"INSERT OR REPLACE INTO THEME(_id, TYPE, LEVEL_ID, THEME_LEVEL_ID, TUTORIAL_LEVEL_ID, REWARD_COLUMN, TEXT, COPYRIGHT) VALUES (?,?,?,?,?,?,?,?);";

				SQLiteStatement statement = writableDatabase.compileStatement(THEME_INSERT_QUERY);
				for (ContentValues value : values) {
					String themeId = value.getAsString("_id");
					String type = value.getAsString("TYPE");
					String levelId = value.getAsString("LEVEL_ID");
					String themeLevelId = value.getAsString("THEME_LEVEL_ID");
					String tutorialLevelId = value.getAsString("TUTORIAL_LEVEL_ID");
					String reward = value.getAsString("REWARD_COLUMN");
					String text = value.getAsString("TEXT");
					String copyright = value.getAsString("COPYRIGHT");

					statement.bindString(1, themeId);
					statement.bindString(2, type);
					statement.bindString(3, levelId);
					statement.bindString(4, themeLevelId);

					// The check reads the key again instead of using the local, with the same
					// outcome. An empty string is bound because bindString rejects null.
					if (value.getAsString("TUTORIAL_LEVEL_ID") == null) {
						statement.bindString(5, "");
					} else {
						statement.bindString(5, tutorialLevelId);
					}

					statement.bindString(6, reward);

					if (value.getAsString("TEXT") == null) {
						statement.bindString(7, "");
					} else {
						statement.bindString(7, text);
					}

					if (value.getAsInteger("TYPE") == Theme.TYPE_PICTURE &&
							value.getAsString("COPYRIGHT") != null) {
						statement.bindString(8, copyright);
					} else {
						statement.bindString(8, "");
					}

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			// Plain INSERT into PALETTE, with each colour value bound as text exactly as supplied.
			case PALETTE: {
				final String PALLETE_INSERT_QUERY =
						"INSERT INTO PALETTE(_id, BACKGROUND, SMALL_CELL, MEDIUM_CELL, LARGE_CELL, XLARGE_CELL) VALUES (?,?,?,?,?,?);";
				SQLiteStatement statement = writableDatabase.compileStatement(PALLETE_INSERT_QUERY);
				for (ContentValues value : values) {
					String paletteId = value.getAsString("_id");
					String background = value.getAsString("BACKGROUND");
					String smallCell = value.getAsString("SMALL_CELL");
					String mediumCell = value.getAsString("MEDIUM_CELL");
					String largeCell = value.getAsString("LARGE_CELL");
					String xlargeCell = value.getAsString("XLARGE_CELL");

					statement.bindString(1, paletteId);
					statement.bindString(2, background);
					statement.bindString(3, smallCell);
					statement.bindString(4, mediumCell);
					statement.bindString(5, largeCell);
					statement.bindString(6, xlargeCell);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			// Binds only PALETTE_ID and POSITION, so any other columns of PALETTE_POSITION take
			// their table defaults.
			case PALETTE_POSITION: {
				final String PALETTE_POSITION_INSERT_QUERY =
						"INSERT INTO PALETTE_POSITION(PALETTE_ID, POSITION) VALUES (?,?);";
				SQLiteStatement statement = writableDatabase.compileStatement(PALETTE_POSITION_INSERT_QUERY);
				for (ContentValues value : values) {
					String paletteId = value.getAsString("PALETTE_ID");
					String position = value.getAsString("POSITION");

					statement.bindString(1, paletteId);
					statement.bindString(2, position);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			case ANSWER: {
				final String ANSWER_INSERT_QUERY =
						"INSERT OR REPLACE INTO ANSWER(_id, ANSWER_STR, PERCENT, ANSWER_ID, THEME_ID, DISPLAYABLE, CLUE) VALUES (?,?,?,?,?,?,?);";
				SQLiteStatement statement = writableDatabase.compileStatement(ANSWER_INSERT_QUERY);
				for (ContentValues value : values) {
					String answerId = value.getAsString("_id");
					String answerStr = value.getAsString("ANSWER_STR");
					String percent = value.getAsString("PERCENT");
					String answer = value.getAsString("ANSWER_ID");
					String theme = value.getAsString("THEME_ID");
					String displayable = value.getAsString("DISPLAYABLE");

					statement.bindString(1, answerId);
					statement.bindString(2, answerStr);
					statement.bindString(3, percent);
					statement.bindString(4, answer);
					statement.bindString(5, theme);
					statement.bindString(6, displayable);
					// CLUE is always written as an empty string for this table, whatever the
					// ContentValues hold. ANSWER_CAMPAIGN below copies its CLUE from the values
					// instead.
					statement.bindString(7, "");
					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			// The table and id column names are spliced in with String.format before compiling,
			// because ? can bind values but not identifiers. This call to the default-locale
			// format is what the DefaultLocale suppression covers.
			case THEME_LOCALIZATION: {
				final String USER_MAPPING_INSERT_QUERY =
						String.format("INSERT OR REPLACE INTO %s(" +
										"%s" + ", " + //Theme id column
										"LOCALIZATION_ID" +
										") VALUES (?,?);",
								EntityLocalizationDB.THEME.getLocalizationTableName(),
								EntityLocalizationDB.THEME.getEntityIdColumn()
						);
				SQLiteStatement statement = writableDatabase.compileStatement(USER_MAPPING_INSERT_QUERY);
				for (ContentValues value : values) {
					// The entity id is read under the same column name the INSERT targets, and
					// LOCALIZATION_ID is bound as text as received.
					String id = value.getAsString(EntityLocalizationDB.THEME.getEntityIdColumn());
					String aliasWith0x = value.getAsString("LOCALIZATION_ID");
					statement.bindString(1, id);
					statement.bindString(2, aliasWith0x);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			// Progression values are bound with bindLong, so they are stored as integers.
			// getAsLong returns null for a missing key, and unboxing that null throws
			// NullPointerException, which rolls back the batch. JSON_JOKER is the only text
			// column.
			case ANSWER_PROGRESSION: {
				final String ANSWER_SAVE_INSERT_QUERY =
						"INSERT INTO ANSWER_PROGRESSION " +
								"(ANSWER_ID, LOCALIZATION_ID, FIND, FIND_WITH_JOKER, USED_JOKER, JSON_JOKER, USED_CLUE)" +
								"VALUES (?,?,?,?,?,?,?)";
				SQLiteStatement statement = writableDatabase.compileStatement(ANSWER_SAVE_INSERT_QUERY);
				for (ContentValues value : values) {
					statement.bindLong(1, value.getAsLong("ANSWER_ID"));
					statement.bindLong(2, value.getAsLong("LOCALIZATION_ID"));
					statement.bindLong(3, value.getAsLong("FIND"));
					statement.bindLong(4, value.getAsLong("FIND_WITH_JOKER"));
					statement.bindLong(5, value.getAsLong("USED_JOKER"));
					statement.bindString(6, value.getAsString("JSON_JOKER"));
					statement.bindLong(7, value.getAsLong("USED_CLUE"));
					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();

				break;
			}
			// Uses plain INSERT like ANSWER_PROGRESSION, while LEVEL_PROGRESSION below uses INSERT
			// OR REPLACE. Of these three, only level progress can be reloaded over rows that share
			// a unique key.
			case THEME_PROGRESSION: {
				final String THEME_SAVE_INSERT_QUERY =
						"INSERT INTO THEME_PROGRESSION " +
								"(THEME_ID, LOCALIZATION_ID, PERCENT_FIND, HELP_DISPLAYED)" +
								"VALUES (?,?,?,?)";

				SQLiteStatement statement = writableDatabase.compileStatement(THEME_SAVE_INSERT_QUERY);
				for (ContentValues value : values) {
					statement.bindLong(1, value.getAsLong("THEME_ID"));
					statement.bindLong(2, value.getAsLong("LOCALIZATION_ID"));
					statement.bindLong(3, value.getAsLong("PERCENT_FIND"));
					statement.bindLong(4, value.getAsLong("HELP_DISPLAYED"));
					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();

				break;
			}
			// BITMASK_STAR is stored as a single integer; its bits are not read or changed here.
			case LEVEL_PROGRESSION: {
				final String LEVEL_SAVE_INSERT_QUERY =
						"INSERT OR REPLACE INTO LEVEL_PROGRESSION " +
								"(LEVEL_ID, LOCALIZATION_ID, BITMASK_STAR)" +
								"VALUES (?,?,?)";

				SQLiteStatement statement = writableDatabase.compileStatement(LEVEL_SAVE_INSERT_QUERY);
				for (ContentValues value : values) {
					statement.bindLong(1, value.getAsLong("LEVEL_ID"));
					statement.bindLong(2, value.getAsLong("LOCALIZATION_ID"));
					statement.bindLong(3, value.getAsLong("BITMASK_STAR"));
					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();

				break;
			}
			// Fourteen columns: three longs and eleven text values, including dates and URLs. All
			// eleven text keys must be present, since bindString rejects null.
			case CAMPAIGN: {
				final String CAMPAIGN_INSERT_QUERY =
						"INSERT OR REPLACE INTO CAMPAIGN " +
								"(_id, REWARD_VALUE, THEME_ID, START_DATE, FINISH_DATE, OFFER_DESCRIPTION, OFFER_CTA, " +
								"URL_TRACKING_START, URL_TRACKING_FINISH, URL_TRACKING_ACTION, URL_ACTION, PALETTE, SHORT_DES, TITLE)" +
								"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				SQLiteStatement statement = writableDatabase.compileStatement(CAMPAIGN_INSERT_QUERY);
				for (ContentValues value : values) {
					statement.bindLong(1, value.getAsLong("_id"));
					statement.bindLong(2, value.getAsLong("REWARD_VALUE"));
					statement.bindLong(3, value.getAsLong("THEME_ID"));
					statement.bindString(4, value.getAsString("START_DATE"));
					statement.bindString(5, value.getAsString("FINISH_DATE"));
					statement.bindString(6, value.getAsString("OFFER_DESCRIPTION"));
					statement.bindString(7, value.getAsString("OFFER_CTA"));
					statement.bindString(8, value.getAsString("URL_TRACKING_START"));
					statement.bindString(9, value.getAsString("URL_TRACKING_FINISH"));
					statement.bindString(10, value.getAsString("URL_TRACKING_ACTION"));
					statement.bindString(11, value.getAsString("URL_ACTION"));
					statement.bindString(12, value.getAsString("PALETTE"));
					statement.bindString(13, value.getAsString("SHORT_DES"));
					statement.bindString(14, value.getAsString("TITLE"));

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();

				break;
			}
			// Unlike ANSWER, the numeric columns are bound as longs and CLUE comes from the
			// values, so CLUE must be present.
			case ANSWER_CAMPAIGN: {
				final String ANSWER_CAMPAIGN_INSERT_QUERY =
						"INSERT OR REPLACE INTO ANSWER_CAMPAIGN " +
								"(_id, ANSWER_STR, PERCENT, ANSWER_ID, THEME_ID, DISPLAYABLE, CLUE)" +
								"VALUES (?,?,?,?,?,?,?)";

				SQLiteStatement statement = writableDatabase.compileStatement(ANSWER_CAMPAIGN_INSERT_QUERY);
				for (ContentValues value : values) {
					statement.bindLong(1, value.getAsLong("_id"));
					statement.bindString(2, value.getAsString("ANSWER_STR"));
					statement.bindLong(3, value.getAsLong("PERCENT"));
					statement.bindLong(4, value.getAsLong("ANSWER_ID"));
					statement.bindLong(5, value.getAsLong("THEME_ID"));
					statement.bindLong(6, value.getAsLong("DISPLAYABLE"));
					statement.bindString(7, value.getAsString("CLUE"));


					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();

				break;
			}
			case THEME_CAMPAIGN: {
				final String THEME_CAMPAIGN_INSERT_QUERY =
						"INSERT OR REPLACE INTO THEME_CAMPAIGN " +
								"(_id, TYPE, TEXT, COPYRIGHT, CAMPAIGN_ID)" +
								"VALUES (?,?,?,?,?)";

				SQLiteStatement statement = writableDatabase.compileStatement(THEME_CAMPAIGN_INSERT_QUERY);
				for (ContentValues value : values) {
					statement.bindLong(1, value.getAsLong("_id"));
					statement.bindLong(2, value.getAsLong("TYPE"));
					statement.bindString(3, value.getAsString("TEXT"));

					if (value.getAsString("COPYRIGHT") != null) {
						statement.bindString(4, value.getAsString("COPYRIGHT"));
					} else {
						statement.bindNull(4);
					}

					statement.bindLong(5, value.getAsLong("CAMPAIGN_ID"));

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();

				break;
			}
			// Only the table name goes through %s; the id column name is concatenated directly.
			// Both ids are bound as longs, while the theme, theme-level and tutorial-level
			// localization cases bind text.
			case CAMPAIGN_LOCALIZATION: {
				final String CAMPAIGN_INSERT_QUERY =
						String.format("INSERT OR REPLACE INTO %s " +
										"(" +
										EntityLocalizationDB.CAMPAIGN.getEntityIdColumn() + ", " +
										"LOCALIZATION_ID" +
										")" +
										"VALUES (?,?)",
								EntityLocalizationDB.CAMPAIGN.getLocalizationTableName());

				SQLiteStatement statement = writableDatabase.compileStatement(CAMPAIGN_INSERT_QUERY);
				for (ContentValues value : values) {
					statement.bindLong(1, value.getAsLong(EntityLocalizationDB.CAMPAIGN.getEntityIdColumn()));
					statement.bindLong(2, value.getAsLong("LOCALIZATION_ID"));

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();

				break;
			}
			// Dates, palette and title are bound as text, so all five keys are required.
			case THEME_LEVEL: {
				final String THEME_LEVEL_INSERT_QUERY =
						"INSERT OR REPLACE INTO THEME_LEVEL(_id, START_DATE, FINISH_DATE, PALETTE, TITLE) VALUES (?,?,?,?,?);";

				SQLiteStatement statement = writableDatabase.compileStatement(THEME_LEVEL_INSERT_QUERY);
				for (ContentValues value : values) {
					String themeLevelId = value.getAsString("_id");
					String startDate = value.getAsString("START_DATE");
					String finishDate = value.getAsString("FINISH_DATE");
					String palette = value.getAsString("PALETTE");
					String title = value.getAsString("TITLE");

					statement.bindString(1, themeLevelId);
					statement.bindString(2, startDate);
					statement.bindString(3, finishDate);
					statement.bindString(4, palette);
					statement.bindString(5, title);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}

			// Same shape as THEME_LOCALIZATION, with the table and id column taken from
			// EntityLocalizationDB.THEME_LEVEL.
			case THEME_LEVEL_LOCALIZATION: {
				final String USER_MAPPING_INSERT_QUERY =
						String.format("INSERT OR REPLACE INTO %s(" +
										"%s" + ", " + //Theme level id column
										"LOCALIZATION_ID" +
										") VALUES (?,?);",
								EntityLocalizationDB.THEME_LEVEL.getLocalizationTableName(),
								EntityLocalizationDB.THEME_LEVEL.getEntityIdColumn()
						);
				SQLiteStatement statement = writableDatabase.compileStatement(USER_MAPPING_INSERT_QUERY);
				for (ContentValues value : values) {
					String id = value.getAsString(EntityLocalizationDB.THEME_LEVEL.getEntityIdColumn());
					String aliasWith0x = value.getAsString("LOCALIZATION_ID");
					statement.bindString(1, id);
					statement.bindString(2, aliasWith0x);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}

			case THEME_LEVEL_STATE: {
				final String THEME_LEVEL_STATE_INSERT_QUERY =
						"INSERT OR REPLACE INTO THEME_LEVEL_STATE(_id, TITLE, STARTED, FINISHED, AVAILABLE) VALUES (?,?,?,?,?);";

				SQLiteStatement statement = writableDatabase.compileStatement(THEME_LEVEL_STATE_INSERT_QUERY);
				for (ContentValues value : values) {
					// Values are unboxed into primitive longs first, so a missing _id, STARTED,
					// FINISHED or AVAILABLE throws NullPointerException and rolls the batch back.
					long themeLevelId = value.getAsLong("_id");
					String title = value.getAsString("TITLE");
					long started = value.getAsLong("STARTED");
					long finished = value.getAsLong("FINISHED");
					long available = value.getAsLong("AVAILABLE");

					statement.bindLong(1, themeLevelId);
					statement.bindString(2, title);
					statement.bindLong(3, started);
					statement.bindLong(4, finished);
					statement.bindLong(5, available);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}

			// Writes only id and title, both required and both bound as text.
			case TUTORIAL_LEVEL: {
				final String TUTORIAL_LEVEL_INSERT_QUERY =
						"INSERT OR REPLACE INTO TUTORIAL_LEVEL(_id, TITLE) VALUES (?,?);";
				SQLiteStatement statement = writableDatabase.compileStatement(TUTORIAL_LEVEL_INSERT_QUERY);
				for (ContentValues value : values) {
					String tutorialLevelId = value.getAsString("_id");
					String title = value.getAsString("TITLE");

					statement.bindString(1, tutorialLevelId);
					statement.bindString(2, title);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			case TUTORIAL_LEVEL_LOCALIZATION: {
				final String USER_MAPPING_INSERT_QUERY =
						String.format("INSERT OR REPLACE INTO %s(" +
										"%s" + ", " + //Tutorial level id column
										"LOCALIZATION_ID" +
										") VALUES (?,?);",
								EntityLocalizationDB.TUTORIAL_LEVEL.getLocalizationTableName(),
								EntityLocalizationDB.TUTORIAL_LEVEL.getEntityIdColumn()
						);
				SQLiteStatement statement = writableDatabase.compileStatement(USER_MAPPING_INSERT_QUERY);
				for (ContentValues value : values) {
					String id = value.getAsString(EntityLocalizationDB.TUTORIAL_LEVEL.getEntityIdColumn());
					String aliasWith0x = value.getAsString("LOCALIZATION_ID");
					statement.bindString(1, id);
					statement.bindString(2, aliasWith0x);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			// Same columns as TUTORIAL_LEVEL, but _id is unboxed and bound as a long, so it must
			// be present and numeric.
			case TUTORIAL_LEVEL_STATE: {
				final String TUTORIAL_LEVEL_STATE_INSERT_QUERY =
						"INSERT OR REPLACE INTO TUTORIAL_LEVEL_STATE(_id, TITLE) VALUES (?,?);";

				SQLiteStatement statement = writableDatabase.compileStatement(TUTORIAL_LEVEL_STATE_INSERT_QUERY);
				for (ContentValues value : values) {
					long tutorialLevelId = value.getAsLong("_id");
					String title = value.getAsString("TITLE");

					statement.bindLong(1, tutorialLevelId);
					statement.bindString(2, title);

					statement.execute();
				}
				writableDatabase.setTransactionSuccessful();
				returnCount = values.length;
				statement.close();
				break;
			}
			// Codes that insert accepts but this switch doesn't, such as CAMPAIGN_PROGRESSION,
			// ANSWER_CAMPAIGN_PROGRESSION and the theme-level and tutorial-level progression
			// codes, end here. Because the throw is inside the try, finally still ends the empty
			// transaction.
			default:
				throw new UnsupportedOperationException("Unknown URI: " + uri);
		}
	} finally {
		// Commits if the chosen case reached setTransactionSuccessful, otherwise rolls back. Each
		// case calls it only after its loop, so a partial batch is never kept.
		writableDatabase.endTransaction();
	}

	// values.length counts rows submitted, not rows changed. A row that OR REPLACE wrote over an
	// existing one still counts once.
	return returnCount;
}
}
