/*
 * Hides a view when its fade-out ends, as INVISIBLE or GONE depending on asInvisible. It then
 * resets alpha to 1 so the view is fully opaque when shown again.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.animation.Animator
import android.view.View

import com.lanrevio.ninetyfour.percent.main.UsefulAnimatorListener

internal class FadeOutAnimatorListener(duration: Long, private val view: View,private val asInvisible : Boolean): UsefulAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.visibility = if (asInvisible) View.INVISIBLE else View.GONE
        view.alpha = 1f
    }
}
