/*
 * Shows a drawable fitted and centered in the view and lets touch gestures pan and zoom it by
 * editing one shared Matrix. fitImage rebuilds that matrix whenever the drawable or the view size
 * changes, and it sets mFitScale, which getZoom divides by so that zoom 1 always means fitted.
 * Every touch event goes first to a pinch detector and a double-tap detector, both ending in
 * zoomBy, and then to the one-finger drag in onTouchEvent, which ends in moveBy. Both paths finish
 * in keepInBounds, which corrects the position and is the step that applies the matrix to the
 * view.
 */
package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its picture fitted to the view and lets the player zoom it with two
 * fingers (up to {@link #MAX_ZOOM} times), move the zoomed picture with one finger, and toggle
 * the zoom with a double tap.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper limit of the zoom relative to the fitted scale; zoomBy clamps the zoom to the range 1
     * to 4.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused on each getZoom call instead of being allocated
     * per gesture event.
     */
    private final float[] mValues = new float[9];
    /** Scale that fits the drawable in the view; zoom 1 is this scale. */
    private float mFitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The image matrix only takes effect with the MATRIX scale type; with any other type
        // setImageMatrix would not move the picture.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's scale factor is the change since its previous event, so zoomBy
                // multiplies it onto the current zoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float zoom = getZoom();
                // Toggles between fitted and 2.5 times: at zoom 1 the factor is 2.5 / 1 = 2.5, and
                // at zoom 3 the factor is 1 / 3, which brings the zoom back to 1. The 1.01
                // threshold absorbs float error, so a picture left at about 1 after clamping
                // counts as fitted.
                zoomBy((zoom > 1.01f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Any new drawable resets the zoom. Before layout the view size is 0, so fitImage returns
        // early and the fit happens later in onSizeChanged.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Centers the drawable and scales it to fit the view, zoom 1. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        // Uniform scale that fits both sides: a 540x540 drawable in a 1080x1920 view gives min(2,
        // 3.56) = 2, so it is drawn at 1080x1080 and offset by (1920 - 1080) / 2 = 420 vertically.
        mFitScale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        mMatrix.reset();
        mMatrix.postScale(mFitScale, mFitScale);
        mMatrix.postTranslate((viewWidth - drawableWidth * mFitScale) / 2f, (viewHeight - drawableHeight * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float getZoom() {
        mMatrix.getValues(mValues);
        // The matrix only ever gets scales and translations, so MSCALE_X is the total scale;
        // dividing by mFitScale gives the zoom, where 1 means fitted.
        return mValues[Matrix.MSCALE_X] / mFitScale;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // Clamps the target zoom, then applies only the ratio that reaches it: at zoom 3.5 with
        // factor 2 the target is 4, so the applied factor is 4 / 3.5 ≈ 1.14.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float applied = newZoom / zoom;
        // Scaling about the focus point keeps the point under the fingers or the tap fixed on
        // screen.
        mMatrix.postScale(applied, applied, focusX, focusY);
        keepInBounds();
    }

    private void moveBy(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        keepInBounds();
    }

    /** A picture smaller than the view stays centered; a larger one never leaves a gap at an edge. */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's own bounds through the matrix to get where it is drawn on screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // On each axis a picture no wider than the view is centered. A wider one is pulled back
        // only when it leaves a gap: a left edge at 50 moves by -50, and a right edge at 1000 in a
        // 1080 view moves by 80.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        // This is the one place that applies the matrix after a zoom or a pan, so zoomBy and
        // moveBy rely on it.
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors get every event before the drag handling below, so each sees the whole
        // gesture sequence.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No drag during a pinch or with several fingers, but the last position is still
                // updated below, so the picture does not jump when dragging resumes.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveBy(event.getX() - mLastX, event.getY() - mLastY);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on screen continues the drag from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // The lifting finger is at getActionIndex; this takes the other of the first two
                // pointers as the one still down.
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_UP:
                // Each finger lift that ends a gesture reports a click, including after a drag or
                // a pinch.
                performClick();
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of every gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        // Only delegates; the override gives the click that onTouchEvent reports a point of its
        // own in this class.
        return super.performClick();
    }
}
