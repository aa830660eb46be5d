package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrevio.ninetyfour.percent.R;

/**
 * ImageView whose drawing is clipped to a rounded rectangle with the general corner radius.
 */
public class RoundedImageView extends ImageView {


    private Path mPath = null;

    public RoundedImageView(final Context context) {
        super(context);

        // Layer types exist from API 11. A software layer lets clipPath work where hardware
        // acceleration does not support it.
        if (Build.VERSION.SDK_INT > 10) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT > 10) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (Build.VERSION.SDK_INT > 10) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The path uses the view's size at the time it is built and is rebuilt after a size change.
     */
    private void initializeClipPath(final float radius) {
        mPath = new Path();

        final RectF rect = new RectF(0, 0, getWidth(), getHeight()); // Set up a rectangle of the total size of the view

        // Apply a round rect to the path with radius
        mPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath = null;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The clipping path is created only when the size changes, not on every draw.
        if (mPath == null) {
            // get our radius from the dimension resources
            initializeClipPath(getResources().getDimension(R.dimen.radius_general));
        }
        // If clipping is unsupported, the error is logged and the image is drawn with square
        // corners.
        try {
            // Clip the canvas to our path so the image drawn by the
            // superclass respects the rounded corners.
            canvas.clipPath(mPath);
        } catch (UnsupportedOperationException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        super.onDraw(canvas);
    }
}
