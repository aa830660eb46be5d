/*
 * Saves a batch of Facebook friends in one bulk insert through the app's content provider, turning
 * each FriendFb into one row.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.FriendFb;

import java.util.List;

public class FriendFbDB {
    public int insertList(Context context, List<FriendFb> list) {
        ContentValues[] values = new ContentValues[list.size()];
        int i = 0;
        // Rows follow the list's order, and the boolean isMe is stored as 1 or 0.
        for (FriendFb friendFb : list) {
            ContentValues newValue = new ContentValues(4);
            newValue.put("_id", friendFb.getId());
            newValue.put("NAME", friendFb.getName());
            newValue.put("SCORE", friendFb.getScore());
            newValue.put("IS_ME", friendFb.isMe() ? 1 : 0);

            values[i] = newValue;
            i++;
        }
        // Returns the count the provider reports; an empty list sends an empty array.
        return context.getContentResolver().bulkInsert(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/friend_fb"),
                values);
    }
}
