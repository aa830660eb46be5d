/*
 * Shows the daily-reward calendar as a dialog with seven day cells tinted from the "color"
 * argument; days up to the stored streak count are marked validated, and the seventh is drawn as a
 * jackpot. When opened with cashCoins, a rewarded video is requested in onStart, and once it loads
 * the double-coins group appears. Completing that video sets rewarded and dismisses the dialog.
 * Every dismissal of a cashCoins dialog asks the parent LevelsFragment to credit the coins,
 * passing rewarded. The rewarded flag is kept across recreation through the saved state bundle.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.lanrevio.ninetyfour.percent.OnRewardedAdListener
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.RewardVideoDelegate
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantBold
import com.lanrevio.ninetyfour.percent.main.fragments.levels.LevelsFragment
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.lanrevio.ninetyfour.percent.utils.extension.bundleOf
import com.gardenor.analytics.TagManager

import java.lang.ref.WeakReference

class CalendarDialogFragment: AppCompatDialogFragment(), OnRewardedAdListener {
    private lateinit var rewardedVideoDelegate: RewardVideoDelegate
    /**
     * Becomes true only when a video closes with its reward completed; saved in
     * onSaveInstanceState and restored in onCreate so a recreated dialog still reports it in
     * onDismiss.
     */
    private var rewarded = false
    /**
     * Read from the arguments in onCreate; it gates the ad request, which collect label is shown
     * and whether dismissal credits coins.
     */
    private var cashCoins = false

    companion object {
        /**
         * The keys written here must match the reads: "color" in onViewCreated and "cashCoins" in
         * onCreate.
         */
        fun newInstance(color: Int, cashCoins: Boolean = false) = CalendarDialogFragment().apply {
            arguments = bundleOf(
                    "color" to color,
                    "cashCoins" to cashCoins
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // A transparent window background leaves all visible drawing to the inflated layout.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.GeneralDialog)

        cashCoins = arguments?.getBoolean("cashCoins") ?: false
        // The delegate is lateinit and is first built here, so onStart, onResume and onPause
        // depend on onCreate having run.
        rewardedVideoDelegate = RewardVideoDelegate(WeakReference(requireContext()), this, "Calender Screen")

        if (savedInstanceState != null) {
            rewarded = savedInstanceState.getBoolean("rewarded")
        }
    }

    override fun onStart() {
        super.onStart()
        // A video is requested only while cashing coins for a player who is neither premium nor
        // ad-free; otherwise no load is started here.
        if (cashCoins && !PlayerManager.isPremium() && !PlayerManager.isNoAdPlayer()) {
            rewardedVideoDelegate.loadVideoAd()
        }
        SoundManager.getInstance().playWooshCourt1()

        // Size the dialog to 80% of the screen width, but at least wide enough for a row of three days
        if (dialog?.window != null) {
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            val deviceWidth = metrics.widthPixels
            var width = (deviceWidth * .8F).toInt()
            // Three day cells plus two side margins, enlarged by 9/8 with integer division, e.g.
            // cells of 80 px and margins of 16 px give (240 + 32) * 9 / 8 = 306.
            val minWidth = (resources.getDimensionPixelSize(R.dimen.calendar_days_size) * 3 + resources.getDimensionPixelOffset(R.dimen.calendar_side_margin) * 2) * 9 / 8
            if (width < minWidth) {
                // Capped at the screen width, so a narrow screen gets the full width rather than
                // overflowing.
                width = kotlin.math.min(minWidth, deviceWidth)
            }
            val height = resources.getDimensionPixelSize(R.dimen.calendar_dialog_height)
            dialog?.window?.setLayout(width, height)
        }
    }

    override fun onResume() {
        super.onResume()

        rewardedVideoDelegate.onResume()
    }

    override fun onPause() {
        super.onPause()

        rewardedVideoDelegate.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to 0 when there are no arguments.
        val color = arguments?.getInt("color") ?: 0

        // Day N is validated when count >= N, e.g. a count of 3 ticks days 1 to 3; the amounts 20
        // to 120 and 200 match CalendarHelper's per-day rewards.
        val count = CalendarHelper.getCurrentSuccessiveDayCount()
        requireView().findViewById<CalendarView>(R.id.cv_day_1)?.setup(color, color, 1, 20, true, count >= 1)
        requireView().findViewById<CalendarView>(R.id.cv_day_2)?.setup(color, color, 2, 40, true, count >= 2)
        requireView().findViewById<CalendarView>(R.id.cv_day_3)?.setup(color, color, 3, 60, true, count >= 3)
        requireView().findViewById<CalendarView>(R.id.cv_day_4)?.setup(color, color, 4, 80, true, count >= 4)
        requireView().findViewById<CalendarView>(R.id.cv_day_5)?.setup(color, color, 5, 100, true, count >= 5)
        requireView().findViewById<CalendarView>(R.id.cv_day_6)?.setup(color, color, 6, 120, true, count >= 6)
        // Only day 7 uses the coin color for its border and the jackpot layout.
        requireView().findViewById<CalendarView>(R.id.cv_day_7)?.setup(color, ContextCompat.getColor(view.context, R.color.coin_color), 7, 200, true, count >= 7, true)

        // The plain background color set first is replaced by the state list assigned below.
        requireView().findViewById<TextViewBryantBold>(R.id.collect_bt)!!.apply {
            setBackgroundColor(color)

            val cornerRadius = resources.getDimension(R.dimen.radius_general)
            val stateList = StateListDrawable()
            val normal = GradientDrawable().apply {
                this.cornerRadius = cornerRadius
                setColor(color)
            }
            val focused = GradientDrawable().apply {
                this.cornerRadius = cornerRadius
                setColor(ColorUtils.setColorMinusBrightness(color, 0.1F))
            }

            // A StateListDrawable uses the first matching entry, and the empty state set matches
            // everything, so the pressed entry must be added before it.
            stateList.addState(intArrayOf(android.R.attr.state_pressed), focused)
            stateList.addState(intArrayOf(), normal)

            background = stateList

            // Collect only dismisses; the crediting happens in onDismiss.
            setOnClickListener {
                dismiss()
            }
        }

//        Manage double coins and Collect buttons
        if (cashCoins) {
            // Cashing coins shows the text label; otherwise the image is shown in its place.
            requireView().findViewById<TextViewBryantBold>(R.id.collect_tv)!!.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.collect_iv)!!.visibility = View.GONE
        } else {
            requireView().findViewById<TextViewBryantBold>(R.id.collect_tv)!!.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.collect_iv)!!.visibility = View.VISIBLE
        }
        // The outcome of the video arrives later through onRewardVideoAdClosed.
        requireView().findViewById<View>(R.id.double_coins_bt)!!.setOnClickListener { rewardedVideoDelegate.videoAd.show() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("rewarded", rewarded)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // This runs for every dismissal, including Collect and a completed video, and credits
        // nothing when the parent is not a LevelsFragment.
        if (cashCoins) {
            (parentFragment as? LevelsFragment)?.creditCalendarCoins(rewarded)
        }
    }

    override fun onRewardVideoAdOpened(ad: Any) {}

    override fun onRewardVideoAdRewarded(amount: Int) {}

    /**
     * view is null once the view is destroyed, and then nothing is shown.
     */
    override fun onRewardVideoAdLoaded(ad: Any) {
        view?.findViewById<Group>(R.id.double_coins_grp)?.visibility = View.VISIBLE
    }

    override fun onRewardVideoAdClosed(rewardCompleted: Boolean) {
        // The analytics event is sent on every close, whether or not the reward was completed.
        TagManager.loca().event("RewardVideo")
                .attribute("RewardCompleted", if (rewardCompleted) "yes" else "no")
                .attribute("RewardFrom", "daily_reward")
                .tag()

        // Only a completed video sets rewarded; dismiss then leads to onDismiss, which credits
        // coins with rewarded set to true.
        if (rewardCompleted) {
            rewarded = true
            dismiss()
        }
    }

    override fun onRewardVideoAdFailedToLoad() {
        // Hides the double-coins group when no video could be loaded.
        view?.findViewById<Group>(R.id.double_coins_grp)?.visibility = View.GONE
    }
}
