package com.lanrevio.ninetyfour.percent.game

import com.transitionseverywhere.Transition

// Pour gérer uniquement un événement sur une transition et pas tous.
open class TransitionEventAdapter : Transition.TransitionListener {
    /**
     * Every callback is a no-op, so an override need not call super.
     */
    override fun onTransitionCancel(p0: Transition) {}

    override fun onTransitionResume(p0: Transition) {}

    override fun onTransitionPause(p0: Transition) {}

    override fun onTransitionStart(p0: Transition) {}

    override fun onTransitionEnd(p0: Transition) {}
}
