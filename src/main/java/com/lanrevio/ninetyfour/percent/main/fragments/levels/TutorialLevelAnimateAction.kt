/*
 * Callback that starts the given tutorial level holder's animation when invoked.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

internal class TutorialLevelAnimateAction(private val tutorialLevelHolder: TutorialLevelViewHolder) : () -> Unit {
    override fun invoke() {
        tutorialLevelHolder.animate()
    }
}
