/*
 * Records an ordering of palettes: each palette id in the list becomes a palette_position row
 * paired with its 0-based index, all inserted in one bulk call.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;

import java.util.List;

public class PalettePositionDB {
    public int insertList(Context context, List<Long> list) {
        // Insert each palette position in db
        ContentValues[] insertValuesList = new ContentValues[list.size()];
        int i = 0;
        for (Long idPalette : list) {
            ContentValues values = new ContentValues(2);
            // A palette id that appears twice yields two rows with different positions.
            values.put("PALETTE_ID", idPalette);
            values.put("POSITION", i);

            insertValuesList[i++] = values;
        }

        return context.getContentResolver().bulkInsert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette_position"), insertValuesList);
    }
}
