/*
 * Collects theme suggestions typed by the user, lets each one be confirmed or discarded, and sends
 * the confirmed list to the server when the user leaves through backOnClick. Pressing add shows
 * the typed word with confirmation buttons. The positive button logs an analytics event and
 * appends the text to offeredThemes. The negative button drops it, and both restore the input
 * components. If backOnClick finds at least one kept theme, it sets the shared answered flag and
 * starts PostAnswerTask, which posts the JSON array from getFormattedAnswers in the background,
 * before the base class handles the back action.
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
import com.lanrevio.ninetyfour.percent.polls.model.PostPollAnswerResponse
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils
import com.lanrevio.ninetyfour.percent.utils.TypedJsonObjectCallback
import com.lanrevio.ninetyfour.percent.utils.extension.startActivityAnimated
import com.gardenor.analytics.TagManager
import okhttp3.Call
import okhttp3.FormBody
import java.io.IOException

class OfferPollActivity : BasePollActivity() {

    /**
     * Confirmed suggestions in the order they were accepted; whether it is empty decides if
     * anything is posted on leaving.
     */
    private val offeredThemes: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayNextPoll()
    }

    /**
     * Moves the typed word into themeText and swaps the input row for the confirm and discard
     * buttons until the user decides.
     */
    override fun onAddWordButtonClicked(word: String?) {
        themeText?.text = word
        themeText?.visibility = View.VISIBLE
        showConfirmationButtons()
        hideAddTextComponents()
        addWordEditText?.text?.clear()
    }

    override fun onPositiveButtonClicked() {
        // Blank text is reported as "none" so the analytics attribute never carries an empty
        // value.
        TagManager.loca().event("Polls")
                .attribute("Proposed", if (themeText?.text.isNullOrBlank()) "none" else themeText?.text)
                .attribute("Answered", "none")
                .attribute("Voted", "none").tag()

        hideConfirmationButtons()
        // A null text is stored as an empty string, so every list entry is non-null.
        offeredThemes.add(themeText?.text?.toString() ?: "")
        showAddTextComponents()
        // The text must be stored before it is cleared here, otherwise an empty string would be
        // added.
        themeText?.text = ""
        themeText?.visibility = View.GONE
    }

    override fun onNegativeButtonClicked() {
        hideConfirmationButtons()
        themeText?.text = ""
        showAddTextComponents()
    }

    override val layoutId: Int
        get() = R.layout.activity_offer_poll

    /**
     * The flag is set before the task starts, so it stays set whether or not the post later
     * succeeds.
     */
    override fun backOnClick(view: View) {
        if (offeredThemes.isNotEmpty()) {
            setHasAnsweredPoll(true)
            PostAnswerTask().execute()
        }

        super.backOnClick(view)
    }

    /**
     * An inner class, so it reads offeredThemes and shows toasts through the activity. The server
     * result arrives through the callback rather than a task result. An IOException is dropped
     * without feedback.
     */
    inner class PostAnswerTask : AsyncTask<Unit, Unit, Unit?>() {
        override fun doInBackground(vararg params: Unit?) {
            val formBodyBuilder = FormBody.Builder()
            formBodyBuilder.add("", getFormattedAnswers())

            // An empty iso stays empty; otherwise the first element of the split iso is placed in
            // the URL path.
            val iso = if (SettingsManager.getLocalizationSelected().iso == "") "" else SettingsManager.getLocalizationSelected().iso.split(*charArrayOf())[0]
            val url = "http://polls-backend.example/webservices/suggest/" + "$iso/"
            NetworkUtils.postAnswers(url, formBodyBuilder.build(), object : TypedJsonObjectCallback<PostPollAnswerResponse?>(PostPollAnswerResponse::class.java) {
                override fun onFailure(call: Call, e: IOException) {
                }

                override fun onResponse(call: Call, response: PostPollAnswerResponse?) {
                    // A null body or allright false counts as a failed send; runOnUiThread puts
                    // the toast on the main thread.
                    if (response == null || response.allright.not()) runOnUiThread { Toast.makeText(this@OfferPollActivity, getString(R.string.error_sending_vote_wrong), Toast.LENGTH_SHORT).show() }
                }
            })
        }
    }

    /**
     * Builds a JSON array of strings from offeredThemes, closing the bracket together with the
     * last element. For example, the themes `say "hi"` and `C:\` give ["say \"hi\"","C:\\"].
     */
    fun getFormattedAnswers(): String {
        //Transform answers into json
        val stringWriter = StringBuilder()
        stringWriter.append("[")
        offeredThemes.forEachIndexed { index, theme ->
            // Escape backslashes and quotes so the theme stays a valid JSON string
            val escapedTheme = theme.replace("\\", "\\\\").replace("\"", "\\\"")
            stringWriter.append(
                    if (index == offeredThemes.size - 1)
                        "\"${escapedTheme.capitalize()}\"]"
                    else
                        "\"$escapedTheme\","
            )
        }
        return stringWriter.toString()
    }

    companion object {


        fun openMe(context: Context) {
            context.startActivityAnimated(Intent(context, OfferPollActivity::class.java))
        }
    }
}
