package com.lanrevio.ninetyfour.percent.game

import com.transitionseverywhere.Transition

// Pour gérer uniquement un événement sur une transition et pas tous.
open class TransitionEventAdapter : Transition.TransitionListener {
    /**
     * Every callback is a no-op, so an override need not call super.
     */
    override fun onTransitionCancel(transition: Transition) {}

    override fun onTransitionResume(transition: Transition) {}

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionStart(transition: Transition) {}

    override fun onTransitionEnd(transition: Transition) {}
}
