/*
 * Copies each localization's id, base id, ISO code, language, region and position into a row of
 * the localization table, then inserts all rows through the content resolver in one bulk call and
 * returns the count it reports.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.Localization;

import java.util.List;

public class LocalizationDB {
    public int insertList(Context context, List<Localization> list) {
        // An empty list gives an empty array, so bulkInsert is still called, with no rows.
        ContentValues[] insertValuesList = new ContentValues[list.size()];
        int i = 0;
        for (Localization localization : list) {
            ContentValues values = new ContentValues(6);
            values.put("_id", localization.getId());
            values.put("ID_BASE", localization.getIdBase());
            values.put("ISO", localization.getIso());
            values.put("LANGUAGE", localization.getLanguage());
            values.put("REGION", localization.getRegion());
            values.put("POSITION", localization.getPosition());

            insertValuesList[i++] = values;
        }

        return context.getContentResolver().bulkInsert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/localization"), insertValuesList);
    }
}
