/*
 * Runs on a worker thread to load every theme of one theme level with its reward, compute each
 * theme's found percent, and unlock the theme level's first three stars as their themes reach the
 * maximum percent. run reads rows in type then id order and keeps the stored percent when it is at
 * the maximum; otherwise it sums the percents of the found answers. Each earned star is written to
 * theme level progression, by update and then by insert when no row exists. There is no preference
 * or analytics step, and the theme list and prior star count are posted through sendMessage.
 */
package com.lanrevio.ninetyfour.percent.thread;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel;

import java.util.ArrayList;

/**
 * Fetch theme for a Theme Level
 *
 */
public class FetchThemeForThemeLevelThread extends SafeMemoryThread {

    private ThemeLevel mThemeLevel;

    public FetchThemeForThemeLevelThread(Handler handler, ThemeLevel themeLevel) {
        super(handler);
        this.mThemeLevel = themeLevel;
    }

    @Override
    public void run() {
        // Must run first: it records the start time used by the timing log in sendMessage.
        super.run();

        // Sorted by TYPE then _id, so row indexes 0, 1 and 2 map to the first, second and third
        // star.
        Cursor cursor = AppController.getInstance().getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_of_theme_level"),
                new String[]{"T._id", "T.TYPE", "T.TEXT", "T.REWARD_COLUMN", "T.COPYRIGHT", "TP.PERCENT_FIND"},
                "THEME_LEVEL_ID = ?", new String[]{String.valueOf(mThemeLevel.getThemeLevelId())},
                "T.TYPE ASC, T._id ASC");
        ArrayList<Theme> themeList = new ArrayList<Theme>(cursor.getCount());

        Theme theme;
        int cursorCount=-1;
        int countOfStarBeforeSynchronize=0;

        while (cursor.moveToNext()) {
            cursorCount++;
            boolean starEarned = false;
            long themeId = cursor.getLong(cursor.getColumnIndex("_id"));
            String text = cursor.getString(cursor.getColumnIndex("TEXT"));

            if (cursor.getInt(cursor.getColumnIndex("TYPE")) == Theme.TYPE_TEXT) {
                theme = new ThemeText(themeId, text);
            } else {
                theme = new ThemePicture(themeId, text, cursor.getString(cursor.getColumnIndex("COPYRIGHT")));
            }
            // Read with getColumnIndexOrThrow, so a projection without REWARD_COLUMN throws
            // IllegalArgumentException here.
            theme.setReward(cursor.getInt(cursor.getColumnIndexOrThrow("REWARD_COLUMN")));


            // A stored percent equal to max_percent is taken as is and no answer query runs; any
            // other value, lower or higher, is recomputed from the found answers.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")) == AppController.getInstance().getResources().getInteger(R.integer.max_percent)) {
                theme.addPercent(cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")));
            } else {
                // otherwise sum the percents of the found answers
                Cursor percentCursor = AppController.getInstance().getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"),
                        new String[]{"A.PERCENT"},
                        "THEME_ID = ? AND A.ANSWER_ID = 0 AND FIND = 1", new String[]{String.valueOf(theme.getId())},
                        "A.ANSWER_ID ASC, A._id ASC");

                int sum = 0;
                while(percentCursor.moveToNext()){
                    sum += percentCursor.getInt(percentCursor.getColumnIndexOrThrow("PERCENT"));
                }
                percentCursor.close();
                theme.addPercent(sum);
            }

            // Read on the first row before any star check, so the value sent excludes stars earned here.
            // An empty cursor sends 0.
            if (cursorCount == 0) {
                countOfStarBeforeSynchronize = mThemeLevel.getTotalStarsUnlocked();
            }

            // Rows beyond index 2 never earn a star, and an already set slot is skipped, so no
            // write happens for it.
            if (theme.getPercentFind() >= AppController.getInstance().getResources().getInteger(R.integer.max_percent)) {
                if (cursorCount == 0 && !mThemeLevel.firstStarUnlock()) {
                    mThemeLevel.addStar(ThemeLevel.FIRST_STAR_BITMASK);
                    starEarned = true;
                } else if (cursorCount == 1 && !mThemeLevel.secondStarUnlock()) {
                    mThemeLevel.addStar(ThemeLevel.SECOND_STAR_BITMASK);
                    starEarned = true;
                } else if ((cursorCount == 2 && !mThemeLevel.thirdStarUnlock())) {
                    mThemeLevel.addStar(ThemeLevel.THIRD_STAR_BITMASK);
                    starEarned = true;
                }
            }
            if (starEarned) {
                ContentValues cv = new ContentValues();
                cv.put("BITMASK_STAR", mThemeLevel.getBitMaskStar());
                // update is tried first for this theme level and the selected localization; a 0
                // row count means no progression row exists, so one is inserted with the full
                // bitmask and both key columns.
                if (AppController.getInstance().getContentResolver().update(Uri.parse(
                        NFPercentContract.BASE_CONTENT_URI + "/theme_level_progression"), cv,
                        "THEME_LEVEL_ID = ? AND LOCALIZATION_ID = ?",
                        new String[]{String.valueOf(mThemeLevel.getThemeLevelId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())}) == 0) {
                    cv.put("THEME_LEVEL_ID", mThemeLevel.getThemeLevelId());
                    cv.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    AppController.getInstance().getContentResolver().insert(
                            Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_level_progression"), cv);
                }
            }
            themeList.add(theme);
        }

        cursor.close();


        Bundle data = new Bundle();
        // Uses the same thread_id and keys as the level fetch, so the handler reads both results
        // the same way.
        data.putInt("thread_id", 3);
        data.putParcelableArrayList("theme_list", themeList);
        data.putInt("count_of_stars_before_synchronize", countOfStarBeforeSynchronize);
        sendMessage(data);
    }
}
