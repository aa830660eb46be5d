package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;

import java.util.List;

public class ThemeDB {

    public static final String[] ALL_COLUMNS = {
            "_id",
            "TYPE",
            "TEXT",
            "COPYRIGHT",
            "LEVEL_ID",
            "THEME_LEVEL_ID",
            "TUTORIAL_LEVEL_ID",
            "REWARD_COLUMN" };

    public int insertList(Context context, List<Theme> list) {
        // Init content values
        ContentValues[] insertValuesList = new ContentValues[list.size()];
        int size = list.size();
        // Build one row per theme
        for (int i = 0; i < size; i++) {
            Theme theme = list.get(i);

            ContentValues values;

            // Type 2: text theme, type 3: picture theme
            if (theme.getType() == Theme.TYPE_TEXT) {
                values = new ContentValues(4);
            } else if (theme.getType() == Theme.TYPE_PICTURE) {
                values = new ContentValues(3);
            } else {
                // Any other type aborts the whole call before bulkInsert, so no theme from the
                // list is inserted.
                throw new IllegalArgumentException("Unknown theme type: " + theme.getType());
            }

            values.put("_id", theme.getId());
            values.put("TYPE", theme.getType());
            values.put("LEVEL_ID", theme.getLevelId());
            values.put("THEME_LEVEL_ID", theme.getThemeLevelId());
            values.put("TUTORIAL_LEVEL_ID", theme.getTutorialLevelId());
            values.put("REWARD_COLUMN", theme.getReward());
            values.put("TEXT", theme.getDescription());

            if (theme.getType() == Theme.TYPE_PICTURE && theme instanceof ThemePicture) {
                values.put("COPYRIGHT", ((ThemePicture) theme).getCopyright());
            }

            insertValuesList[i] = values;
        }

        return context.getContentResolver().bulkInsert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme"), insertValuesList);
    }

}
