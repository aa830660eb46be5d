/*
 * Loads the game's content into the app's content provider on a background worker and reports
 * progress through the receiver passed in the start intent. It first asks in-app billing whether
 * ads should be turned off. If the stored data version is already 104 and the language is
 * unchanged, it skips the reload and may only repair level star bitmasks. Otherwise it clears the
 * content tables and refills them from bundled JSON: common.json supplies localizations, palettes
 * and levels, and data_<id>.json supplies themes and answers for the selected localization. The
 * version marker is written only after every insert, and the final state is sent as an InitState.
 */
package com.lanrevio.ninetyfour.percent.main.background.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.LongSparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.database.model.AnswerDB;
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB;
import com.lanrevio.ninetyfour.percent.database.model.LevelDB;
import com.lanrevio.ninetyfour.percent.database.model.LocalizationDB;
import com.lanrevio.ninetyfour.percent.database.model.PaletteDB;
import com.lanrevio.ninetyfour.percent.database.model.PalettePositionDB;
import com.lanrevio.ninetyfour.percent.database.model.ThemeDB;
import com.lanrevio.ninetyfour.percent.debug.utils.DebugUtils;
import com.lanrevio.ninetyfour.percent.inapp.IabHelperDelegate;
import com.lanrevio.ninetyfour.percent.inapp.IabHelperOwner;
import com.lanrevio.ninetyfour.percent.inapp.IabResult;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.model.Answer;
import com.lanrevio.ninetyfour.percent.model.AnswerGsonAdapter;
import com.lanrevio.ninetyfour.percent.model.DataJson;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemeGsonAdapter;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.model.db.EntityLocalization;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialDBHelper;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver;
import com.lanrevio.ninetyfour.percent.save.task.SimpleTheme;
import com.lanrevio.ninetyfour.percent.service.data.RestoreThemeLevelsTask;
import com.lanrevio.ninetyfour.percent.thread.BaseResultIntentService;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.extension.ExtensionsKt;
import com.lanrevio.ninetyfour.percent.utils.extension.LongMultiSparseArray;
import com.gardenor.kutil.math.BitSet;
import com.gardenor.util.io.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

public class InitDataService extends BaseResultIntentService implements IabHelperOwner {

    /**
     * Starts the normal initialisation, without forcing a reload for a language change.
     */
    public static void startMe(Context context, ServicesResultReceiver resultReceiver) {
        startMe(context, resultReceiver, false);
    }

    /**
     * The receiver travels as the "receiverTag" extra and the flag as "isChangeLanguage", which
     * doWork reads back with a default of false.
     */
    public static void startMe(Context context, ServicesResultReceiver resultReceiver, boolean isChangeLanguage) {
        Intent intent = new Intent(context, InitDataService.class);
        intent.putExtra("receiverTag", resultReceiver);
        intent.putExtra("isChangeLanguage", isChangeLanguage);
        context.startService(intent);
    }

    public InitDataService() {
        super("InitDataService");
    }

    /**
     * Runs the whole initialisation on the service's worker thread, so blocking calls and provider
     * writes here do not hold up the UI.
     */
    @Override
    public void doWork(Intent intent) {
        // A null intent counts as a normal start.
        boolean isChangeLanguage = (intent != null) && intent.getBooleanExtra("isChangeLanguage", false);

        AppLog.d("Request IAB Inventory");
        try {
            // blockingGet waits on this thread for the billing check. A null result or any
            // exception leaves the player's ad setting unchanged, and the exception is only
            // recorded.
            Boolean isPlayerNeedStopAds = new IabHelperDelegate(this).checkStopAd(this).blockingGet();

            if (isPlayerNeedStopAds != null) {
                PlayerManager.setNoAdPlayer(isPlayerNeedStopAds);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // A language change resets the version marker to 0 and empties the content tables. It then
        // falls through to the full reload instead of taking the up-to-date branch.
        if (isChangeLanguage) {
            AppLog.d("Init data, changing lang");
            AppPrefs.getEditorApp().putInt("version_data_inserted", 0).commit();
            try {
                getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/localization"), null, null);
                getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level"), null, null);
                getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme"), null, null);
                getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_localization"), null, null);
                getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette"), null, null);
                getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette_position"), null, null);
                getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"), null, null);
                getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/tutorial_level"), null, null);

            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (AppPrefs.getPrefsApp().getInt("version_data_inserted", 0) == 104) {
            if(fixForBitmask(this)){
                callRemoteConfig(InitState.INIT_DB_LOADED);
            } else {
                callRemoteConfig(InitState.INIT_DB_ALREADY_UP_TO_DATE);
            }
            return;
        }

        AppLog.d("Parsing levels of local json");
        AssetManager am = getAssets();
        InputStreamReader inputStream = null;
        try {
            // If the asset cannot be opened, the failure is only printed and inputStream stays
            // null.
            InputStream is = am.open("data/common.json");
            inputStream = new InputStreamReader(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Theme and Answer are parsed through their own adapters. Every other DataJson field uses
        // Gson's default mapping.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Theme.class, new ThemeGsonAdapter());
        gsonBuilder.registerTypeAdapter(Answer.class, new AnswerGsonAdapter());
        Gson gson = gsonBuilder.create();
        // Gson returns null for an empty document, and that case is reported as INIT_ERROR.
        DataJson dataJson = gson.fromJson(inputStream, DataJson.class);
        IOUtil.closeQuietly(inputStream);
        // inputStream is reset so that the null check on the localized parse below depends only on
        // whether a localized file was opened.
        inputStream = null;

        if (dataJson == null) {
            sendResultMessage(InitState.INIT_ERROR);
            return;
        }

        // Runs before the localized file is chosen, because the selected localization is read from
        // SettingsManager further down.
        if (!SettingsManager.setDefaultLocalizationSelected(dataJson.getLocalizationList())) {
            AppLog.w("The default localization isn't initialized if it's first launch or is already initialized.");
        }
        AppLog.d("--> localizationList size:    %d", dataJson.getLocalizationList().size());
        AppLog.d("--> levelList size:           %d", dataJson.getLevelList().size());
        AppLog.d("--> paletteList size:         %d", dataJson.getPaletteList().size());
        AppLog.d("--> palettePositionList size: %d", dataJson.getPalettePositionList().size());

        // The tables are emptied again before inserting so that rows are never duplicated. A
        // provider that rejects a URI with IllegalArgumentException is recorded, and the load
        // carries on.
        try {
            getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/localization"), null, null);
            getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level"), null, null);
            getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme"), null, null);
            getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_localization"), null, null);
            getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette"), null, null);
            getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette_position"), null, null);
            getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"), null, null);
            getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/tutorial_level"), null, null);

        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        AppLog.d("Insert Localization");
        // Each list is cleared right after its insert because nothing later reads it again.
        new LocalizationDB().insertList(this, dataJson.getLocalizationList());
        dataJson.getLocalizationList().clear();

        AppLog.d("Insert Palette");
        new PaletteDB().insertList(this, dataJson.getPaletteList());
        dataJson.getPaletteList().clear();

        AppLog.d("Insert Palette Position");
        new PalettePositionDB().insertList(this, dataJson.getPalettePositionList());
        dataJson.getPalettePositionList().clear();

        // The file name is built from the selected localization id, so id 3 gives
        // "data/data_3.json". Locale.ROOT keeps the digits ASCII whatever the device locale.
        long localizationSelectedId = SettingsManager.getLocalizationSelected().getId();
        boolean localizedFileFound;
        try {
            InputStream is = am.open(String.format(Locale.ROOT, "data/data_%d.json", localizationSelectedId));
            inputStream = new InputStreamReader(is);
            localizedFileFound = true;
        } catch (IOException e) {
            e.printStackTrace();
            localizedFileFound = false;
        }

        // Fall back to the data file of the base localization
        if (!localizedFileFound) {
            // The base id names the file to try when no file exists for the selected localization
            // itself.
            long localizationBaseId = SettingsManager.getLocalizationSelected().getIdBase();
            try {
                InputStream is = am.open(String.format(Locale.ROOT, "data/data_%d.json", localizationBaseId));
                inputStream = new InputStreamReader(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Stays null when neither the selected nor the base file could be opened.
        DataJson localizedJson = inputStream != null ? gson.fromJson(inputStream, DataJson.class) : null;
        IOUtil.closeQuietly(inputStream);
        // On this path an error result is sent and the version is not stored. Localization and
        // palette rows are already inserted, and the next start reloads everything.
        if(localizedJson == null) {
            sendResultMessage(InitState.INIT_ERROR);
            return;
        }

        // Each theme is paired with the selected localization id. The pairs are built now because
        // the theme list is cleared once the themes are inserted.
        ArrayList<EntityLocalization> entityLocalizationList = new ArrayList<>();
        for (Theme s : localizedJson.getThemeList()) {
            entityLocalizationList.add(new EntityLocalization(s.getId(), localizationSelectedId));
        }

        AppLog.d("Code for pre version 48");
        // Must run before the level insert and before the theme list is cleared, because it reads
        // both lists and reorders the level list in place.
        updateDBForOldPlayers(dataJson, localizedJson);

        AppLog.d("Inserting Level");
        new LevelDB().insertList(this, dataJson.getLevelList());
        dataJson.getLevelList().clear();

        AppLog.d("Inserting Theme");
        new ThemeDB().insertList(this, localizedJson.getThemeList());
        localizedJson.getThemeList().clear();

        AppLog.d("Inserting Theme Localization");
        EntityLocalizationDB.THEME.insertList(this, entityLocalizationList);
        entityLocalizationList.clear();

        AppLog.d("Inserting Answer");
        new AnswerDB().insertList(this, localizedJson.getAnswerList());
        localizedJson.getAnswerList().clear();

        // Both restore steps run only after all content rows exist, and before the save table is
        // deleted below.
        new RestoreThemeLevelsTask(this).doWork();

        ThemeLevelsRestoreTask.INSTANCE.restoreThemes(this);

        // Delete the save table
        try {
            getContentResolver().delete(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/save_table"), null, null);
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // commit writes synchronously, so the 104 marker is stored before the result goes out. Any
        // earlier error return leaves it unset, which makes the next start reload everything.
        AppPrefs.getEditorApp().putInt("version_data_inserted", 104).commit();

        // Either marks the tutorial done or fills its tutorial level data, which matters because
        // the tutorial_level table was emptied above.
        if (TutorialHelperKt.isTutorialDoneOrNotNeeded()) {
            TutorialHelperKt.setTutorialAsDone();
        } else {
            TutorialDBHelper tutorialDBHelper = new TutorialDBHelper();
            tutorialDBHelper.initDB(this);
        }

        DebugUtils.exportDatabase(this);

        AppLog.d("Database inserted, Init Result : OK");
        callRemoteConfig(InitState.INIT_DB_LOADED);
    }

    /**
     * Both successful endings pass through here. In the code shown it only logs and forwards the
     * state to the receiver.
     */
    private void callRemoteConfig(InitState initState) {
        AppLog.d("InitDataService", "Fetch Remote Config");
        sendResultMessage(initState);
    }


    /**
     * For installs older than version 48, rebuilds the level stars from the saved theme progress
     * and moves those levels to the front of the level list.
     *
     * @param commonJson common.json version
     * @param localizedJson localized json version
     */
    private void updateDBForOldPlayers(DataJson commonJson, DataJson localizedJson) {
        // Only installs whose recorded install version is below 48 are migrated.
        if (SettingsManager.getVcodeInstall() < 48) {
            Cursor cursor = null;
            try {
                // Selects saved themes with some progress in the selected localization. The format
                // expands to "TP.PERCENT_FIND > ? AND LOCALIZATION_ID = ?", bound to 0 and the
                // current id.
                cursor = getContentResolver().query(
                        Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_save"),
                        new String[]{
                                "THEME_ID",
                                "PERCENT_FIND"
                        },
                        String.format("%s.%s > ? AND %s = ?", "TP", "PERCENT_FIND", "LOCALIZATION_ID"),
                        new String[]{String.valueOf(0), String.valueOf(SettingsManager.getLocalizationSelected().getId())},
                        null);

                if (cursor != null && cursor.getCount() > 0) {
                    List<Level> levelsBeforeV48 = new ArrayList<>(cursor.getCount());

                    while (cursor.moveToNext()) {
                        // Built with an empty text to serve only as a search key. Saved themes
                        // with no match in the new theme list are skipped.
                        ThemeText themeOldPosition = new ThemeText(cursor.getLong(cursor.getColumnIndexOrThrow("THEME_ID")), "");
                        if (localizedJson.getThemeList().indexOf(themeOldPosition) == -1)
                            continue;

                        // The level is keyed by the matched theme's level id. Its number is its
                        // index in the common level list, or -1 if that list lacks it.
                        Level levelOldVersion = new Level(localizedJson.getThemeList().get(localizedJson.getThemeList().indexOf(themeOldPosition)).getLevelId(), 0);
                        levelOldVersion.setNumLevel(commonJson.getLevelList().indexOf(levelOldVersion));
                        // The first saved theme of a level gives star value 1 when its
                        // PERCENT_FIND is exactly 94.
                        if (!levelsBeforeV48.contains(levelOldVersion)) {
                            if (cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")) == 94) {
                                levelOldVersion.addStar(1);
                            }

                            levelsBeforeV48.add(levelOldVersion);
                            AppLog.d("--> level id: %d - num level: %d", levelOldVersion.getId(), levelOldVersion.getNumLevel());
                        } else {
                            // For a later theme of the same level that is at 94, the one missing
                            // star is added only when the other two are already unlocked.
                            if (cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")) == 94) {
                                if (levelsBeforeV48.get(levelsBeforeV48.indexOf(levelOldVersion)).firstStarUnlock() && levelsBeforeV48.get(levelsBeforeV48.indexOf(levelOldVersion)).secondStarUnlock()) {
                                    levelsBeforeV48.get(levelsBeforeV48.indexOf(levelOldVersion)).addStar(Level.THIRD_STAR_BITMASK);
                                } else if (levelsBeforeV48.get(levelsBeforeV48.indexOf(levelOldVersion)).firstStarUnlock() && levelsBeforeV48.get(levelsBeforeV48.indexOf(levelOldVersion)).thirdStarUnlock()) {
                                    levelsBeforeV48.get(levelsBeforeV48.indexOf(levelOldVersion)).addStar(Level.SECOND_STAR_BITMASK);
                                } else if (levelsBeforeV48.get(levelsBeforeV48.indexOf(levelOldVersion)).secondStarUnlock() && levelsBeforeV48.get(levelsBeforeV48.indexOf(levelOldVersion)).thirdStarUnlock()) {
                                    levelsBeforeV48.get(levelsBeforeV48.indexOf(levelOldVersion)).addStar(Level.FIRST_STAR_BITMASK);
                                }
                            }
                        }
                    }

                    // The migrated levels are sorted, taken out of the level list and put back at
                    // its front. With levels [A, B, C, D] and only C migrated, the list becomes
                    // [C, A, B, D].
                    Collections.sort(levelsBeforeV48);
                    commonJson.getLevelList().removeAll(levelsBeforeV48);
                    commonJson.getLevelList().addAll(0, levelsBeforeV48);
                }
            } catch (SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                IOUtil.closeQuietly(cursor);
            }
        }
    }

    /**
     * Billing setup counts as usable only when its result reports success.
     */
    @Override
    public boolean onIabStartSetupCompleted(IabResult result) {
        return result.isSuccess();
    }

    private void sendResultMessage(InitState state) {
        sendResultMessage(state, new Bundle());
    }

    /**
     * Every message carries thread_id 1 and the InitState under "key_init_state_data", and is sent
     * with result code 1.
     */
    private void sendResultMessage(InitState state, Bundle bundle) {
        bundle.putInt("thread_id", 1);
        bundle.putSerializable("key_init_state_data", state);
        sendResultMessage(1, bundle);
    }

    /**
     * States delivered to the receiver. This service itself sends only INIT_ERROR, INIT_DB_LOADED
     * and INIT_DB_ALREADY_UP_TO_DATE.
     */
    public enum InitState {
        INIT_ERROR, INIT_NOT_STARTED, INIT_DB_LOADED, INIT_DB_ALREADY_UP_TO_DATE, STATE_RESULT_INIT_POLL_RECEIVED, INIT_REMOTE_CONFIG_LOADED
    }

    /**
     * For installs up to version 105, rebuilds the star bitmask of each level from the progress
     * of its themes, inserts it into the level progression table and saves that it is done.
     * */
    private boolean fixForBitmask(Context context) {
        // Returning false here makes doWork report the data as already up to date. Once the flag
        // is stored, the repair never runs again.
        if (SettingsManager.getVcodeInstall() > 105 || AppPrefs.getPrefsApp().getBoolean("bitmaskIssueFixed", false)) {
            return false;
        }
        // LEVEL_ID, [LIST OF SIMPLE_THEME]
        LongMultiSparseArray<SimpleTheme> mapLevelWithTheme = new LongMultiSparseArray<>();
        // Maps a theme id to whether its PERCENT_FIND is at least 94, meaning completed.
        LongSparseArray<Boolean> mapThemeWithBoolean = new LongSparseArray<>();
        Cursor cursorWithLevelId = null;

        try {
            // The columns are requested with table prefixes but looked up below by their bare
            // names. Only rows whose THEME_LEVEL_ID is 0 are read.
            cursorWithLevelId = context.getContentResolver().query(ExtensionsKt.buildUri("theme"),
                    new String[]{"T._id", "T.TYPE",
                            "T.LEVEL_ID",
                            "TP.PERCENT_FIND"},
                    "T.THEME_LEVEL_ID = 0", null, null);
            if (cursorWithLevelId != null) {

                int idIndex = cursorWithLevelId.getColumnIndex("_id");
                int typeIndex = cursorWithLevelId.getColumnIndex("TYPE");
                int levelIdColumn = cursorWithLevelId.getColumnIndex("LEVEL_ID");
                int percentFindIndex = cursorWithLevelId.getColumnIndex("PERCENT_FIND");

                while (cursorWithLevelId.moveToNext()) {
                    long id = cursorWithLevelId.getLong(idIndex);
                    long levelId = cursorWithLevelId.getLong(levelIdColumn);

                    // Each level collects all of its themes, and an id seen twice overwrites its
                    // completion entry.
                    mapLevelWithTheme.add(levelId, new SimpleTheme(id, cursorWithLevelId.getInt(typeIndex)));
                    mapThemeWithBoolean.put(id, cursorWithLevelId.getInt(percentFindIndex) >= 94);
                }
            }
        } finally {
            IOUtil.closeQuietly(cursorWithLevelId);
        }

        LongSparseArray<BitSet> listProgressBitmask = new LongSparseArray<>();
        for (int i = 0; i < mapLevelWithTheme.size(); i++) {
            long longBitmaskLevelId = mapLevelWithTheme.keyAt(i);
            // The level's themes are sorted by their natural order, and the first three map in
            // turn to the flag values 1, 2 and 4.
            List<SimpleTheme> themeList = CollectionsKt.sorted(mapLevelWithTheme.valueAt(i));

            final BitSet bitmaskStar = new BitSet();

            Boolean simpleThemeCompleted = mapThemeWithBoolean.get(themeList.get(0).getId());
            if (simpleThemeCompleted)
                bitmaskStar.add(1);

            simpleThemeCompleted = mapThemeWithBoolean.get(themeList.get(1).getId());
            if (simpleThemeCompleted)
                bitmaskStar.add(2);

            simpleThemeCompleted = mapThemeWithBoolean.get(themeList.get(2).getId());
            if (simpleThemeCompleted)
                bitmaskStar.add(4);

            // Levels with no completed theme get no progression row.
            if (bitmaskStar.getValue() != 0) {
                listProgressBitmask.put(longBitmaskLevelId, bitmaskStar);
            }
        }

        // Without a selected localization nothing is written and the flag stays unset, so the
        // repair is attempted again on the next start.
        if(SettingsManager.getLocalizationSelected() != null) {
            int i = 0;
            // The array is sized to the number of levels with stars, and each index is filled
            // exactly once in the loop.
            ContentValues[] contentValues = new ContentValues[listProgressBitmask.size()];
            long localizationId = SettingsManager.getLocalizationSelected().getId();
            while (i < listProgressBitmask.size()) {
                ContentValues contentValue = new ContentValues();
                contentValue.put("LEVEL_ID", listProgressBitmask.keyAt(i));
                contentValue.put("LOCALIZATION_ID", localizationId);
                contentValue.put("BITMASK_STAR", listProgressBitmask.valueAt(i).getValue());
                contentValues[i] = contentValue;

                i++;
            }

            // The rows go into level_progression in a single bulk insert. The fixed flag is then
            // saved with apply, which writes asynchronously, unlike the commit used for the
            // version marker.
            context.getContentResolver().bulkInsert(ExtensionsKt.buildUri("level_progression"), contentValues);
            AppPrefs.getEditorApp().putBoolean("bitmaskIssueFixed", true).apply();
            return true;
        }

        return false;
    }
}
