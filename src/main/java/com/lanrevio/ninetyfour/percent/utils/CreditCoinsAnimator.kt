/*
 * Animates coin images that fly one after another from one view to another and reports each
 * arrival to a listener. For each coin, start adds a new ImageView to the given root and schedules
 * a combined x/y move whose start delay grows with the coin's index. When a coin's move ends, its
 * view is removed and the listener is told. Every position is taken from screen coordinates
 * shifted up by the status bar height.
 */
package com.lanrevio.ninetyfour.percent.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.main.UsefulAnimatorListener
import com.gardenor.util.screen.ScreenUtil

class CreditCoinsAnimator {

    var listener: CreditCoinsAnimatorListener? = null

    fun start(
        context: Context,
        rootView: ViewGroup,
        startView: View,
        endView: View,
        coinCount: Int
    ) {
        // The range is inclusive, so indices run from 0 to coinCount, and coin i waits 500 + 150·i
        // ms. For example, with coinCount 3 the coins start at 500, 650, 800 and 950 ms.
        for (i in 0..coinCount) {
            val newCoinView = getNewCoinView(context, startView)
            rootView.addView(newCoinView)
            val coinIndex = i
            animateCoinMove(context, newCoinView, startView, endView, i) {
                // Callback when movement is finished
                rootView.removeView(it)
                listener?.onCoinAnimationFinish(coinIndex, coinCount)
                // The coin at index coinCount has the longest delay and every move lasts 300 ms,
                // so its end comes last and triggers the all-finished callback.
                if (coinIndex == coinCount) {
                    listener?.onAllCoinsAnimationFinish()
                }
            }
        }
    }

    /**
     * Creates an image of a coin at the position of the given view.
     */
    private fun getNewCoinView(context: Context, view: View): ImageView {
        val imageView = ImageView(context)
        val drawable = 2131231116
        imageView.setImageResource(drawable)
        val imageParam = ViewGroup.LayoutParams(
            imageView.resources.getDimensionPixelSize(R.dimen.size_ic_count_coins),
            imageView.resources.getDimensionPixelSize(R.dimen.size_ic_count_coins)
        )
        imageView.layoutParams = imageParam
        val exactPositionOnScreen = getExactPositionOnScreen(view)
        val size = context.resources.getDimension(R.dimen.size_ic_count_coins)
        // This centres the coin over the view: a view 100 px wide and a coin 40 px wide give an
        // offset of 30 px from the view's left edge.
        imageView.x = exactPositionOnScreen[0].toFloat() + (view.width - size) / 2
        imageView.y = exactPositionOnScreen[1] + (view.height - size) / 2
        return imageView
    }

    /**
     * Move the coin to the new position
     */
    private fun animateCoinMove(
        context: Context,
        coinToMove: View,
        startView: View,
        endView: View,
        coinIndex: Int,
        onAnimationFinish: (View) -> Unit
    ) {
        val animatorSet = AnimatorSet()
        val startPos = getExactPositionOnScreen(startView)
        // The coin starts half the start view's width plus a small spacing to the right of that
        // view's left edge.
        val xStart =
            startPos[0].toFloat() + (startView.width / 2) + context.resources.getDimension(R.dimen.spacing_small)
        val endPos = getExactPositionOnScreen(endView)
        // Subtracting half the coin size centres the coin horizontally over the end view.
        val xEnd =
            endPos[0].toFloat() + (endView.width / 2) - context.resources.getDimension(R.dimen.size_ic_count_coins) / 2
        val xAnimator = ValueAnimator.ofFloat(xStart, xEnd)
        xAnimator.addUpdateListener { animation -> coinToMove.translationX = (animation.animatedValue as Float) }
        // Vertically the coin moves from the start view's top to the end view's top, both shifted
        // by the status bar height.
        val yAnimator = ValueAnimator.ofFloat(startPos[1].toFloat(), endPos[1].toFloat())
        yAnimator.addUpdateListener { animation -> coinToMove.translationY = (animation.animatedValue as Float) }
        animatorSet.playTogether(xAnimator, yAnimator)
        // Handing back the coin view lets the callback in start remove it from the root and notify
        // the listener.
        animatorSet.addListener(object : UsefulAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                onAnimationFinish(coinToMove)
            }
        })
        animatorSet.duration = 300
        animatorSet.startDelay = (coinIndex * 150 + 500).toLong()
        animatorSet.start()
    }

    /**
     * The position must take into consideration the status bar.
     *
     * @param view The view we want the position on screen.
     * @return The position on screen of the view, taking the status bar into consideration.
     */
    private fun getExactPositionOnScreen(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // For example, a view whose screen top is at 300 px, with a 24 px status bar, yields 276.
        location[1] -= ScreenUtil.getStatusBarHeight(view.context)
        return location
    }

    /**
     * Callbacks arrive as animations end: once per coin with its index and the coinCount passed to
     * start, and then once more after the coin whose index equals coinCount.
     */
    interface CreditCoinsAnimatorListener {
        fun onCoinAnimationFinish(coinIndex: Int, coinCount: Int)
        fun onAllCoinsAnimationFinish()
    }
}
