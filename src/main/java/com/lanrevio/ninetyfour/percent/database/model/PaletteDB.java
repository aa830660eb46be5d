/*
 * Stores palettes in the palette table, one row per palette holding its id, background and the
 * colors for four cell sizes, through a single content-resolver bulk insert whose reported count
 * is returned.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.Palette;

import java.util.List;

public class PaletteDB {
    public int insertList(Context context, List<Palette> list) {
        // Insert each palette colors in db
        ContentValues[] insertValuesList = new ContentValues[list.size()];
        int i = 0;
        for (Palette palette : list) {
            // Capacity 6 covers the id plus the five color columns set below.
            ContentValues values = new ContentValues(6);
            values.put("_id", palette.getId());
            values.put("BACKGROUND", palette.getBackground());
            values.put("SMALL_CELL", palette.getSmallCell());
            values.put("MEDIUM_CELL", palette.getMediumCell());
            values.put("LARGE_CELL", palette.getLargeCell());
            values.put("XLARGE_CELL", palette.getXlargeCell());


            // Rows keep list order because i advances once per palette.
            insertValuesList[i++] = values;
        }

        return context.getContentResolver().bulkInsert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette"), insertValuesList);
    }
}
