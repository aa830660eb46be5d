/*
 * Runs the poll-answering screen: the user types words one at a time, and once three are collected
 * the confirmation buttons appear. Words build up in currentPollAnswers and are echoed,
 * comma-separated, in infosText. The positive button starts PostAnswerTask, which turns the words
 * into a JSON array and posts them with the locale ISO code and the first poll's id from
 * PollsManager. On success the poll is recorded as done and displayNextPoll binds whatever poll is
 * now first, which clears the collected words. On failure a toast appears and the buttons come
 * back for a retry.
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
import com.lanrevio.ninetyfour.percent.polls.model.PostPollAnswerResponse
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils
import com.lanrevio.ninetyfour.percent.utils.extension.startActivityAnimated
import com.squareup.picasso.Picasso
import com.gardenor.analytics.TagManager

import okhttp3.FormBody

class AnswerPollActivity : BasePollActivity() {
    /**
     * Words entered for the poll on screen; resetInfosText clears them whenever a poll is
     * displayed.
     */
    private val currentPollAnswers = ArrayList<String>()

    /**
     * Builds the running list from the current infos text plus the word still in the edit field;
     * for example, infos "cat" and field "dog" give "cat, dog", and for the first word the blank
     * text gets no separator, giving just "dog".
     */
    private fun getAnswerReminderText(): String = buildString {
        append(infosText?.text)
        if (isNotBlank()) {
            append(", ")
        }
        append(addWordEditText?.text)
    }

    override fun onAddWordButtonClicked(text: String?) {
        currentPollAnswers.add(text.orEmpty())
        // This must run before the field is cleared, because getAnswerReminderText reads the new
        // word from the edit field.
        infosText?.text = getAnswerReminderText()
        addWordEditText?.text?.clear()
        // Confirmation is offered only from the third word on, and more words can still be added
        // after that.
        if (currentPollAnswers.size >= 3) {
            showConfirmationButtons()
        }
    }

    override fun onPositiveButtonClicked() {
        progressBar?.visibility = View.VISIBLE
        hideConfirmationButtons()
        // The task is kept in a field so that onStop can cancel it.
        postAnswerTask = PostAnswerTask()
        postAnswerTask?.execute()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        infosText?.text = getString(R.string.nf_answer_poll_add_words_title, 3)
        displayNextPoll()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling means onPostExecute will not run, so a request that finishes later does not
        // touch the screen after the activity stops.
        postAnswerTask?.cancel(true)
    }


    /**
     * Builds a JSON array of objects with one "w" key each; for example, cat, dog, sun gives
     * [{"w":"cat"},{"w":"dog"},{"w":"sun"}], where the first element opens the bracket and the
     * last closes it.
     */
    private fun formatAnswersForApi(): String {
        val buffer = StringBuilder()
        for ((index, answer) in currentPollAnswers.withIndex()) {
            // Escape backslashes and quotes so the answer stays a valid JSON string
            val word = answer.replace("\\", "\\\\").replace("\"", "\\\"")
            buffer.append(when (index) {
                0 -> "[{\"w\":\"" + word + "\"},"
                currentPollAnswers.size - 1 -> "{\"w\":\"" + word + "\"}]"
                else -> "{\"w\":\"" + word + "\"},"
            })
        }
        return buffer.toString()
    }

    private var postAnswerTask: PostAnswerTask? = null

    override fun displayNextPoll() {
        super.displayNextPoll()

        resetInfosText()
        // The first poll in the shared list is the one shown here and the one PostAnswerTask
        // answers.
        val polls = PollsManager.polls
        if (polls.isNotEmpty()) {
            bindView(polls[0])
        } else {
            progressBar?.visibility = View.GONE
            themeText?.setText(R.string.nf_polls_no_more_polls)
            themeText?.visibility = View.VISIBLE
            themePicture?.visibility = View.GONE
            addWordEditText?.visibility = View.GONE
            positiveButton?.visibility = View.GONE
        }
    }

    private fun bindView(poll: Poll) {
        // Text polls show their name; other types load an image whose path is built from the
        // screen density bucket and the poll id.
        if (poll.getType() === PollContentType.TEXT) {
            themeText?.text = poll.name
            themeText?.visibility = View.VISIBLE
            themePicture?.visibility = View.GONE
        } else {
            Picasso.get()
                    .load("https://images.example/theme/" + formattedDensity + "/" + poll.id + ".jpg")
                    .into(themePicture)
            themeText?.visibility = View.GONE
            themePicture?.visibility = View.VISIBLE
        }
    }

    override fun resetInfosText() {
        super.resetInfosText()
        currentPollAnswers.clear()
    }

    inner class PostAnswerTask : AsyncTask<Unit?, Unit?, PostPollAnswerResponse?>() {
        override fun doInBackground(vararg nps: Unit?): PostPollAnswerResponse? {
            // Returns null when there is no poll to answer, which onPostExecute handles as an
            // error.
            if (PollsManager.polls.isEmpty())
                return null
            val formbodyBuilder = FormBody.Builder()
            // add percent-encodes the answers; addEncoded sends the value without further percent-encoding.
            formbodyBuilder.add("a", formatAnswersForApi())
            formbodyBuilder.addEncoded("i", SettingsManager.getLocalizationSelected()!!.iso)
            formbodyBuilder.addEncoded("p", PollsManager.polls[0].id.toString())

            val body = formbodyBuilder.build()

            var result: PostPollAnswerResponse? = null
            try {
                result = NetworkUtils.postAnswers("http://backend.example/webservices/1.3/answers", body, PostPollAnswerResponse::class.java)
            } catch (e: Exception) {
            }

            // Exceptions and responses without allright set to true both become null, so the UI
            // has a single failure path.
            return if (result?.allright == true) result else null
        }

        override fun onPostExecute(result: PostPollAnswerResponse?) {
            super.onPostExecute(result)

            // Restoring the confirmation buttons lets the user retry with the same collected
            // words.
            if (result == null) {
                Toast.makeText(this@AnswerPollActivity, this@AnswerPollActivity.getString(R.string.nf_generic_error_message), Toast.LENGTH_SHORT).show()
                progressBar?.visibility = View.GONE
                showConfirmationButtons()
                return
            }
            val polls = PollsManager
            val currentPoll = polls.polls[0]
            polls.addDonePoll(this@AnswerPollActivity, currentPoll)
            TagManager.loca().event("Polls")
                    .attribute("Answered", if (currentPoll.name.isNullOrBlank()) "none" else currentPoll.name)
                    .attribute("Proposed", "none")
                    .attribute("Voted", "none")
                    .tag()

            // Flags that a poll was answered, then moves on; displayNextPoll resets the word list
            // for the next poll.
            setHasAnsweredPoll(true)
            this@AnswerPollActivity.displayNextPoll()

        }
    }

    override val layoutId: Int
        get() = R.layout.activity_answer_poll

    companion object {
        fun openMe(context: Context) {
            context.startActivityAnimated(Intent(context, AnswerPollActivity::class.java))
        }
    }

    override fun onNegativeButtonClicked() {
        //nothing
    }
}
