/*
 * When run, animates the fragment's lock image over 700 ms with ease-in-out. Its y moves from half
 * the root frame's height by up to lockTranslationDistance, while its alpha rises from 0 to 1 with
 * the animated fraction. For example, with a height of 1000 and a distance of 100, y goes from 500
 * to 600. The supplied block runs when the animation ends.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.main.UsefulAnimatorListener

internal class TutorialLockAnimationRunnable(
    private val fragment: LevelsFragment,
    private val lockTranslationDistance: Float,
    private val block: () -> Unit
) : Runnable {

    override fun run() {
        val lockAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, lockTranslationDistance).setDuration(700)
        lockAnimator.interpolator = AccelerateDecelerateInterpolator()
        lockAnimator.addUpdateListener { valueAnimator ->
            if (!fragment.isAdded) return@addUpdateListener
            fragment.lockImageView?.let { ivLock ->
                ivLock.y =
                    fragment.requireView().findViewById<FrameLayout>(R.id.fl_root_fragment)!!.height / 2 +
                        valueAnimator.animatedValue as Float
            }
            fragment.lockImageView?.let { ivLock ->
                ivLock.alpha = valueAnimator.animatedFraction
            }
        }
        lockAnimator.addListener(object : UsefulAnimatorListener() {

            override fun onAnimationEnd(animation: Animator) {
                // Android also calls onAnimationEnd after a cancel, so block runs in that case
                // too.
                block()
            }
        })
        lockAnimator.start()
    }
}
