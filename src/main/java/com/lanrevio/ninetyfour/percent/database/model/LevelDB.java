/*
 * Writes levels to the level table in one bulk insert, numbering each by its place in the list,
 * and returns the resolver's inserted-row count.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.Level;

import java.util.List;

public class LevelDB {
    public int insertList(Context context, List<Level> list) {
        ContentValues[] insertValuesList = new ContentValues[list.size()];
        int i = 0;
        for (Level level : list) {
            ContentValues values = new ContentValues(2);
            values.put("_id", level.getId());
            // The number is read before i is incremented, so levels get 0-based numbers in list
            // order: for three levels, 0, 1 and 2.
            values.put("NUM_LEVEL", i);

            insertValuesList[i++] = values;
        }

        return context.getContentResolver().bulkInsert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level"), insertValuesList);
    }
}
