/*
 * Turns answers into rows for the answer table and inserts them through the content resolver in
 * one bulk call, returning the count it reports. Subtype checks choose the real data: primary
 * answers give a percent, synonymous answers give a parent answer id and a displayable flag, and
 * other answers get zeros there.
 */
package com.lanrevio.ninetyfour.percent.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.Answer;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.AnswerSynonymous;

import java.util.List;

public class AnswerDB {

    public int insertList(Context context, List<Answer> list) {
        // Insert each answer in db
        ContentValues[] insertValuesList = new ContentValues[list.size()];
        int i = 0;
        for (Answer answer : list) {
            ContentValues values = new ContentValues(7);
            values.put("_id", answer.getId());
            values.put("ANSWER_STR", answer.getAnswer());

            // The primary and synonymous checks are independent, so each pair of columns falls
            // back on its own.
            if (answer instanceof AnswerPrimary) {
                values.put("PERCENT", ((AnswerPrimary) answer).getPercent());
                values.put("CLUE", "");
            } else {
                values.put("PERCENT", 0);
                values.put("CLUE", "");
            }

            if (answer instanceof AnswerSynonymous) {
                values.put("ANSWER_ID", ((AnswerSynonymous) answer).getAnswerParentId());
                // The boolean is stored as an integer: true becomes 1, false 0.
                values.put("DISPLAYABLE", ((AnswerSynonymous) answer).isDisplayable() ? 1 : 0);
            } else {
                values.put("ANSWER_ID", 0L);
                values.put("DISPLAYABLE", 0L);
            }

            values.put("THEME_ID", answer.getThemeId());

            insertValuesList[i++] = values;
        }

        return context.getContentResolver().bulkInsert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"), insertValuesList);
    }

}
