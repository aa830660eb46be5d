/*
 * Lays carousel items out in one horizontal row and sizes each child from an item ratio given
 * through setRatio. measureChildWithMargins picks the child width and left/right margins from the
 * RecyclerView's size, its orientation and the child's view type. computeCenterOffset and
 * isCenterItem read the laid-out children afterwards. While either ratio value is zero, children
 * are not measured here.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends LinearLayoutManager {

    /**
     * Converted from 16 dp to pixels once; the ratio-based width loses it on both sides.
     */
    private final int sidePadding;
    /**
     * Stays zero until setRatio is called, and zero makes measureChildWithMargins return early.
     */
    private int ratioWidth;
    private int ratioHeight;

    CarouselLayoutManager(@NonNull Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
        this.sidePadding = DimenHelper.from(context).dpToPx(16);
    }

    /**
     * Needs at least one visible child. With none, the position lookup yields null, so call this
     * only after layout. Example: width 1000, no padding, child 800 gives 100.
     */
    int computeCenterOffset() {
        View firstVisibleChild = findViewByPosition(findFirstVisibleItemPosition());
        int padding = getPaddingRight() + getPaddingLeft();
        return (getWidth() - padding - firstVisibleChild.getWidth()) / 2;
    }

    /**
     * Identity check: true only for the child at the first completely visible position, which is
     * never the view when no child is fully shown.
     */
    boolean isCenterItem(@NonNull View view) {
        View centerItem = findViewByPosition(findFirstCompletelyVisibleItemPosition());
        return centerItem == view;
    }

    @Override
    public void measureChildWithMargins(@NonNull View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams newChildLayoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        int width = getWidth();
        int height = getHeight();

        // The early return leaves the child unmeasured, so setRatio must come before layout.
        if (height == 0 || width == 0 || ratioHeight == 0 || ratioWidth == 0) {
            return;
        }

        int childWidth;
        int minPadding;
        int leftPadding;
        int paddingRight = getPaddingRight();
        int paddingLeft = getPaddingLeft();

        float widthF = width;
        float heightF = height;
        // Each side gives up 12.5% of the width when the area is taller than wide, and 5%
        // otherwise.
        float widthCoefficient = (widthF < heightF) ? 0.125f : 0.05f;

        // compare the width/height ratio of the item (ratioWidth / ratioHeight, plus side padding)
        // with the width/height ratio of the available area (widthF / heightF)
        if (widthF / heightF > (float) (ratioWidth + sidePadding * 2) / ratioHeight) {
            // For an area wider than the padded item ratio, the width follows the height. Example:
            // ratio 300:100, sidePadding 16, area 2000x500 gives 4 > 3.32, so width = 1500 - 32 =
            // 1468 and leftPadding = (2000 - (1734 + 100)) / 2 = 83.
            childWidth = (int) ((float) (ratioWidth * height) / ratioHeight) - sidePadding * 2;
            leftPadding = (int) (widthF - ((width + childWidth) / 2 + widthCoefficient * widthF)) / 2;
        } else {
            // Otherwise the child fills the width minus the coefficient on both sides and the
            // padding. For example, width 1000 taller than wide with no padding gives 750.
            childWidth = (int) ((1 - 2 * widthCoefficient) * widthF) - paddingRight - paddingLeft;
            leftPadding = 0;
        }

        // set margins for each child depending on its view type
        if (getItemViewType(child) == 1) {
            // View type 1 centers the child with its left margin, and type 2 does the same from
            // the right.
            newChildLayoutParams.leftMargin = (int) ((widthF - paddingLeft - paddingRight - childWidth) / 2);
            newChildLayoutParams.rightMargin = leftPadding;
        } else if (getItemViewType(child) == 2) {
            newChildLayoutParams.rightMargin = (int) ((widthF - paddingLeft - paddingRight - childWidth) / 2);
            newChildLayoutParams.leftMargin = leftPadding;
        } else {
            newChildLayoutParams.leftMargin = leftPadding;
            newChildLayoutParams.rightMargin = leftPadding;
        }
        // Passed as used space, so the measure spec subtracts both margins and padding.
        minPadding = paddingLeft + paddingRight + newChildLayoutParams.leftMargin + newChildLayoutParams.rightMargin;

        child.measure(
                RecyclerView.LayoutManager.getChildMeasureSpec(width, getWidthMode(), minPadding + widthUsed, childWidth, canScrollHorizontally()),
                RecyclerView.LayoutManager.getChildMeasureSpec(getHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom() + newChildLayoutParams.topMargin + newChildLayoutParams.bottomMargin + heightUsed, newChildLayoutParams.height, canScrollVertically()));
    }

    void setRatio(int w, int h) {
        this.ratioWidth = w;
        this.ratioHeight = h;
    }
}
