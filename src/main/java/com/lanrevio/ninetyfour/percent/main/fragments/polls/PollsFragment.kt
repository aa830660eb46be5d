/*
 * Builds the polls menu from three PollTypeView buttons, each opening a different polls activity,
 * and tints the status bar from the polls color. The answer button's badge takes
 * PollsManager.polls.size when the view is created and is refreshed again in onResume. Once layout
 * has run, a posted block measures the root and then either pushes the button group down with a
 * top margin or appends a spacer the height of the bottom bar. A settings result that asks for a
 * reload detaches and reattaches the fragment, which rebuilds the whole view.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.polls

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.core.content.ContextCompat
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.main.fragments.MainActivityFragment
import com.lanrevio.ninetyfour.percent.polls.AnswerPollActivity
import com.lanrevio.ninetyfour.percent.polls.OfferPollActivity
import com.lanrevio.ninetyfour.percent.polls.PollsManager
import com.lanrevio.ninetyfour.percent.polls.VotePollActivity
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.gardenor.kutil.view.setTopMargin
import kotlinx.android.synthetic.main.fragment_polls.*

class PollsFragment : MainActivityFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window.statusBarColor exists only from API 21, hence the version check. If the fragment
        // has no activity yet, the let block is skipped and nothing is tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.let {
                it.window?.apply {
                    statusBarColor = ColorUtils.setColorMinusBrightness(ContextCompat.getColor(it, R.color.bottom_bar_polls), 0.2f)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not just once, so the badge follows the current size of
        // PollsManager.polls. A size of zero hides the badge.
        ptv_answer_poll.updateNotif(PollsManager.polls.size)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(context, R.layout.fragment_polls, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showMenuButton()

        ptv_answer_poll.setup(
                getString(R.string.polls_menu_btn_answer),
                ContextCompat.getDrawable(view.context, R.drawable.ic_polls_answer_transparent_dark),
                PollsManager.polls.size
        ) {
            AnswerPollActivity.openMe(view.context)
        }

        ptv_offer_poll.setup(
                getString(R.string.polls_menu_btn_propose),
                ContextCompat.getDrawable(view.context, R.drawable.ic_polls_propose_white_dark)
        ) {
            OfferPollActivity.openMe(view.context)
        }

        ptv_vote_poll.setup(
                getString(R.string.polls_menu_btn_vote),
                ContextCompat.getDrawable(view.context, R.drawable.ic_polls_vote_grey_dark)
        ) {
            VotePollActivity.openMe(view.context)
        }

        // Three button heights plus four medium spacings, one above, one below and two between.
        // For example, 60px buttons and 16px spacing give 180 + 64 = 244.
        val heightOfPollButtonsWithMargin = resources.getDimensionPixelSize(R.dimen.poll_type_view_height) * 3 + resources.getDimensionPixelSize(R.dimen.spacing_medium) * 4
        val bottomNavBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height)

        // Posting defers the block until after layout, when cl_fragment_root has a measured
        // height. The null fallback of 0 sends the code into the spacer branch.
        view.post {
            val heightOfFragmentRoot = cl_fragment_root?.height ?: 0
            val heightBetweenTopAndBottomBegin = (heightOfFragmentRoot / 2) - bottomNavBarHeight
            // we want to position the buttons group right before middle of the screen, which is bottom bar height towards
            // top from the middle of the screen
            //   /-----\
            // /         \
            //  _________  <-- top margin depends on the difference between the height of buttons vs bottom navigation bar
            // | button1 |
            // | button2 |
            // | button3 |
            //  ---------  <-- we want that to be exactly the top of the bottom navigation bar
            // \           /
            //   \       /
            //     -----
            if (heightBetweenTopAndBottomBegin > heightOfPollButtonsWithMargin) {
                // Centers the group inside the span from the top down to (half height minus bar
                // height). For example, a root of 1600 and a bar of 112 give 800 - 112 = 688, so
                // (688 - 244) / 2 = 222.
                val marginToTop = (heightBetweenTopAndBottomBegin - heightOfPollButtonsWithMargin) / 2
                ll_poll_type_container.setTopMargin(marginToTop)
            } else {
                // When there is not enough room, no margin is set. Instead, a Space of bottom-bar
                // height is appended after the buttons inside the container.
                val spaceToBottomNavBar = Space(view.context)
                spaceToBottomNavBar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomNavBarHeight)
                ll_poll_type_container?.addView(spaceToBottomNavBar)
            }
        }
    }

    override fun onActivityResultSettings(logout: Boolean, reload: Boolean) {
        super.onActivityResultSettings(logout, reload)
        if (reload) {
            // Detaching and then attaching in one transaction destroys and recreates the
            // fragment's view. onViewCreated then runs again and rebuilds the buttons and badge.
            // The logout flag is only passed on to super.
            fragmentManager?.beginTransaction()?.detach(this)?.attach(this)?.commit()
        }
    }
}
