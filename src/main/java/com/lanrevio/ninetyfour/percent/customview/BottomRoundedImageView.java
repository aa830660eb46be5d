package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BottomRoundedImageView extends ImageView {

    /**
     * The actual path that will be drawn
     */
    private Path mClipPathNormal;
    /**
     * The rounded corner that will be drawn
     */
    private Path mClipPathRounded;
    /**
     * The radius of the corner to round
     */
    private float mRadius;

    public BottomRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initPath() {
        mClipPathNormal = new Path();
        mClipPathNormal.addRect(0, mRadius, getWidth(), getHeight(), Path.Direction.CW);

        mClipPathRounded = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        mClipPathRounded.addRoundRect(rect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paths are rebuilt on every draw, so they always match the current size and mRadius.
        // This is why setRadius only needs to invalidate.
        initPath();

        // The two clips intersect. The rect starting at y = mRadius removes the top band, so the
        // top corners of the rounded rect are cut away and only the bottom corners stay rounded.
        canvas.clipPath(mClipPathNormal);
        canvas.clipPath(mClipPathRounded);
        super.onDraw(canvas);
    }

    /**
     * Change the radius that will be used to draw the bottom rounded corners
     *
     * @param radius the radius that will be used to draw the bottom rounded corners
     */
    public void setRadius(float radius) {
        mRadius = radius;

        invalidate();
    }
}
