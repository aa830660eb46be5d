/*
 * A FrameLayout that clips everything its children draw to a circle centred in the view. The clip
 * shape is cached in mPath. onSizeChanged discards it and dispatchDraw rebuilds it lazily, so one
 * path is built per size rather than one per frame.
 */
package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CircularBackgroundDialog extends FrameLayout {

    private Path mPath = null;

    public CircularBackgroundDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view draws in a software layer, where canvas.clipPath with a curved path is
        // supported.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public CircularBackgroundDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Recreates path used to clip dialogs contents (draw)
     */
    private void initializeClipPath() {
        mPath = new Path();
        // The radius comes from the width only. On a 200x300 view the circle has radius 100 and is
        // centred at (100,150), so the top and bottom 50 px are cut away. Integer division drops
        // half a pixel on odd sizes.
        mPath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();

        // The path is built at the first draw and rebuilt at the next draw after a size change.
        if (mPath == null) {
            initializeClipPath();
        }

        try {
            canvas.clipPath(mPath); // Redefining clipping path
        } catch (UnsupportedOperationException ex) {
            // When clipping throws, the exception is reported and the children are drawn
            // unclipped.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not limited to the circle.
        canvas.restoreToCount(save);
    }
}
