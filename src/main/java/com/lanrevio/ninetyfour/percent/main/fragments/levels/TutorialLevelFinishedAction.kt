/*
 * Callback with no effect, invoked as a () -> Unit action.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

internal object TutorialLevelFinishedAction : () -> Unit {

    override fun invoke() {
        // do nothing
    }
}
