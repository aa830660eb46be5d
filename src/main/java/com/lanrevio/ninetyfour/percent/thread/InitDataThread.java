/*
 * Loads the game's content from bundled JSON assets into the app's content provider tables and
 * reports the outcome to a Handler. A run first decides whether work is needed: a language change
 * always reloads, otherwise a stored data version of 62 ends the run early. It parses
 * data/common.json for localizations, levels and palettes, then a per-language data file for
 * themes and answers, falling back to the base localization's file. For installs below version
 * code 48 it moves already played levels to the front before inserting. The version is saved only
 * after every insert step.
 */
package com.lanrevio.ninetyfour.percent.thread;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrevio.ninetyfour.percent.AppController;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.database.model.AnswerDB;
import com.lanrevio.ninetyfour.percent.database.model.LevelDB;
import com.lanrevio.ninetyfour.percent.database.model.LocalizationDB;
import com.lanrevio.ninetyfour.percent.database.model.PaletteDB;
import com.lanrevio.ninetyfour.percent.database.model.PalettePositionDB;
import com.lanrevio.ninetyfour.percent.database.model.ThemeDB;
import com.lanrevio.ninetyfour.percent.database.model.ThemeLocalizationDB;
import com.lanrevio.ninetyfour.percent.debug.utils.DebugUtils;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.ProfileManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.model.Answer;
import com.lanrevio.ninetyfour.percent.model.AnswerGsonAdapter;
import com.lanrevio.ninetyfour.percent.model.DataJson;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemeGsonAdapter;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.model.db.ThemeLocalization;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;

public class InitDataThread extends SafeMemoryThread{
	// Public
	public static final String 	KEY_RESULT_INIT_DATA		= "result_init_data";
	public static final int 	STATE_RESULT_INIT_OK 		= 1;
	public static final int 	STATE_RESULT_INIT_ALREADY_UP_TO_DATE = 2;
	public static final int 	STATE_RESULT_INIT_ERROR		= -1;
	/**
	 * Preferences key for the data version last inserted; 0 means nothing was inserted yet.
	 */
	public static final String 	PREF_VERSION_DATA_INSERTED 	= "version_data_inserted";
	/**
	 * Formatted with a localization id, so id 3 gives "data/data_3.json".
	 */
	public static final String DATA_ASSETS_PATH             = "data/data_%d.json";
	public static final String DATA_COMMON_ASSETS_PATH      = "data/common.json";
	
	// Private
	private final static int    COUNT_FIX_FIRST_LEVEL		= 2;
	    /**
	     * When true, run skips the version check and the old-user and paid-player flags, and
	     * always reloads the data.
	     */
	    private boolean mIsChangeLanguage = false;

	public InitDataThread(Handler handler) {
		super(handler);
	}
	
	/**
	 * Pass true to force a full reload after the user switches language.
	 */
	public InitDataThread(Handler handler, boolean isChangeLanguage) {
		super(handler);
		mIsChangeLanguage = isChangeLanguage;
	}

	@Override
	public void run() {
		super.run();
		Context context = AppController.getInstance();
		 // Empties every content table before reloading; an IllegalArgumentException from the
		 // provider is logged and the run goes on.
		 if (mIsChangeLanguage) {
			 try {
					context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/localization"), null, null);
		    	    context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level"), null, null);
		    		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme"), null, null);
		    		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_localization"), null, null);
		    		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette"), null, null);
		    		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette_position"), null, null);	    		
		    		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"), null, null);
				} catch (IllegalArgumentException exception) {
					Crashlytics.logException(exception);
				}
		 } else {
			 // Data for version 62 is already in the database, so the run reports that and leaves
			 // the tables untouched.
			 if (AppController.prefsApp.getInt(InitDataThread.PREF_VERSION_DATA_INSERTED, 0) == 62) {
				 sendResultMessage(STATE_RESULT_INIT_ALREADY_UP_TO_DATE);
					
					return;
			 }
				// Any non-zero stored version means data was inserted by an earlier launch, so the
				// profile is flagged as an old user.
				if (AppController.prefsApp.getInt(InitDataThread.PREF_VERSION_DATA_INSERTED, 0) > 0) {
					ProfileManager.setProfileIsOldUser();
				}
	    		if (AppController.prefsApp.getBoolean("first_purchase_done", false)) {
	    			PlayerManager.setPaidPlayer();
	    		}
		 }
		///////////////////////////////
    	/// INSERT COMMON DATA FILE ///
    	///////////////////////////////
		AssetManager assetManager = context.getAssets();
		Reader reader = null;
		// If the asset cannot be opened the exception is printed and reader stays null.
		try {
			InputStream ims = assetManager.open(DATA_COMMON_ASSETS_PATH);
			reader = new InputStreamReader(ims);
		} catch (IOException exception) {
			exception.printStackTrace();
		}

		GsonBuilder builder = new GsonBuilder();
		// Register adapters for the polymorphic theme and answer types
		builder.registerTypeAdapter(Theme.class, new ThemeGsonAdapter());
		builder.registerTypeAdapter(Answer.class, new AnswerGsonAdapter());
		Gson gson = builder.create();
		// The registered adapters decide which Theme and Answer subclass each JSON entry becomes.
		DataJson json = gson.fromJson(reader, DataJson.class);
		// Closed at once because the same reader variable is reused for the per-language file
		// below.
		closeReader(reader);
		// A null result posts the error state, and nothing is deleted or inserted.
		if (json == null) {
			sendResultMessage(STATE_RESULT_INIT_ERROR);
		} else {
			// A false return only logs a warning; the run still inserts the data.
			if (!SettingsManager.setDefaultLocalizationSelected(json.getLocalizationList())) {
				AppLog.w("The default localization isn't initialized if it's first launch or is already initialized.");
			}
			
			// Debug folow list size
			AppLog.d("--> localizationList size:    %d", json.getLocalizationList().size());
			AppLog.d("--> levelList size:           %d", json.getLevelList().size());
			AppLog.d("--> paletteList size:         %d", json.getPaletteList().size());
			AppLog.d("--> palettePositionList size: %d", json.getPalettePositionList().size());

			// Clears all seven tables before inserting, so no rows from an earlier load are kept;
			// a provider IllegalArgumentException is logged and insertion proceeds.
			try{
    			context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/localization"), null, null);
    			context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level"), null, null);
        		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme"), null, null);
        		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_localization"), null, null);
        		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette"), null, null);
        		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette_position"), null, null);	    		
        		context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"), null, null);
    		} catch (IllegalArgumentException exception) {
    			Crashlytics.logException(exception);
    		}

    		// Insert localization values in database.
			LocalizationDB localizationDB = new LocalizationDB();
			localizationDB.insertList(context, json.getLocalizationList());
			// Each list is emptied once its rows are stored, so the parsed objects need not stay
			// in memory for the rest of the run.
			json.getLocalizationList().clear();
						
			// Insert palette list in database.
			PaletteDB paletteDB = new PaletteDB();
			paletteDB.insertList(context, json.getPaletteList());				
			json.getPaletteList().clear();

			// Insert palette position list in database.
			PalettePositionDB palettePositionDB = new PalettePositionDB();
			palettePositionDB.insertList(context, json.getPalettePositionList());	
			json.getPalettePositionList().clear();
			
			
			/////////////////////////////////////
			/// INSERT DATA LANGUAGE OR COMMON///
			////////////////////////////////////
			boolean dataFileExistInAssets = true;
			// The selected localization picks the data file, for example id 2 opens
			// "data/data_2.json".
			long localizationId = SettingsManager.getLocalizationSelected().getId();
			
			try {
				InputStream ims = assetManager.open(String.format(DATA_ASSETS_PATH, localizationId));
				reader = new InputStreamReader(ims);
			} catch (IOException exception) {
				exception.printStackTrace();
				dataFileExistInAssets = false;
			}
			
			// With no file for the selected localization, the base localization's file is used
			// instead.
			if (!dataFileExistInAssets) {
				long baseLocalizationId = SettingsManager.getLocalizationSelected().getIdBase();

				try {
					InputStream ims = assetManager.open(String.format(DATA_ASSETS_PATH, baseLocalizationId));
					reader = new InputStreamReader(ims);
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}

			// This second file supplies the themes and answers; its levels, palettes and
			// localizations are not used.
			DataJson localeJson = gson.fromJson(reader, DataJson.class);
			closeReader(reader);

			// The localization id is needed to link themes with their localization.
			ArrayList<ThemeLocalization> themeLocalizationList = new ArrayList<ThemeLocalization>();
			for (Theme theme : localeJson.getThemeList()) {
				themeLocalizationList.add(new ThemeLocalization(theme.getId(), localizationId));
			}

			// For installs older than version code 48, moves the levels
			// already played to the front of the level order.
			if (SettingsManager.getVcodeInstall() < 48) {
				AppLog.d("1 - passe ICI");
				try {
					// Query themes already played in the selected localization
					Cursor cursorStarsThemePlayed = context.getContentResolver().query(
							Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_save"),
							new String[] { "THEME_ID", "PERCENT_FIND" },
							String.format("%s.%s > ? AND %s = ?", "TP", "PERCENT_FIND", "LOCALIZATION_ID"),
							new String[] { String.valueOf(0), String.valueOf(SettingsManager.getLocalizationSelected().getId())}, null);
					if (cursorStarsThemePlayed != null && cursorStarsThemePlayed.getCount() > 0) {
						AppLog.d("2 - passe ICI");
						ArrayList<Level> levelAlreadyPlay = new ArrayList<Level>(cursorStarsThemePlayed.getCount());
						while (cursorStarsThemePlayed.moveToNext()) {
							// A ThemeText holding only the played id is passed to indexOf to find
							// the parsed theme; played themes missing from the language file are
							// skipped.
							Theme themePlayed = new ThemeText(cursorStarsThemePlayed.getLong(cursorStarsThemePlayed.getColumnIndexOrThrow("THEME_ID")), "");
							if (localeJson.getThemeList().indexOf(themePlayed) == -1) {
								continue;
							}

							// Each played theme becomes a Level keyed by its level id, and its
							// number is that level's index in the common level list (-1 if not
							// found).
							Level levelPlayed = new Level(localeJson.getThemeList().get(localeJson.getThemeList().indexOf(themePlayed)).getLevelId(), 0);
							levelPlayed.setNumLevel(json.getLevelList().indexOf(levelPlayed));
							if (!levelAlreadyPlay.contains(levelPlayed)) {
								// On a level's first played theme, a PERCENT_FIND of 94 adds star
								// value 1.
								if (cursorStarsThemePlayed.getInt(cursorStarsThemePlayed.getColumnIndexOrThrow("PERCENT_FIND")) == 94) {
									levelPlayed.addStar(1);
								}
								levelAlreadyPlay.add(levelPlayed);
								AppLog.d("--> level id: %d - num level: %d", levelPlayed.getId(), levelPlayed.getNumLevel());
							} else {
								// For a later theme of the same level at 94, a star value is added
								// only when two of the three stars are already unlocked: 4, 2 or 1
								// depending on which pair.
								if (cursorStarsThemePlayed.getInt(cursorStarsThemePlayed.getColumnIndexOrThrow("PERCENT_FIND")) == 94) {
									if (levelAlreadyPlay.get(levelAlreadyPlay.indexOf(levelPlayed)).firstStarUnlock() && levelAlreadyPlay.get(levelAlreadyPlay.indexOf(levelPlayed)).secondStarUnlock()) {
										levelAlreadyPlay.get(levelAlreadyPlay.indexOf(levelPlayed)).addStar(4);
									} else if (levelAlreadyPlay.get(levelAlreadyPlay.indexOf(levelPlayed)).firstStarUnlock() && levelAlreadyPlay.get(levelAlreadyPlay.indexOf(levelPlayed)).thirdStarUnlock()) {
										levelAlreadyPlay.get(levelAlreadyPlay.indexOf(levelPlayed)).addStar(2);
									} else if (levelAlreadyPlay.get(levelAlreadyPlay.indexOf(levelPlayed)).secondStarUnlock() && levelAlreadyPlay.get(levelAlreadyPlay.indexOf(levelPlayed)).thirdStarUnlock()) {
										levelAlreadyPlay.get(levelAlreadyPlay.indexOf(levelPlayed)).addStar(1);
									}
								}
							}
						}

						// The played levels are sorted, removed from the level list and put back
						// at its start, so they are inserted first and keep their sorted order.
						Collections.sort(levelAlreadyPlay);
						json.getLevelList().removeAll(levelAlreadyPlay);
						json.getLevelList().addAll(0, levelAlreadyPlay);
					}
					
					if (cursorStarsThemePlayed != null) {
						cursorStarsThemePlayed.close();
					}
					AppLog.d("3 - passe ICI");
				} catch (SQLiteException exception) {
					Crashlytics.logException(exception);
				}
			}			

			// Insert in database level values.
			LevelDB levelDB = new LevelDB();
			// Levels are inserted after the reordering above, so the stored order includes it.
			levelDB.insertList(context, json.getLevelList());
			json.getLevelList().clear();	

			// Insert in database theme values.
			ThemeDB themeDB = new ThemeDB();
			themeDB.insertList(context, localeJson.getThemeList());	
			localeJson.getThemeList().clear();
			
			// Insert in database theme localization values.
			ThemeLocalizationDB themeLocalizationDB = new ThemeLocalizationDB();
			themeLocalizationDB.insertList(context, themeLocalizationList);	
			themeLocalizationList.clear();		

			// Insert in database answer values.
			AnswerDB answerDB = new AnswerDB();
			answerDB.insertList(context, localeJson.getAnswerList());	
			localeJson.getAnswerList().clear();
			
			// Clear the old save table.
			try {
		    	// Empties save_table; a provider IllegalArgumentException is logged and the run
		    	// continues.
		    	context.getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/save_table"), null, null);
			} catch (IllegalArgumentException exception) {
				Crashlytics.logException(exception);
			}
		    	
			// Saving version 62 makes later runs without a language change stop at the early
			// check; commit writes it synchronously before the OK message.
			AppController.editorApp.putInt(PREF_VERSION_DATA_INSERTED, 62).commit();
		    DebugUtils.exportDatabase("nfpDatabase.db");
            sendResultMessage(STATE_RESULT_INIT_OK);
		    
		}
	}

	/**
	 * Tags the bundle with thread_id 1 so the receiving Handler can tell this thread's result
	 * apart from others.
	 */
	private void sendResultMessage(int state) {
		Bundle bundle = new Bundle();
		bundle.putInt("thread_id", 1);
		bundle.putInt(KEY_RESULT_INIT_DATA, state);
		sendMessage(bundle);
	}

	/**
	 * Accepts null, because a failed asset open leaves the reader unset; close errors are printed
	 * and ignored.
	 */
	private static void closeReader(Reader reader) {
		if (reader == null) {
			return;
		}
		try {
			reader.close();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}
}
