/*
 * Transition listener that keeps the adapter's end handling and then runs the supplied callback
 * each time a transition ends.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import com.lanrevio.ninetyfour.percent.game.TransitionEventAdapter
import com.transitionseverywhere.Transition

internal class ToggleCoinsTransitionListener(private val onAnimationEnd: () -> Unit) : TransitionEventAdapter() {

    override fun onTransitionEnd(transition: Transition) {
        super.onTransitionEnd(transition)
        onAnimationEnd()
    }
}
