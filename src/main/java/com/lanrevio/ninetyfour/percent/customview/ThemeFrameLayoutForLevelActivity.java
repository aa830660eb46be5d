package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrevio.ninetyfour.percent.R;

public class ThemeFrameLayoutForLevelActivity extends FrameLayout {
    private Path mPath = null;

    public ThemeFrameLayoutForLevelActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setLayerType exists only from API 11, so the software layer for clipping is set only
        // above SDK 10.
        if (Build.VERSION.SDK_INT > 10) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    public ThemeFrameLayoutForLevelActivity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT > 10) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Recreates path used to clip the layout's contents with rounded corners (draw)
     */
    private void initializeClipPath(float radius) {
        mPath = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        mPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();

        if (mPath == null) {
            // The radius comes from R.dimen.radius_general in px. The path is built at the
            // first draw after each size change and kept until the size changes again.
            initializeClipPath(getResources().getDimension(R.dimen.radius_general));
        }

        try {
            // If clipping throws, the exception is recorded and the children are drawn without
            // rounded corners.
            canvas.clipPath(mPath); // Redefining clipping path
        } catch (UnsupportedOperationException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        super.dispatchDraw(canvas);

        // Restoring to the saved count removes the clip before the parent continues drawing.
        canvas.restoreToCount(save);
    }
}
