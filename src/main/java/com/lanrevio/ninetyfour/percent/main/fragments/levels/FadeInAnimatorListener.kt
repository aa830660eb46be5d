/*
 * Animator listener that keeps the base UsefulAnimatorListener behaviour and writes a debug log
 * entry when an animation starts.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.animation.Animator
import android.util.Log

import com.lanrevio.ninetyfour.percent.main.UsefulAnimatorListener

internal class FadeInAnimatorListener : UsefulAnimatorListener() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        Log.d("blblz", "blejrogj")
    }
}
