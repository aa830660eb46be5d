/*
 * Loads the answers of one theme on a background thread from either the `answer_of_theme_level` or
 * the `answer` content URI, chosen by mIsThemeLevel, and posts them to a Handler. run() fetches
 * rows for mThemeId ordered by ANSWER_ID and then _id. It builds an AnswerPrimary for each row
 * whose ANSWER_ID is 0 and an AnswerSynonymous for every other row, linking each synonym to its
 * primary through a map keyed by _id. The list is sent in a Bundle tagged with thread_id 4 through
 * sendMessage.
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

public class FetchAnswerForThemeThread extends SafeMemoryThread
{
	private long mThemeId;
	/**
	 * Selects the content URI only; the projection and selection are the same for both tables.
	 */
	private boolean mIsThemeLevel;

	public FetchAnswerForThemeThread(Handler handler, long themeId, boolean isThemeLevel)
	{
		super(handler);
		mThemeId = themeId;
		mIsThemeLevel = isThemeLevel;
	}

	@Override
	public void run()
	{
		super.run();
		// Query
		String sortOrder = "A.ANSWER_ID ASC, A._id ASC";

		Cursor cursor = AppController.getInstance().getContentResolver().query(
				Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/" + (mIsThemeLevel ? "answer_of_theme_level" : "answer")),
				new String[] { "A._id", "A.ANSWER_STR", "A.PERCENT", "A.ANSWER_ID", "A.DISPLAYABLE", "A.CLUE", "AP.FIND",
						"AP.USED_JOKER", "AP.JSON_JOKER", "AP.USED_CLUE" },
				"THEME_ID = ?",
				new String[] { String.valueOf(mThemeId) },
				sortOrder);

		// Pre-sized to the row count, since each row yields one Answer.
		List<Answer> answer_list = new ArrayList<>(cursor.getCount());
		// Holds the primary answers by _id for the synonym rows that follow.
		Map<Long, Answer> answerPrimaryMap = new HashMap<>();
		while (cursor.moveToNext())
		{
			Answer answer;
			// ANSWER_ID 0 marks a primary; any other value is the _id of the primary this row is a
			// synonym of.
			if (cursor.getLong(cursor.getColumnIndexOrThrow("ANSWER_ID")) == 0)
			{
				//This answer is a PrimaryAnswer
				answer = new AnswerPrimary(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
						cursor.getString(cursor.getColumnIndexOrThrow("ANSWER_STR")),
						cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT")),
						cursor.getInt(cursor.getColumnIndexOrThrow("FIND")) == 1,
						cursor.getInt(cursor.getColumnIndexOrThrow("USED_JOKER")) == 1,
						cursor.getString(cursor.getColumnIndexOrThrow("JSON_JOKER")));

				// Primaries already found are marked for display as found.
				if (((AnswerPrimary)answer).isFind()){
					((AnswerPrimary)answer).setDisplayFind(true);
				}

				answerPrimaryMap.put(answer.getId(), answer);
			}
			else
			{
				// A synonym whose primary was not read earlier gets null from the map and is built
				// with a null primary.
				answer = new AnswerSynonymous(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
						cursor.getString(cursor.getColumnIndexOrThrow("ANSWER_STR")),
						(AnswerPrimary) answerPrimaryMap.get(cursor.getLong(cursor.getColumnIndexOrThrow("ANSWER_ID"))),
						cursor.getInt(cursor.getColumnIndexOrThrow("DISPLAYABLE")) == 1);
			}
			answer_list.add(answer);
		}

		cursor.close();
		Bundle bundle = new Bundle();
		// This uses the same thread_id 4 as the campaign fetch, so the Handler receives both under
		// one tag.
		bundle.putInt("thread_id", 4);
		bundle.putParcelableArrayList("answer_list", (ArrayList<? extends Parcelable>) answer_list);
		// The cursor is already closed here, so the receiver only gets the built list.
		sendMessage(bundle);
	}
}
