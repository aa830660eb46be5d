/*
 * Keeps the in-memory list of polls not yet finished under the "poll_id_answers" key. initialize
 * drops ids that are already stored. addDonePoll stores the id and removes that poll from the
 * list. The list stays empty until initialize is called.
 */
package com.lanrevio.ninetyfour.percent.polls

import android.annotation.SuppressLint
import android.content.Context
import com.lanrevio.ninetyfour.percent.polls.model.Poll

object PollsManager {

    var polls: List<Poll> = emptyList()
        private set


    fun initialize(context: Context, polls: List<Poll>) {
        this.polls = removeCompletedPollsFromList(context, polls, "poll_id_answers")
    }

    @SuppressLint("ApplySharedPref")
    fun addDonePoll(context: Context, donePoll: Poll) {
        // A poll without an id is neither stored nor removed.
        if (donePoll.id == null) return
        addCompletedPoll(context, donePoll, "poll_id_answers")

        this.polls = removePollFromList(donePoll, polls)
    }


}
