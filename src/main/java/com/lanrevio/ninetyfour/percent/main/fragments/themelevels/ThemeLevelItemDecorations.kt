package com.lanrevio.ninetyfour.percent.main.fragments.themelevels

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the theme level rows of the Themes tab: `spacing` between two rows, `firstItemTopSpace`
 * above the first row (so it starts below the header drawn over the list) and
 * `lastItemBottomSpace` below the last row (so it clears the bottom navigation bar).
 */
class ThemeLevelItemDecorations(
    private val spacing: Int,
    private val firstItemTopSpace: Int,
    private val lastItemBottomSpace: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.top = if (position == 0) firstItemTopSpace else spacing
        outRect.bottom = if (position == state.itemCount - 1) lastItemBottomSpace else 0
    }
}
