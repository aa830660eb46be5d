/*
 * No-op callback for code that requires a () -> Unit action.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

internal object ToggleCoinsEmptyAction : () -> Unit {

    override fun invoke() {
        // do nothing
    }
}
