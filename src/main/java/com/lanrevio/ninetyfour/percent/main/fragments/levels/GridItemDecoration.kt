/*
 * Sets spacing around items in a RecyclerView grid backed by a LevelsAdapter. Items of view type 4
 * get the premium margin on all sides. Items of view type 3, and the first two positions when
 * there is no header, get half spacing on each side and full spacing on top. Other items split the
 * spacing by column. The last two positions also get bottomOffset added below.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanrevio.ninetyfour.percent.R

internal class GridItemDecoration(context: Context, private val spanCount: Int, private val spacing: Int, private val topOffset: Int, private val bottomOffset: Int) : RecyclerView.ItemDecoration() {
    private val premiumMargin: Int = context.resources.getDimensionPixelOffset(R.dimen.premium_home_margin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val headerNumber = if (parent.adapter is LevelsAdapter && (parent.adapter as LevelsAdapter).hasHeader) 1 else 0
        val viewType: Int
        val position = parent.getChildAdapterPosition(view)
        // Any other adapter yields view type -1 and no header, so its items take the column branch
        // unless their position is below 2.
        viewType = (parent.adapter as? LevelsAdapter)?.getItemViewType(position) ?: -1
        val adaptedPosition = position - headerNumber

        if (viewType == 4) {
            outRect.left = premiumMargin
            outRect.right = premiumMargin
            outRect.top = premiumMargin + topOffset
            outRect.bottom = premiumMargin - spacing / 2
        } else if (viewType == 3 || headerNumber == 0 && position < 2) {
            outRect.left = spacing / 2
            outRect.right = spacing / 2
            outRect.top = spacing + topOffset
            outRect.bottom = spacing / 2
        } else {
            // Columns are counted after the header. Only columns 0 and 1 get side offsets here.
            // With spacing 16, column 0 gets left 16 and right 8, and column 1 gets left 8 and
            // right 16, so the outer edges get full spacing and the gap between columns totals 16.
            val column = adaptedPosition % spanCount
            if (column == 0) {
                outRect.left = spacing
                outRect.right = outRect.left / 2
            } else if (column == 1) {
                outRect.left = spacing / 2
                outRect.right = spacing
            }

            outRect.top = spacing / 2
            outRect.bottom = spacing / 2
        }

        // Covers the last two positions. For example, with 10 items, positions 8 and 9 get
        // bottomOffset; with no adapter the threshold is -2, so every item qualifies.
        if (position >= (parent.adapter?.itemCount ?: 0) - 2) {
            outRect.bottom += bottomOffset
        }
    }
}
