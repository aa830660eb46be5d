/*
 * Click listener that consumes clicks on a view and does nothing.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.view.View

internal object NoOpClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        // do nothing
    }
}
