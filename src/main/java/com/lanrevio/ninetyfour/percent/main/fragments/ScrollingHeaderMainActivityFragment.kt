/*
 * Slides a header view upward as a recycler list scrolls. The header follows the total scroll
 * until it reaches a limit computed from the root view's height.
 */
package com.lanrevio.ninetyfour.percent.main.fragments

import android.os.Bundle
import android.view.View
import com.lanrevio.ninetyfour.percent.R
import kotlin.math.max

abstract class ScrollingHeaderMainActivityFragment : MainActivityFragment() {

    var minActionBarTranslation = 0
        protected set
    protected var currentScrollYInRecyclerView = 0
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.post {
            if (!isAdded) return@post
            // Posted so the root view has been laid out. For example, a height of 1200 px and a 56
            // px action bar give -600 + 56 = -544. Until this runs the limit is 0, so the header
            // stays put when scrolling down.
            minActionBarTranslation = -(rootView?.height ?: 0) / 2 + resources.getDimensionPixelSize(R.dimen.action_bar_height)
        }
    }

    abstract val rootView: View?

    abstract val headerView: View?

    fun onRecyclerScroll(dy: Int) {
        currentScrollYInRecyclerView += dy
        headerView?.translationY = max(-currentScrollYInRecyclerView, minActionBarTranslation).toFloat()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
