/*
 * Builds the ordered level list from the content provider, decides which levels are unlocked and
 * which one is last unlocked, and pushes star-progress attributes to the analytics profile. It
 * then attaches three palettes to each level and returns the list in a bundle through the receiver
 * passed to startMe. doWork reads the levels first and applies unlockLevelsWithStars before the
 * palette query, so palettes are assigned to levels whose numbers are already final.
 */
package com.lanrevio.ninetyfour.percent.main.background.tasks;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB;
import com.lanrevio.ninetyfour.percent.manager.AppManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Palette;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver;
import com.lanrevio.ninetyfour.percent.thread.BaseResultIntentService;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.loca.LocaFeature;

import java.util.ArrayList;
import java.util.List;

public class FetchLevelListService extends BaseResultIntentService {

    /**
     * Starts this service; the level list is sent back to the given receiver.
     */
    public static void startMe(Context context, ServicesResultReceiver resultReceiver) {
        Intent intent = new Intent(context, FetchLevelListService.class);
        // The receiver travels as an intent extra under the key receiverTag.
        intent.putExtra("receiverTag", resultReceiver);
        context.startService(intent);
    }

    public FetchLevelListService() {
        super("FetchLevelListService");
    }

    @Override
    public void doWork(Intent intent) {
        Bundle resultAction = new Bundle();

        // If the level query returns a null cursor, this empty list is what gets sent.
        List<Level> levels = new ArrayList<>();

        // -- Recuperation de la liste de niveaux de la db --
        Cursor cursor = AppController.getInstance().getContentResolver().query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level"),
                new String[]{
                        "L._id",
                        "L.NUM_LEVEL",
                        "LP.BITMASK_STAR"
                },
                "(SELECT COUNT(*) FROM THEME T, " + EntityLocalizationDB.THEME.getLocalizationTableName() + " " + EntityLocalizationDB.THEME.getAlias()
                        + " ON T._id = " + EntityLocalizationDB.THEME.getAlias() + "." + EntityLocalizationDB.THEME.getEntityIdColumn()
                        + " AND T.LEVEL_ID = L._id"
                        + " AND " + EntityLocalizationDB.THEME.getAlias() + ".LOCALIZATION_ID = ?) = 3",
                new String[]{String.valueOf(SettingsManager.getLocalizationSelected().getId())},
                "L.NUM_LEVEL ASC"
        );
        if (cursor != null) {
            levels = new ArrayList<>(cursor.getCount());
            int i = 0;

            List<String> starTwoLvls = new ArrayList<>();
            String lastThirdStarLevel = "0";

            LocaFeature.LocaProfileAttributeBuilder profileAttributeBuilder = TagManager.loca().profileAttributes();
            int lastUnlockedLevel = 0;
            int totalStars = 0;

            while (cursor.moveToNext()) {
                // The level number comes from the running counter i, starting at 1, not from
                // NUM_LEVEL, so numbers are contiguous positions within the filtered result.
                Level level = new Level(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), ++i,
                        cursor.getInt(cursor.getColumnIndexOrThrow("BITMASK_STAR")));

                // The first level is always unlocked. In single-star progression, a later level
                // unlocks when the previous level has any star bit set; in multiple-star mode,
                // only the first level is unlocked here.
                if (levels.size() == 0) {
                    level.setIsUnlock(true);
                } else if (!AppManager.isMultipleStarsProgression() && levels.get(levels.size() - 1).getBitMaskStar() > 0) {
                    level.setIsUnlock(true);
                }

                if(AppManager.isMultipleStarsProgression()) {
                    // Stars are summed only in multiple-star mode, but tutorial stars are added
                    // afterwards in both modes.
                    totalStars+=level.getTotalStarsUnlocked();
                }


                // The first level is always unlocked, so this test short-circuits before
                // levels.get(-1) could run. Example in single-star mode with bitmasks 3,1,0,0:
                // levels 1 to 3 unlock, level 4 does not, so level 3 is flagged last unlocked and
                // lastUnlockedLevel becomes 3.
                if (!level.isUnlock() && levels.get(levels.size() - 1).isUnlock()) {
                    levels.get(levels.size() - 1).setIsLastUnlocked(true);
                    lastUnlockedLevel = levels.get(levels.size() - 1).getNumLevel();
                }else if (cursor.isLast()) {
                    // When every level up to the final row is unlocked, the final row itself is
                    // the last unlocked level.
                    if (level.isUnlock()) {
                        level.setIsLastUnlocked(true);
                        lastUnlockedLevel =level.getNumLevel();
                    }
                }

                levels.add(level);

                // These level numbers are collected for the two-stars analytics attribute.
                if (level.getTotalStarsUnlocked() == 2) {
                    starTwoLvls.add(level.getNumLevelStr());
                }

                // Rows arrive in ascending order, so this ends as the highest level with its third
                // star; "0" means none was found.
                if(level.thirdStarUnlock()){
                    lastThirdStarLevel = level.getNumLevelStr();
                }
            }

            totalStars = totalStars + TutorialHelperKt.getStarsForTutorial();

            // When no level has two stars, an empty array is sent, so the attribute is still set
            // in that case.
            if (starTwoLvls.size() > 0) {
                String[] starTwoLvlsArray = new String[starTwoLvls.size()];
                int k = 0;
                for (String num : starTwoLvls) {
                    starTwoLvlsArray[k] = num;
                    k++;
                }
                profileAttributeBuilder.attribute(AppController.getInstance().getString(R.string.loca_two_stars_levels), starTwoLvlsArray);
            } else {
                profileAttributeBuilder.attribute(AppController.getInstance().getString(R.string.loca_two_stars_levels), new long[0]);
            }
            if (!lastThirdStarLevel.equals("0")) {
                profileAttributeBuilder.attribute(AppController.getInstance().getString(R.string.loca_three_stars_levels), lastThirdStarLevel);

            }

            // In single-star mode, this returns lastUnlockedLevel unchanged.
            int levelUnlockWithStars = unlockLevelsWithStars(totalStars,levels,lastUnlockedLevel);

            // Zero means no level was flagged last unlocked, for example when the list is empty,
            // so nothing is stored or reported.
            if(levelUnlockWithStars!=0){
                AppPrefs.getEditorApp().putInt("last_level_unlocked_localytics",levelUnlockWithStars).commit();
                profileAttributeBuilder.attribute(AppController.getInstance().getString(R.string.loca_last_level_unlocked),levelUnlockWithStars);
            }

            // The level cursor is closed, and all profile attributes are sent together in one send
            // call.
            cursor.close();
            profileAttributeBuilder.send();

            // -- Recuperation de la liste de palettes de la db --
            Cursor cursorPalette = AppController.getInstance().getContentResolver().query(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette"),
                    new String[]{
                            "P._id",
                            "P.BACKGROUND",
                            "P.SMALL_CELL",
                            "P.MEDIUM_CELL",
                            "P.LARGE_CELL",
                            "P.XLARGE_CELL",
                            "PP.POSITION"
                    },
                    null,
                    null,
                    "POSITION ASC"
            );

            SparseArray<Palette> palettes = new SparseArray<>(cursorPalette.getCount());
            Palette palette;

            while (cursorPalette.moveToNext()) {
                palette = new Palette(cursorPalette.getLong(cursorPalette.getColumnIndexOrThrow("_id")),
                        cursorPalette.getString(cursorPalette.getColumnIndexOrThrow("BACKGROUND")),
                        cursorPalette.getString(cursorPalette.getColumnIndexOrThrow("SMALL_CELL")),
                        cursorPalette.getString(cursorPalette.getColumnIndexOrThrow("MEDIUM_CELL")),
                        cursorPalette.getString(cursorPalette.getColumnIndexOrThrow("LARGE_CELL")),
                        cursorPalette.getString(cursorPalette.getColumnIndexOrThrow("XLARGE_CELL")));

                // Palettes are keyed by their POSITION value, not by insertion index, so gaps in
                // positions leave empty keys.
                palettes.append(cursorPalette.getInt(cursorPalette.getColumnIndexOrThrow("POSITION")), palette);
            }

            cursorPalette.close();

            // each level gets three consecutive palettes, wrapping around the palette list
            int size = palettes.size();
            int startPosition, p;
            for (Level l : levels) {
                // Example with palettes at positions 0 to 9: level 4 starts at (12 - 3) % 10 = 9
                // and asks for keys 9, 10 and 11.
                startPosition = size == 0 ? 0 : (l.getNumLevel() * 3 - 3) % size;
                for (p = startPosition; p < startPosition + 3; p++) {
                    palette = palettes.get(p);
                    if (palette == null) {
                        // A missing key, such as 10 or 11 in that example, falls back to the
                        // palette stored under key size-1.
                        palette = palettes.get(palettes.size() - 1);
                    }
                    l.addPalette(palette);
                }
            }
        }

        // Thread id 2 and message code 2 identify this result to the receiver.
        resultAction.putInt("thread_id", 2);
        // This cast holds because levels is only ever assigned ArrayList instances.
        resultAction.putParcelableArrayList("level_list", (ArrayList<Level>) levels);
        sendResultMessage(2, resultAction);
    }

    /**
     * In multiple-star mode, unlocks the levels at indices 1 through totalStars/2 and returns the
     * number of the new last unlocked level; otherwise it returns lastUnlockedLevel unchanged.
     * Example: 7 stars gives quotient 3, so levels 2 to 4 unlock, level 4 becomes last unlocked,
     * and 4 is returned.
     */
    public static int unlockLevelsWithStars(int totalStars, List<Level> levels,int lastUnlockedLevel) {

        if(AppManager.isMultipleStarsProgression()) {
        // one extra level is unlocked for every two stars
        int quotient = totalStars / 2;

        // The cap keeps indices in range: 3 levels with 10 stars gives quotient 5, which is capped
        // to 2. With an empty list, quotient becomes -1 and the loop does not run.
        if((quotient+1)>levels.size()){
            quotient = levels.size()-1;
        }

            // With fewer than two stars, quotient is 0, the loop is skipped, and the value
            // computed in doWork is returned.
            for (int i = 1; i < quotient + 1; i++) {

                levels.get(i).setIsUnlock(true);
                // the level before is no longer the last unlocked one
                levels.get(i - 1).setIsLastUnlocked(false);

                if (!levels.get(i).isUnlock() && levels.get(levels.size() - 1).isUnlock()) {
                    levels.get(levels.size() - 1).setIsLastUnlocked(true);
                    lastUnlockedLevel = levels.get(levels.size() - 1).getNumLevel();
                    break;
                } else if (i == quotient) {

                    // At the last index reached, that level takes the last-unlocked flag and its
                    // number is returned.
                    if(levels.get(i).isUnlock()) {
                        levels.get(i).setIsLastUnlocked(true);
                        lastUnlockedLevel = levels.get(i).getNumLevel();
                        break;
                    }
                }
            }
        }
        return lastUnlockedLevel;
    }

}
