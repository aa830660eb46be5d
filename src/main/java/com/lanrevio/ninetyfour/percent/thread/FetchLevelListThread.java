/*
 * Background thread that builds the level list for the selected localization and posts it under
 * KEY_LEVEL_LIST with thread_id 2. Only levels with exactly three themes in that localization are
 * read, in NUM_LEVEL order. Levels are numbered from 1 and unlocked either from the previous
 * level's stars or, for installs from the US update, from the star total. The last unlocked level
 * is flagged and sent to Localytics when it changes. Each level then gets three palettes from the
 * position-ordered palette table, and friends are attached to the level given by their SCORE. A
 * null level cursor posts an empty list and skips palettes and friends.
 */
package com.lanrevio.ninetyfour.percent.thread;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import com.localytics.android.Localytics;
import com.lanrevio.ninetyfour.percent.AppController;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.manager.AppManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.model.FriendFb;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Palette;

import java.util.ArrayList;

public class FetchLevelListThread extends SafeMemoryThread {

    public static final String KEY_LEVEL_LIST = "level_list";

    /**
     * Stars needed per extra unlocked level in US-update mode: for example, 7 stars / 2 = 3 levels
     * after the first.
     */
    public static final int THRESHOLD_COUNT_STARS = 2;

    public FetchLevelListThread(Handler handler) {
        super(handler);
    }

    @Override
    public void run() {
        super.run();
        ArrayList<Level> levelList;

        // Fetch levels
        Cursor cursor = AppController.getInstance().getContentResolver().query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level"),
                new String[]{
                        "L._id",
                        "L.NUM_LEVEL",
                        "LP.BITMASK_STAR"
                },
                "(SELECT COUNT(*) FROM THEME T, THEME_LOCALIZATION TL ON T._id = TL.THEME_ID AND T.LEVEL_ID = L._id AND TL.LOCALIZATION_ID = ?) = 3",
                new String[]{String.valueOf(SettingsManager.getLocalizationSelected().getId())},
                "L.NUM_LEVEL ASC");

        // This stays 0 if no level ends up flagged, for example when the query returns no rows.
        int numLevelLastUnlocked = 0;
        if (cursor == null) {
            levelList = new ArrayList<>();
        } else {
            levelList = new ArrayList<>(cursor.getCount());
            int countStars = 0;
            // numLevel is the position in the filtered result, not the NUM_LEVEL column, so
            // NUM_LEVEL values 1, 2, 5 become levels 1, 2, 3.
            int numLevel = 0;
            while (cursor.moveToNext()) {
                numLevel++;
                Level level = new Level(
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        numLevel,
                        cursor.getInt(cursor.getColumnIndexOrThrow("BITMASK_STAR")));
                // The first level is always unlocked. In normal mode each later level unlocks when
                // the previous level's star bitmask is non-zero. In US-update mode only the first
                // level unlocks here, and the star count decides the rest below.
                if (levelList.size() == 0)
                    level.setIsUnlock(true);
                else if(!AppManager.isInstallFromUSUpdate() && levelList.get(levelList.size() - 1).getBitMaskStar() > 0)
                    level.setIsUnlock(true);


                //FOR US UPDATE
                if(AppManager.isInstallFromUSUpdate())
                    countStars+=level.getTotalStarsUnlocked();

                // A locked level right after an unlocked one marks that previous level as the last
                // unlocked. When the list is empty the new level is unlocked, so the get(size - 1)
                // lookup is never reached with size 0.
                if (!level.isUnlock() && levelList.get(levelList.size() - 1).isUnlock()) {
                    levelList.get(levelList.size() - 1).setIsLastUnlocked(true);
                    numLevelLastUnlocked = levelList.get(levelList.size() - 1).getNumLevel();
                }

                // If the final row is itself unlocked, it is the last unlocked level, since no
                // locked level follows it.
                if(cursor.isLast() && level.isUnlock()){
                    level.setIsLastUnlocked(true);
                    numLevelLastUnlocked = level.getNumLevel();
                }

                // Friends are cleared here and added again from the friend_fb table at the end, so
                // each level's friends come only from this run.
                level.clearFriendFb();

                levelList.add(level);
            }

            if(AppManager.isInstallFromUSUpdate()){
                // Example with 5 levels: 20 stars give 10, capped to 4, so indices 1 to 4 unlock;
                // 3 stars give 1, so only index 1 unlocks. With 0 or 1 stars the loop does not run
                // and level 1 keeps its flag.
                int countLevelUnlock = countStars / THRESHOLD_COUNT_STARS;
                if(countLevelUnlock + 1 > levelList.size())
                    countLevelUnlock = levelList.size() - 1;
                for(int i = 1; i < countLevelUnlock+1 ; i++){
                    levelList.get(i).setIsUnlock(true);

                    if (!levelList.get(i).isUnlock() && levelList.get(levelList.size() - 1).isUnlock()) {
                        levelList.get(levelList.size() - 1).setIsLastUnlocked(true);
                        numLevelLastUnlocked = levelList.get(levelList.size() - 1).getNumLevel();
                    }

                    // On the final iteration index i becomes the last unlocked level. Level 1's
                    // flag, set during the first pass because level 2 was locked, is cleared so
                    // that only one level stays flagged.
                    if(i == countLevelUnlock && levelList.get(i).isUnlock()){
                        levelList.get(0).setIsLastUnlocked(false);
                        levelList.get(i).setIsLastUnlocked(true);
                        numLevelLastUnlocked = levelList.get(i).getNumLevel();
                    }


                }
            }
            // The preference and the Localytics profile attribute are written only when the value
            // differs from the stored one; the stored value defaults to 0.
            if (AppController.prefsApp.getInt("last_level_unlocked_localytics", 0) != numLevelLastUnlocked) {
                AppController.editorApp.putInt("last_level_unlocked_localytics", numLevelLastUnlocked).commit();
                Localytics.setProfileAttribute(AppController.getInstance().getString(R.string.localytics_last_unlocked_level), numLevelLastUnlocked, Localytics.ProfileScope.APPLICATION);
            }

            cursor.close();

            // Fetch palettes
            cursor = AppController.getInstance().getContentResolver().query(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette"),
                    new String[]{
                            "P._id",
                            "P.BACKGROUND",
                            "P.SMALL_CELL",
                            "P.MEDIUM_CELL",
                            "P.LARGE_CELL",
                            "P.XLARGE_CELL",
                            "PP.POSITION"
                    }, null, null, "POSITION ASC");
            // Palettes are keyed by their POSITION value, not by their order in the cursor.
            SparseArray<Palette> positionPaletteMap = new SparseArray<>(cursor.getCount());
            while (cursor.moveToNext())
                positionPaletteMap.append(
                        cursor.getInt(cursor.getColumnIndexOrThrow("POSITION")),
                        new Palette(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                                cursor.getString(cursor.getColumnIndexOrThrow("BACKGROUND")),
                                cursor.getString(cursor.getColumnIndexOrThrow("SMALL_CELL")),
                                cursor.getString(cursor.getColumnIndexOrThrow("MEDIUM_CELL")),
                                cursor.getString(cursor.getColumnIndexOrThrow("LARGE_CELL")),
                                cursor.getString(cursor.getColumnIndexOrThrow("XLARGE_CELL")))
                );
            cursor.close();

            // The modulo below needs at least one palette position whenever levelList is not
            // empty.
            int countPalettePosition = positionPaletteMap.size();

            for (Level level : levelList) {
                // Each level takes three consecutive positions, wrapping by the number of
                // positions. With 10 positions, level 2 gets 3, 4, 5 and level 4 gets 9, 10, 11.
                int startPositionPalette = ((level.getNumLevel() * 3) - 3) % countPalettePosition;
                int endPositionPalette = startPositionPalette + 3;

                for (int i = startPositionPalette; i < endPositionPalette; ++i) {
                    Palette palette = positionPaletteMap.get(i);
                    // A missing position, such as 10 or 11 in that example, falls back to the
                    // palette stored under key size() - 1, which is position 9 when positions run
                    // from 0 to 9.
                    if (palette == null)
                        palette = positionPaletteMap.get(positionPaletteMap.size()-1);
                    level.addPalette(palette);
                }
            }

            // Fetch friend fb
            cursor = AppController.getInstance().getContentResolver().query(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/friend_fb"),
                    null,
                    "IS_ME = ?",
                    new String[]{String.valueOf(0)},
                    "SCORE ASC");

            // Only rows with IS_ME equal to 0 are read. SCORE is used as a 1-based level number,
            // so score 3 goes to levelList index 2. Scores of 0 or less, or past the list's end,
            // are skipped.
            int score;
            while (cursor.moveToNext()) {
                score = cursor.getInt(cursor.getColumnIndexOrThrow("SCORE"));
                if (score > 0 && (score - 1) < levelList.size())
                    levelList.get(score - 1).addFriendFb(
                            new FriendFb(
                                    cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("NAME")),
                                    score));
            }
            cursor.close();
        }

        // This is posted on both paths, with an empty list when the level cursor was null.
        Bundle bundleSendToManager = new Bundle();
        bundleSendToManager.putInt("thread_id", 2);
        bundleSendToManager.putParcelableArrayList(KEY_LEVEL_LIST, levelList);
        sendMessage(bundleSendToManager);
    }
}
