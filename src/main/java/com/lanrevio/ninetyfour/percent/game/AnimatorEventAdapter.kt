package com.lanrevio.ninetyfour.percent.game

import android.animation.Animator

// Pour gérer uniquement un événement sur une animation et pas tous.
open class AnimatorEventAdapter : Animator.AnimatorListener {
    /**
     * Every callback is a no-op, so an override need not call super.
     */
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
