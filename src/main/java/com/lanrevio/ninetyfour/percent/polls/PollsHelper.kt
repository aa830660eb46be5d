/*
 * Package-level helpers that record which polls the user has finished, plus an in-memory answered
 * flag. Finished polls are kept as sets of poll id strings in the "poll_preferences"
 * SharedPreferences file, under a key chosen by the caller. The add functions read the stored set,
 * join the new ids to it and write it back. The filter functions match polls by the string form of
 * their id.
 */
package com.lanrevio.ninetyfour.percent.polls

import android.annotation.SuppressLint
import android.content.Context
import com.lanrevio.ninetyfour.percent.polls.model.Poll

/**
 * Set once a poll is answered, offered or voted; PollTypeSelectorActivity shows its thanks popup
 * and clears it.
 */
var hasAnsweredPoll = false
    /**
     * Other files change the flag only through setHasAnsweredPoll.
     */
    private set

fun setHasAnsweredPoll(state: Boolean) = run { hasAnsweredPoll = state }

@SuppressLint("ApplySharedPref")
fun addCompletedPoll(context: Context, voteAnswered: Poll, preferenceKey: String) {
    // Adding to a Set makes repeating an id harmless.
    val completedPolls = getCompletedPollsFromPreferences(context, preferenceKey) + voteAnswered.id.toString()
    val editor = context.getSharedPreferences("poll_preferences", Context.MODE_PRIVATE).edit()
    editor.putStringSet(preferenceKey, completedPolls)
    // commit writes synchronously, so a read right after this sees the new ids; this is why the
    // lint warning is suppressed.
    editor.commit()
}

@SuppressLint("ApplySharedPref")
fun addAllCompletedPolls(context: Context, polls: List<Poll>, preferenceKey: String) {
    val completedPolls = getCompletedPollsFromPreferences(context, preferenceKey) + polls.map { it.id?.toString() }
    val editor = context.getSharedPreferences("poll_preferences", Context.MODE_PRIVATE).edit()
    editor.putStringSet(preferenceKey, completedPolls)
    editor.commit()
}

fun removePollFromList(pollToRemove: Poll, list: List<Poll>): List<Poll> {
    return list.filterNot { it.id.toString() == pollToRemove.id.toString() }
}

fun getCompletedPollsFromPreferences(context: Context, preferenceKey: String): Set<String> {
    // The emptySet default means a missing key returns an empty set, so the non-null assertion
    // holds.
    return context.getSharedPreferences("poll_preferences", Context.MODE_PRIVATE).getStringSet(preferenceKey, emptySet())!!
}

fun removeCompletedPollsFromList(context: Context, polls: List<Poll>, preferenceKey: String): List<Poll> {
    val completedPolls = getCompletedPollsFromPreferences(context, preferenceKey)
    // The stored set is read once, then checked once for each poll.
    return polls.filterNot { completedPolls.contains(it.id.toString()) }
}
