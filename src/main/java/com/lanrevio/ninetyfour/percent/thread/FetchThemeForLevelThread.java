/*
 * Runs on a worker thread to load every theme of one level, work out how much of each theme has
 * been found, unlock the level's first three stars as their themes reach the maximum percent, and
 * record which themes are unfinished or unstarted. run reads the theme rows in type then id order.
 * Where the stored percent is below the maximum, it sums the percents of the found answers
 * instead. On the row that earns a star, it writes the star bitmask to level progression. It then
 * merges per-theme tags with lists kept in player preferences, sends them as profile attributes,
 * and posts the themes and the earlier star count through sendMessage, which holds the result
 * while paused and drops it once destroyed.
 */
package com.lanrevio.ninetyfour.percent.thread;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.loca.LocaFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Fetch theme for a Level
 *
 */
public class FetchThemeForLevelThread extends SafeMemoryThread {

    /**
     * The level whose themes are read; run calls addStar on it and reads getBitMaskStar right
     * after, to persist the bitmask.
     */
    private Level mLevel;

    public FetchThemeForLevelThread(Handler handler, Level level) {
        super(handler);
        this.mLevel = level;
    }

    @Override
    public void run() {
        // The base run logs the start and stores the timestamp that sendMessage uses for its
        // timing log, so it has to run before the work.
        super.run();
        // Rows come back ordered by TYPE then _id. That order fixes both the star slot each row
        // maps to (row index 0, 1, 2) and the 1-based tag numbers built later, so changing the
        // sort changes which themes unlock which stars.
        Cursor cursor = AppController.getInstance().getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme"),
                new String[]{"T._id", "T.TYPE", "T.TEXT", "T.COPYRIGHT", "TP.PERCENT_FIND"},
                "LEVEL_ID = ?", new String[]{String.valueOf(mLevel.getId())},
                "T.TYPE ASC, T._id ASC");
        ArrayList<Theme> themeList = new ArrayList<Theme>(cursor.getCount());
        // Attributes are collected on this builder through the run and only go out together in the
        // send call after the preference updates.
        LocaFeature.LocaProfileAttributeBuilder profileAttributeBuilder = TagManager.loca().profileAttributes();
        Resources res = AppController.getInstance().getResources();
        //for sending to loca at the end
        ArrayList<String> unfinishedThCurrentList = new ArrayList<String>();
        ArrayList<String> finishedThCurrentList = new ArrayList<String>();
        ArrayList<String> unstartedThCurrentList = new ArrayList<String>();
        ArrayList<String> startedThCurrentList = new ArrayList<String>();

        Theme theme;
        // Starts at -1 so the increment at the top of each iteration makes it the 0-based index of
        // the current row.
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
            //theme fully found: use the stored percent
            if (cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")) == AppController.getInstance().getResources().getInteger(R.integer.max_percent)) {
                theme.addPercent(cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")));
                //otherwise sum the percents of the found answers
            } else {
                // Only answers with FIND = 1 and ANSWER_ID = 0 for this theme are summed; for
                // example, found answers of 30, 25 and 10 pass 65 to addPercent, and with no found
                // answers the sum stays 0.
                Cursor percentCursor = AppController.getInstance().getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"),
                        new String[]{"A.PERCENT"},
                        "THEME_ID = ? AND A.ANSWER_ID = 0 AND FIND = 1", new String[]{String.valueOf(theme.getId())},
                        "A.ANSWER_ID ASC, A._id ASC");

                int sum = 0;
                while(percentCursor.moveToNext()){
                    sum += percentCursor.getInt(percentCursor.getColumnIndexOrThrow("PERCENT"));
                }

                // Closed before the next row, so at most one answer cursor is open at a time.
                percentCursor.close();

                theme.addPercent(sum);
            }

            // This is read once on the first row, before any star check, so the value sent is
            // the count from before this run. An empty cursor sends 0.
            if (cursorCount == 0) {
                countOfStarBeforeSynchronize = mLevel.getTotalStarsUnlocked();
            }


            // A theme at or above max_percent earns a star only if it is one of the first three
            // rows and that slot's bit is not already set. A fourth or later finished row never
            // earns one, and an already unlocked slot leaves starEarned false, so nothing is
            // written.
            if (theme.getPercentFind() >= AppController.getInstance().getResources().getInteger(R.integer.max_percent)) {
                if (cursorCount == 0 && !mLevel.firstStarUnlock()) {
                    mLevel.addStar(Level.FIRST_STAR_BITMASK);
                    starEarned = true;
                } else if (cursorCount == 1 && !mLevel.secondStarUnlock()) {
                    mLevel.addStar(Level.SECOND_STAR_BITMASK);
                    starEarned = true;
                } else if ((cursorCount == 2 && !mLevel.thirdStarUnlock())) {
                    mLevel.addStar(Level.THIRD_STAR_BITMASK);
                    starEarned = true;
                }
            }
            // The progression row is written right after each earned star, with the whole current
            // bitmask rather than just the new bit. update is tried first for this level and the
            // selected localization; when it changes 0 rows, no row exists yet, so the same values
            // plus the two key columns are inserted.
            if (starEarned) {
                ContentValues cv = new ContentValues();
                cv.put("BITMASK_STAR", mLevel.getBitMaskStar());
                if (AppController.getInstance().getContentResolver().update(Uri.parse(
                        NFPercentContract.BASE_CONTENT_URI + "/level_progression"), cv,
                        "LEVEL_ID = ? AND LOCALIZATION_ID = ?",
                        new String[]{String.valueOf(mLevel.getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())}) == 0) {
                    cv.put("LEVEL_ID", mLevel.getId());
                    cv.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    AppController.getInstance().getContentResolver().insert(
                            Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level_progression"), cv);
                }
            }
            // Every row is kept in cursor order, whether or not it earned a star.
            themeList.add(theme);
        }

        // Tags have the form numLevel-position, with position counted from 1 in row order; for
        // example, the third row of level 5 gives 5-3.
        int counter=1;
        for(Theme th : themeList){
            // The two tests split themes differently. A theme goes to the unfinished list only
            // when it is not finished and above 0, so the finished list also receives unplayed
            // themes at 0. For level 5 with a finished theme at 100, an unfinished one at 40 and
            // one at 0, this gives unfinished [5-2], finished [5-1, 5-3], unstarted [5-3] and
            // started [5-1, 5-2].
            if(!th.isFinished() && th.getPercentFind() > 0) {
                //is not finished but played
                unfinishedThCurrentList.add(mLevel.getNumLevel() + "-" + counter);
            }
            else{
                finishedThCurrentList.add(mLevel.getNumLevel() + "-" + counter);
            }

            if(th.getPercentFind() == 0){
                //is unplayed
                unstartedThCurrentList.add(mLevel.getNumLevel() + "-" + counter);
            }
            else{
                startedThCurrentList.add(mLevel.getNumLevel() + "-" + counter);
            }
            counter++;
        }




        // When this level has unfinished themes, they are merged with the tags stored under
        // sub_level_unfinished_pref, a single key that holds tags of any level since the tags
        // carry the level number.
        if(unfinishedThCurrentList.size() > 0) {
            int size = unfinishedThCurrentList.size();
            String data[] = new String[size];
            int i = 0;
            for (String id : unfinishedThCurrentList) {
                data[i++] = id;
            }
            String[] previouslyUnfinishedThList = null;
            // Stored as comma-joined tags with a trailing comma; split drops the trailing empty
            // piece, so 5-1,7-2, yields [5-1, 7-2]. An empty preference leaves the array null and
            // takes the else branch.
            String storedTags = AppPrefs.getPrefsPlayer().getString("sub_level_unfinished_pref", "");
            if(!storedTags.isEmpty()){
                previouslyUnfinishedThList = storedTags.split(",");
            }

            if(previouslyUnfinishedThList != null) {
                //add to queue and remove if duplicate
                ArrayList<String> themeTags = new ArrayList<String>(Arrays.asList(previouslyUnfinishedThList));
                for(int k=0;k<data.length;k++) {
                    themeTags.add(data[k]);
                }
                // Deduplicating through a HashSet loses order, so the stored and sent arrays
                // follow hash iteration order rather than play order.
                removeDuplicate(themeTags);
                //check if the previously unfinished them list is now finished
                for(int k =0; k<finishedThCurrentList.size();k++) {
                    // Each finished tag is removed once, which clears it fully after
                    // deduplication; for example, stored [5-1, 7-2] plus current [5-2], minus
                    // finished [5-1, 5-3], leaves 7-2 and 5-2.
                    themeTags.remove(finishedThCurrentList.get(k));
                }
                //transform to string array
                data = themeTags.toArray(new String[themeTags.size()]);

                //store to prefs
                StringBuilder tagUnfinished = new StringBuilder();
                for(int k=0;k<data.length;k++){
                    tagUnfinished.append(data[k]);
                    tagUnfinished.append(",");
                }
                // commit writes synchronously on this worker thread. An emptied list stores an
                // empty string, which the next run reads as no stored tags.
                AppPrefs.getEditorPlayer().putString("sub_level_unfinished_pref", tagUnfinished.toString()).commit();
                //send to loca
                profileAttributeBuilder.attribute(res.getString(R.string.theme_non_resolu), data);
            }
            else{
                //if prefs is empty => push data
                StringBuilder tagUnfinished = new StringBuilder();
                // With no stored tags, only this level's unfinished tags are written and sent, and
                // nothing is removed.
                for(int k=0;k<size;k++){
                    tagUnfinished .append(data[k]);
                    tagUnfinished .append(",");
                }
                AppPrefs.getEditorPlayer().putString("sub_level_unfinished_pref",  tagUnfinished.toString()).commit();
                profileAttributeBuilder.attribute(res.getString(R.string.theme_non_resolu), data);
            }

        }else{
            //remove from queue
            if(finishedThCurrentList.size() > 0) {
                //check if the previously unfinished them list is now finished
                String[] previouslyUnfinishedThList = null;
                // No unfinished theme here but some finished ones: the stored tags are only pruned
                // of this level's finished tags, and nothing is written or sent when the
                // preference is empty. With an empty cursor both lists are empty and the
                // preference is left untouched.
                String storedTags = AppPrefs.getPrefsPlayer().getString("sub_level_unfinished_pref", "");
                if(!storedTags.isEmpty()){
                    previouslyUnfinishedThList = storedTags.split(",");
                }

                if(previouslyUnfinishedThList != null) {
                    ArrayList<String> themeTags = new ArrayList<String>(Arrays.asList(previouslyUnfinishedThList));
                    removeDuplicate(themeTags);
                    for(int k =0; k<finishedThCurrentList.size();k++) {
                        themeTags.remove(finishedThCurrentList.get(k));
                    }
                    String data[] = themeTags.toArray(new String[themeTags.size()]);
                    //store to prefs
                    StringBuilder tagUnfinished = new StringBuilder();
                    for(int k=0;k<data.length;k++){
                        tagUnfinished .append(data[k]);
                        tagUnfinished .append(",");
                    }

                    AppPrefs.getEditorPlayer().putString("sub_level_unfinished_pref",  tagUnfinished.toString()).commit();
                    //send to loca
                    profileAttributeBuilder.attribute(res.getString(R.string.theme_non_resolu), data);
                }
            }
        }

        //send unstarted
        if(unstartedThCurrentList.size() > 0) {
            // Same merge as for unfinished themes, under sub_level_unstarted_pref, pruned by the
            // started list instead of the finished one.
            int size = unstartedThCurrentList.size();
            String data[] = new String[size];
            int i = 0;
            for (String id : unstartedThCurrentList) {
                data[i++] = id;
            }
            String[] previouslyUnstartedThList = null;
            String storedTags = AppPrefs.getPrefsPlayer().getString("sub_level_unstarted_pref", "");
            if(!storedTags.isEmpty()){
                previouslyUnstartedThList = storedTags.split(",");
            }

            if(previouslyUnstartedThList != null) {
                //add to queue and remove if duplicate
                ArrayList<String> themeTags = new ArrayList<String>(Arrays.asList(previouslyUnstartedThList));
                for(int k=0;k<data.length;k++) {
                    themeTags.add(data[k]);
                }
                removeDuplicate(themeTags);
                //check if the previously unstarted theme list is now started
                for(int k =0; k<startedThCurrentList.size();k++) {
                    themeTags.remove(startedThCurrentList.get(k));
                }
                //transform to string array
                data = themeTags.toArray(new String[themeTags.size()]);
                //store to prefs
                StringBuilder tagUnfinished = new StringBuilder();
                for(int k=0;k<data.length;k++){
                    tagUnfinished.append(data[k]);
                    tagUnfinished.append(",");
                }
                AppPrefs.getEditorPlayer().putString("sub_level_unstarted_pref", tagUnfinished.toString()).commit();
                //send to loca
                profileAttributeBuilder.attribute(res.getString(R.string.theme_non_commence), data);
            }
            else{
                //if prefs is empty => push data
                StringBuilder tagUnfinished = new StringBuilder();
                for(int k=0;k<size;k++){
                    tagUnfinished .append(data[k]);
                    tagUnfinished .append(",");
                }
                AppPrefs.getEditorPlayer().putString("sub_level_unstarted_pref",  tagUnfinished.toString()).commit();
                profileAttributeBuilder.attribute(res.getString(R.string.theme_non_commence), data);
            }

        }else{
            if(startedThCurrentList.size() > 0) {
                //check if the previously unstarted theme list is now started
                String[] previouslyUnstartedThList = null;
                // Every theme here was started, so stored unstarted tags lose this level's tags;
                // nothing happens when the preference is empty.
                String storedTags = AppPrefs.getPrefsPlayer().getString("sub_level_unstarted_pref", "");
                if(!storedTags.isEmpty()){
                    previouslyUnstartedThList = storedTags.split(",");
                }

                if(previouslyUnstartedThList != null) {
                    ArrayList<String> themeTags = new ArrayList<String>(Arrays.asList(previouslyUnstartedThList));
                    removeDuplicate(themeTags);
                    for(int k =0; k<startedThCurrentList.size();k++) {
                        themeTags.remove(startedThCurrentList.get(k));
                    }
                    String data[] = themeTags.toArray(new String[themeTags.size()]);
                    //store to prefs
                    StringBuilder tagUnfinished = new StringBuilder();
                    for(int k=0;k<data.length;k++){
                        tagUnfinished .append(data[k]);
                        tagUnfinished .append(",");
                    }

                    AppPrefs.getEditorPlayer().putString("sub_level_unstarted_pref",  tagUnfinished.toString()).commit();
                    //send to loca
                    profileAttributeBuilder.attribute(res.getString(R.string.theme_non_commence), data);
                }
            }
        }

        // Closed only after all rows are read; the answer cursors were already closed row by row.
        cursor.close();

        // Sends every attribute set on the builder in one call; the call still runs when no branch
        // set one.
        profileAttributeBuilder.send();

        // The handler receives the theme list in row order, together with the star count read
        // before the first row's check.
        Bundle data = new Bundle();
        // FetchThemeForThemeLevelThread sends the same thread_id 3 with the same keys, so one
        // handler path can read either result.
        data.putInt("thread_id", 3);
        data.putParcelableArrayList("theme_list", themeList);
        data.putInt("count_of_stars_before_synchronize", countOfStarBeforeSynchronize);
        // sendMessage blocks this worker while paused and drops the bundle after onDestroy.
        sendMessage(data);
    }

    /**
     * Deduplicates the list in place through a HashSet and returns the same list; callers ignore
     * the return value and keep using their own reference. The resulting order is the set's
     * iteration order.
     */
    private ArrayList<String> removeDuplicate(ArrayList<String> list)
    {
        HashSet<String> unique = new HashSet<String>();
        unique.addAll(list);
        list.clear();
        list.addAll(unique);
        return list;
    }


}
