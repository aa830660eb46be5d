/*
 * Credits a coin reward and then animates coins from the calendar's coin label to the header coin
 * counter. invoke adds rewardAmount through PlayerManager first. It then builds a
 * CreditCoinsAnimator whose listener reports each landed coin to LevelsFragment. When all coins
 * have landed, the listener refreshes the count, fades out the won label and coin icon, and tints
 * and fades in the arrow. After 500 ms it toggles the header layout.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.graphics.PorterDuff
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantBoldCondensed
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.CalendarView
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.utils.CreditCoinsAnimator

internal class CreditCalendarCoinsAction(
    private val fragment: LevelsFragment,
    private val rewardAmount: Int
) : () -> Unit {

    override fun invoke() {
        // Coins are credited before any view lookup, so the balance changes even when the
        // animation below is never started.
        PlayerManager.creditCoins(rewardAmount)
        val animator = CreditCoinsAnimator()
        animator.listener = object : CreditCoinsAnimator.CreditCoinsAnimatorListener {

            override fun onCoinAnimationFinish(index: Int, totalCoinAnimation: Int) {
                // For each finished coin, the fragment gets rewardAmount together with the coin's
                // index and the total, so it can step its displayed count.
                fragment.updateCountCoinWhileAnimate(rewardAmount, index, totalCoinAnimation)
            }

            override fun onAllCoinsAnimationFinish() {
                fragment.updateCoinsCount()
                fragment.view?.findViewById<TextViewBryantBoldCondensed>(R.id.tv_coins_won)?.let { tvCoinsWon ->
                    with(fragment) { tvCoinsWon.fadeOut(200) }
                }
                fragment.view?.findViewById<ImageView>(R.id.iv_coin)?.let { ivCoins ->
                    with(fragment) { ivCoins.fadeOut(200) }
                }
                fragment.view?.findViewById<ImageView>(R.id.iv_arrow)?.let { ivArrow ->
                    ivArrow.setColorFilter(fragment.headerBackgroundColor, PorterDuff.Mode.SRC_ATOP)
                    with(fragment) { ivArrow.fadeIn(200) }
                }
                Handler().postDelayed({
                    // The delayed callback can run after the fragment is detached, so it returns
                    // here instead of touching its views.
                    if (!fragment.isAdded) return@postDelayed
                    fragment.toggleCoinsCount(R.layout.view_coins_hidden_and_star_counts_visible)
                }, 500)
            }
        }
        val clCalendar: View? = fragment.view?.findViewById<CalendarView>(R.id.cv_calendar)?.findViewById(R.id.calendarMonth_tvCoins)
        val clCoinsStarsCount: View? = fragment.view?.findViewById<ConstraintLayout>(R.id.cl_coins_and_stars_root)?.findViewById(R.id.cl_coins_count)
        // When any of the three views is missing, start is not called, although the coins were
        // already credited.
        if (fragment.view?.findViewById<FrameLayout>(R.id.fl_root_fragment) != null && clCalendar != null && clCoinsStarsCount != null) {
            val flRootFragment: FrameLayout = fragment.requireView().findViewById(R.id.fl_root_fragment)!!
            animator.start(
                flRootFragment.context,
                flRootFragment,
                clCalendar,
                clCoinsStarsCount,
                10
            )
        }
    }

}
