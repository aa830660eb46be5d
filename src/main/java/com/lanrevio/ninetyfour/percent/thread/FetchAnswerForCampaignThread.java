/*
 * Loads the answers of one theme from the `answer_campaign_table` content URI on a background
 * thread and posts them to a Handler. run() fetches rows for mThemeId. It builds an AnswerPrimary
 * for each row whose ANSWER_ID is 0 and an AnswerSynonymous for every other row, linking each
 * synonym to its primary through a map keyed by _id. The finished list goes out in a Bundle tagged
 * with thread_id 4 through sendMessage.
 */
package com.lanrevio.ninetyfour.percent.thread;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.model.Answer;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.AnswerSynonymous;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchAnswerForCampaignThread extends SafeMemoryThread
{
	/**
	 * Theme whose campaign answers are fetched; it is bound as the single THEME_ID selection
	 * argument.
	 */
	private long mThemeId;

	public FetchAnswerForCampaignThread(Handler handler, long themeId)
	{
		super(handler);
		mThemeId = themeId;
	}

	@Override
	public void run()
	{
		super.run();
		// Query
		String sortOrder = "AC.ANSWER_ID ASC, AC._id ASC";

		Cursor cursor = AppController.getInstance().getContentResolver().query(
				Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_table"),
				new String[] { "AC._id", "AC.ANSWER_STR", "AC.PERCENT", "AC.ANSWER_ID", "AC.DISPLAYABLE", "AC.CLUE",
						"APC.FIND", "APC.USED_JOKER", "APC.JSON_JOKER", "APC.USED_CLUE" },
				"THEME_ID = ?",
				new String[] { String.valueOf(mThemeId) },
				sortOrder);

		// Pre-sized to the row count, since every row adds exactly one Answer.
		List<Answer> answer_list = new ArrayList<>(cursor.getCount());
		// Maps a primary answer's _id to its object, so later synonym rows can look up their
		// primary.
		Map<Long, Answer> answerPrimaryMap = new HashMap<>();
		while (cursor.moveToNext())
		{
			Answer answer;
			// ANSWER_ID 0 marks a primary answer; any other value is the _id of the primary that
			// this row is a synonym of.
			if (cursor.getLong(cursor.getColumnIndexOrThrow("ANSWER_ID")) == 0)
			{
				//This answer is a PrimaryAnswer
				answer = new AnswerPrimary(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
					cursor.getString(cursor.getColumnIndexOrThrow("ANSWER_STR")),
					cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT")),
					cursor.getInt(cursor.getColumnIndexOrThrow("FIND")) == 1,
					cursor.getInt(cursor.getColumnIndexOrThrow("USED_JOKER")) == 1,
					cursor.getString(cursor.getColumnIndexOrThrow("JSON_JOKER")));

				// Primaries already found are flagged for display as found right away.
				if (((AnswerPrimary)answer).isFind()){
					((AnswerPrimary)answer).setDisplayFind(true);
				}

				answerPrimaryMap.put(answer.getId(), answer);
			}
			else
			{
				// If the primary named by ANSWER_ID was not read earlier, the map returns null and
				// the synonym is built with a null primary.
				answer = new AnswerSynonymous(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
					cursor.getString(cursor.getColumnIndexOrThrow("ANSWER_STR")),
					(AnswerPrimary) answerPrimaryMap.get(cursor.getLong(cursor.getColumnIndexOrThrow("ANSWER_ID"))),
					cursor.getInt(cursor.getColumnIndexOrThrow("DISPLAYABLE")) == 1);
			}
			answer_list.add(answer);
		}

		cursor.close();
		Bundle bundle = new Bundle();
		// The receiving Handler tells result types apart by thread_id.
		bundle.putInt("thread_id", 4);
		// The cast holds because answer_list was created as an ArrayList.
		bundle.putParcelableArrayList("answer_list", (ArrayList<? extends Parcelable>) answer_list);
		sendMessage(bundle);
	}
}
