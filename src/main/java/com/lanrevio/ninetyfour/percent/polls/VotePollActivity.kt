/*
 * Loads votable polls from the server, shows them one at a time, records yes or no votes and posts
 * them when the user leaves. onCreate starts RequestPollsThemesTask. It drops ids already stored
 * under "poll_id_vote", and its onPostExecute hands the list to displayNextPoll. Each vote records
 * the answer, removes the head of polls and shows the next poll. On backOnClick or onBackPressed
 * with at least one vote, the answered flag is set and PostAnswerTask posts the votes. Only a
 * successful response stores the voted ids locally, so a failed post lets those polls come back on
 * the next fetch.
 */
package com.lanrevio.ninetyfour.percent.polls

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.polls.model.Poll
import com.lanrevio.ninetyfour.percent.polls.model.PollContentType
import com.lanrevio.ninetyfour.percent.polls.model.PollResponse
import com.lanrevio.ninetyfour.percent.polls.model.PostPollAnswerResponse
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils
import com.lanrevio.ninetyfour.percent.utils.extension.startActivityAnimated
import com.squareup.picasso.Picasso
import com.gardenor.analytics.TagManager
import okhttp3.FormBody

class VotePollActivity : BasePollActivity() {

    /**
     * Each vote is keyed by its Poll. A voted poll leaves polls, so it is voted at most once, and
     * the keys become the completed ids after a successful post.
     */
    private val answers: HashMap<Poll, Boolean> = hashMapOf()
    /**
     * Queue of polls still to vote on; its first element is the one bindView shows.
     */
    private var polls: List<Poll> = emptyList()

    override val layoutId: Int
        get() = R.layout.activity_vote_poll

    override fun onAddWordButtonClicked(word: String?) {
    }

    override fun onPositiveButtonClicked() {
        onVote(true)
    }

    override fun onNegativeButtonClicked() {
        onVote(false)
    }

    private fun onVote(answer: Boolean) {
        // The head is the poll on screen; the vote buttons are hidden once the queue is empty.
        val addedPoll = polls[0]
        answers[addedPoll] = answer
        polls = removePollFromList(addedPoll, polls)
        displayNextPoll()
        TagManager.loca().event("Polls")
                .attribute("Voted", if (addedPoll.name.isNullOrBlank()) "none" else addedPoll.name)
                .attribute("Answered", "none")
                .attribute("Proposed", "none").tag()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RequestPollsThemesTask().execute()
    }

    override fun backOnClick(view: View) {
        if (answers.isNotEmpty()) {
            setHasAnsweredPoll(true)
            PostAnswerTask().execute()
        }
        super.backOnClick(view)
    }

    /**
     * Covers the system back path the same way backOnClick does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (answers.isNotEmpty()) {
            setHasAnsweredPoll(true)
            PostAnswerTask().execute()
        }
    }

    /**
     * With polls left, binds the head; with none left, the progress bar and buttons are hidden and
     * the "seen all" message is shown instead.
     */
    override fun displayNextPoll() {
        super.displayNextPoll()
        showConfirmationButtons()
        if (polls.isNotEmpty()) {
            val poll = polls[0]
            bindView(poll)
        } else {
            progressBar?.visibility = View.GONE
            themeText?.text = getString(R.string.seen_all_polls)
            themeText?.visibility = View.VISIBLE
            themePicture?.visibility = View.GONE
            positiveButton?.visibility = View.GONE
            negativeButton?.visibility = View.GONE
        }
    }

    private fun bindView(poll: Poll) {
        // TEXT polls show their name. Any other type loads an image chosen by screen density and
        // poll id.
        if (poll.getType() == PollContentType.TEXT) {
            themeText?.text = poll.name
            themeText?.visibility = View.VISIBLE
            themePicture?.visibility = View.GONE
        } else {
            val density = formattedDensity
            Picasso.get().load("https://storage.googleapis.com/web94p/theme/$density/${poll.id}.jpg").into(themePicture)
            themeText?.visibility = View.GONE
            themePicture?.visibility = View.VISIBLE
        }
    }

    /**
     * Each entry carries the poll id followed by 1 for yes or 0 for no. Entries follow HashMap
     * iteration order, and the closing bracket is written with the last entry.
     */
    private fun getFormattedAnswers(): String {
        //Transform answers into json
        val stringWriter = StringBuilder()
        stringWriter.append("[")
        answers.entries.forEachIndexed { index, (poll, answer) ->
            stringWriter.append(
                    if (index == answers.size - 1)
                        "" + poll.id + "" + (if (answer) 1 else 0) + "\"}]"
                    else
                        "" + poll.id + "" + (if (answer) 1 else 0) + "\"},"
            )
        }
        return stringWriter.toString()
    }

    private inner class RequestPollsThemesTask : AsyncTask<Unit, Unit, List<Poll>?>() {
        override fun doInBackground(vararg params: Unit?): List<Poll>? {
            val iso = if (SettingsManager.getLocalizationSelected().iso == "") "" else SettingsManager.getLocalizationSelected().iso.split(*charArrayOf())[0]
            val url = "http://polls-backend.example/webservices/vote/" + "$iso/"
            var pollResponse: PollResponse? = null
            try {
                // Any exception is swallowed and leaves pollResponse null.
                pollResponse = NetworkUtils.executeTypedRequest<PollResponse>(url, null, PollResponse::class.java)
            } catch (e: Exception) {
            }

            // A null or empty result returns null, so onPostExecute keeps the current list; at
            // start that is empty, which shows the "seen all" message.
            if (pollResponse?.polls != null && pollResponse.polls!!.isNotEmpty()) {
                return removeCompletedPollsFromList(this@VotePollActivity, pollResponse.polls!!, "poll_id_vote")
            }
            return null
        }

        override fun onPostExecute(result: List<Poll>?) {
            super.onPostExecute(result)
            if (result != null) {
                // The list is replaced only when the fetch produced polls.
                polls = result
            }
            // Runs on the main thread, so it can touch the views directly.
            displayNextPoll()
        }
    }

    private inner class PostAnswerTask : AsyncTask<Unit, Unit, PostPollAnswerResponse?>() {
        override fun doInBackground(vararg params: Unit?): PostPollAnswerResponse? {


            val formBodyBuilder = FormBody.Builder()
            // addEncoded sends the JSON value as given, without form-encoding it first.
            formBodyBuilder.addEncoded("", getFormattedAnswers())
            var pollResponse: PostPollAnswerResponse? = null
            try {
                pollResponse = NetworkUtils.postAnswers("http://polls-backend.example/webservices/vote", formBodyBuilder.build(), PostPollAnswerResponse::class.java)
            } catch (e: Exception) {
            }
            // A thrown exception, a null body and allright false are all reduced to null for
            // onPostExecute.
            return if (pollResponse == null || pollResponse.allright.not()) null else pollResponse
        }

        override fun onPostExecute(result: PostPollAnswerResponse?) {
            super.onPostExecute(result)
            //Mark answers as done locally
            if (result == null) {
                Toast.makeText(this@VotePollActivity, getString(R.string.error_sending_vote_wrong), Toast.LENGTH_SHORT).show()
            } else {
                // Ids are stored only after the server accepts the votes.
                addAllCompletedPolls(this@VotePollActivity, answers.map { it.key }, "poll_id_vote")
            }
        }
    }

    companion object {

        fun openMe(context: Context) {
            context.startActivityAnimated(Intent(context, VotePollActivity::class.java))
        }
    }

}
