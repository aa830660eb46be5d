/*
 * Writes theme-to-localization link rows in one bulk insert through the content provider, one row
 * per ThemeLocalization, each holding the theme id and the localization id.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.db.ThemeLocalization;

import java.util.List;

public class ThemeLocalizationDB {
    public int insertList(Context context, List<ThemeLocalization> list) {
        ContentValues[] values = new ContentValues[list.size()];
        int i = 0;
        for (ThemeLocalization data : list) {
            ContentValues newValue = new ContentValues(2);
            newValue.put("THEME_ID", data.getIdTheme());
            newValue.put("LOCALIZATION_ID", data.getIdLocalization());
            // The counter fills the array in list order and ends exactly at its size.
            values[i] = newValue;
            i++;
        }
        // Returns the number of rows the provider reports as inserted.
        return context.getContentResolver().bulkInsert(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_localization"),
                values);
    }
}
