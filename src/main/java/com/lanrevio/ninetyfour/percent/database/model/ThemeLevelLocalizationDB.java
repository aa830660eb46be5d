/*
 * Writes theme-level-to-localization link rows in one bulk insert through the content provider,
 * one row per ThemeLevelLocalization, and returns the count the provider reports.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.db.ThemeLevelLocalization;

import java.util.List;

public class ThemeLevelLocalizationDB {
    public int insertList(Context context, List<ThemeLevelLocalization> list) {
        // The array is sized to the list, so slot i holds the row for list item i; an empty list
        // gives an empty batch.
        ContentValues[] values = new ContentValues[list.size()];

        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            ThemeLevelLocalization data = list.get(i);
            ContentValues newValue = new ContentValues(2);
            // Only the two ids are written, and the provider path below selects the target table.
            newValue.put("THEME_LEVEL_ID_COLUMN", data.getIdThemeLevel());
            newValue.put("LOCALIZATION_ID", data.getIdLocalization());
            values[i] = newValue;
        }
        return context
                .getContentResolver()
                .bulkInsert(
                        Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_level_localization_table"), values);
    }
}
