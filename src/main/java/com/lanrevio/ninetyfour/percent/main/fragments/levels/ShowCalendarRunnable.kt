/*
 * Shows the calendar only when the header is unmoved. The header's translationY divided by
 * minActionBarTranslation, clamped to 0..1, must equal 0, and a missing header counts as 0.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

internal class ShowCalendarRunnable(
    private val withAnimation: Boolean,
    private val owner: LevelsFragment
) : Runnable {

    override fun run() {
        val actionBarTransitionCompletion = owner.clamp(
            (owner.headerView?.translationY ?: 0f) / owner.minActionBarTranslation,
            0f,
            1f
        )

        if (actionBarTransitionCompletion == 0f) {
            owner.showCalendarWithAnimation(withAnimation)
        }
    }
}
