/*
 * Runs a full-screen on-boarding overlay in GameActivity. Building the delegate wires the
 * overlay's start button. `hide()` then fades the overlay from opaque to transparent over 500 ms
 * and removes it from layout.
 */
package com.lanrevio.ninetyfour.percent.game

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.main.UsefulAnimatorListener

class OnBoardingDelegate(val activity: GameActivity, onLeaveOnBoarding: () -> Unit) {
    fun hide() {
        // Animates alpha from 1 to 0. Each update looks the overlay up again by id and writes the
        // current value onto it.
        val onBoardingAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
        onBoardingAnimator.duration = 500
        onBoardingAnimator.interpolator = AccelerateDecelerateInterpolator()
        onBoardingAnimator.addUpdateListener {
            activity.findViewById<ConstraintLayout>(R.id.on_boarding_layout)!!.alpha =
                    onBoardingAnimator.animatedValue as Float
        }
        onBoardingAnimator.addListener(object : UsefulAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                activity.findViewById<ConstraintLayout>(R.id.on_boarding_layout)!!.visibility = View.GONE
            }
        })
        onBoardingAnimator.start()
    }

    init {
        // Swallow clicks so they don't reach the views behind the on-boarding overlay
        activity.findViewById<ConstraintLayout>(R.id.on_boarding_layout)!!.setOnClickListener {}
        activity.findViewById<CardView>(R.id.on_boarding_start_button)!!.setOnClickListener {
            hide()
            // Runs right after the fade starts, so this callback fires while the overlay is still
            // visible.
            onLeaveOnBoarding.invoke()
        }
    }
}
