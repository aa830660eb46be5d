/*
 * One-shot touch listener for the levels list. The first touch records whether an interstitial was
 * seen on the first_action trace, stops that trace and unregisters the listener.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lanrevio.ninetyfour.percent.BaseActivity
import com.gardenor.analytics.TagManager

internal class RecyclerTouchListener(private val recyclerView: RecyclerView) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        TagManager.fp().putAttribute("first_action", "ad_displayed", BaseActivity.sHasSeenInterstitial.toString())
        TagManager.fp().stopTrace("first_action")
        recyclerView.setOnTouchListener(null)
        // Returning false leaves the touch to normal handling.
        return false
    }
}
