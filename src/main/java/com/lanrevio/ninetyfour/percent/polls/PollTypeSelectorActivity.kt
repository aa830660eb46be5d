/*
 * Shows a menu of three poll buttons (answer, propose, vote), each of which opens its own
 * activity, and puts the current PollsManager.polls.size on the answer button. The propose button
 * is gated: while the "has_seen_facebook_popup" setting is not true, a tap shows a dialog tagged
 * "tag_dialog_facebook" and sets the flag. A positive click on that dialog reaches
 * positiveOnClick, which calls connectionWithClassicPermissions. onResume hides the keyboard, tags
 * the screen, and shows a thanks dialog if hasAnsweredPoll is set. onDestroy sends a "Polls"
 * analytics event.
 */
package com.lanrevio.ninetyfour.percent.polls

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.lanrevio.ninetyfour.percent.GoogleGameServiceActivity
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.dialog.GeneralDialog
import com.lanrevio.ninetyfour.percent.main.fragments.polls.PollTypeView
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.gardenor.analytics.TagManager

class PollTypeSelectorActivity : GoogleGameServiceActivity(), GeneralDialog.ButtonGeneralDialogOnClick {

    companion object {
        @JvmStatic
        fun openMe(context: Context) {
            context.startActivity(Intent(context, PollTypeSelectorActivity::class.java))
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poll_type)

        val buttonAnswer = findViewById<PollTypeView>(R.id.answer_theme_button)!!
        // The count is read only once here, and updateNotifPoll refreshes it later.
        buttonAnswer.setup(getString(R.string.polls_menu_btn_answer), ContextCompat.getDrawable(this, R.drawable.ic_answer_poll), PollsManager.polls.size) { AnswerPollActivity.openMe(buttonAnswer.context) }

        val buttonAddTheme = findViewById<PollTypeView>(R.id.add_theme_button)!!
        buttonAddTheme.setup(getString(R.string.polls_menu_btn_propose), ContextCompat.getDrawable(this, R.drawable.ic_poll_new)) {
            val prefsSettings = AppPrefs.prefsSettings
            // A null prefs object counts as "not seen", so the dialog is shown.
            if (prefsSettings != null && prefsSettings.getBoolean("has_seen_facebook_popup", false)) {
                OfferPollActivity.openMe(buttonAddTheme.context)
            } else {
                // This tag is what positiveOnClick matches to start the login.
                val dialog = GeneralDialog.newInstance(this, ContextCompat.getColor(this, R.color.light_grey_87), ContextCompat.getColor(this, R.color.light_grey_87),
                        getString(R.string.popup_msg_facebook_poll_login),
                        0, true, false, R.drawable.bt_share_facebook)
                dialog.show(supportFragmentManager, "tag_dialog_facebook")

                // The flag is saved when the dialog is shown, not when it is confirmed, so later
                // taps open OfferPollActivity directly. If editorSettings is null, nothing is
                // saved and the dialog appears again on the next tap.
                val editor = AppPrefs.editorSettings
                editor?.let {
                    it.putBoolean("has_seen_facebook_popup", true)?.commit()
                }
            }
        }

        updateNotifPoll()

        val buttonVoteTheme = findViewById<PollTypeView>(R.id.vote_theme_button)!!
        buttonVoteTheme.setup(getString(R.string.polls_menu_btn_vote), ContextCompat.getDrawable(this, R.drawable.ic_poll_vote)) { VotePollActivity.openMe(buttonVoteTheme.context) }
    }

    /**
     * Looks up the view by id on each call and reads the poll count at call time.
     */
    fun updateNotifPoll() {
        findViewById<PollTypeView>(R.id.answer_theme_button)!!.updateNotif(PollsManager.polls.size)
    }

    public override fun onResume() {
        super.onResume()
        val v = window.decorView
        // Runs every time the screen returns to the front.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(v.windowToken, 0)
        TagManager.loca().tagScreen("Polls Screen")
        // The check runs in a runnable posted to the decor view, so it happens after onResume
        // returns.
        v.post {
            if (hasAnsweredPoll) {
                // The flag is cleared before the dialog is shown, so the thanks dialog appears
                // once per answered poll.
                setHasAnsweredPoll(false)
                val dialog = GeneralDialog.newInstance(this, ContextCompat.getColor(this, R.color.light_grey_87), getString(R.string.popup_msg_poll_thanks), false)
                dialog.show(supportFragmentManager, "tag_dialog_thanks")

                updateNotifPoll()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // All three attributes are fixed at "none", whatever the user did.
        TagManager.loca().event("Polls")
                .attribute("Answered", "none")
                .attribute("Voted", "none")
                .attribute("Proposed", "none")
                .tag()
    }

    override fun negativeOnClick(tag: String?) {
        // Do nothing
    }

    override fun positiveOnClick(tag: String?) {
        // Only the facebook dialog reacts; clicks on "tag_dialog_thanks" do nothing.
        if ("tag_dialog_facebook" == tag) {
            connectionWithClassicPermissions()
        }
    }

    override fun backOnClick(v: View) {
        super.backOnClick(v)
        SoundManager.getInstance().playClicWoosh3()
    }
}
