/*
 * Draws a circular prize wheel split into equal slices, one per WheelAction, and spins it to a
 * random slice. When attributes are given, init reads them to size the wheel, build the paints and
 * load the actions, and computeSweepAngle then divides 360 degrees among the actions. onDraw
 * paints the slices by rotating the canvas and inverts the colors of the slice at mSelectedIndex.
 * getSpinAnimator picks the winning index up front and rotates the whole view. Only when that
 * animation ends does it mark the index selected and notify the SpinListener.
 */
package com.lanrevio.ninetyfour.percent.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.Typefaces;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WheelView extends View {

    /**
     * Bounding square of the whole wheel at the view's top-left, side 2 * mRadius; the selected
     * slice's arc is drawn inside it.
     */
    private RectF mCircleRect;

    private Paint mCircleBackgroundPaint;
    private Paint mLinePaint;
    private Paint mBitmapPaint;
    private Paint mTextPaint;
    private Paint mSelectedBackgroundPaint;
    private Paint mSelectedTextPaint;
    private Paint mSelectedBitmapPaint;

    private int mStrokeWidth;
    private int mRadius;
    private int mCenterRadius;
    private int mSelectedIndex = -1;
    private int mQuarterBottomMargin;
    private int mQuarterImageBottomMargin;

    /**
     * Degrees per slice: 360 divided by the number of actions, or 0 with none; for example, 8
     * actions give 45.
     */
    private float mSweepAngle;

    private List<WheelAction> mActions;
    private Rect mTextRect = new Rect();

    private Random mRandom = new Random();

    public WheelView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WheelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView, defStyleAttr, defStyleRes);

            mRadius = a.getDimensionPixelSize(10, 0);
            mCircleRect = new RectF(0, 0, mRadius * 2f, mRadius * 2f);
            mCenterRadius = a.getDimensionPixelSize(2, 0);
            mQuarterBottomMargin = a.getDimensionPixelOffset(5, 0);
            // The image margin defaults to half the text margin, so 20 px becomes 10 px.
            mQuarterImageBottomMargin = a.getDimensionPixelOffset(6,
                    mQuarterBottomMargin / 2);

            int actionsArrayResId = a.getResourceId(0, 2130903070);
            // A zero id skips loading, and so does the layout editor, so in either case the wheel
            // draws nothing.
            if (actionsArrayResId != 0 && !isInEditMode()) {
                mActions = new ArrayList<>();
                TypedArray actionsArray = context.getResources().obtainTypedArray(actionsArrayResId);
                // Each entry of the outer array is itself an array resource id, which WheelAction
                // reads as an amount and an image.
                for (int i = 0; i < actionsArray.length(); i++) {
                    mActions.add(new WheelAction(context, actionsArray.getResourceId(i, 0)));
                }
                actionsArray.recycle();
            }
            // Must run after mActions is filled, because the angle depends on its size.
            computeSweepAngle();

            mStrokeWidth = a.getDimensionPixelSize(4, 0);
            int color = a.getColor(3, 0);
            int backgroundColor = a.getColor(1, 0);

            mCircleBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCircleBackgroundPaint.setStyle(Paint.Style.FILL);
            mCircleBackgroundPaint.setColor(backgroundColor);

            mSelectedBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Copies the fill style, then switches to the accent color so the selected slice
            // stands out from the background fill.
            mSelectedBackgroundPaint.set(mCircleBackgroundPaint);
            mSelectedBackgroundPaint.setColor(color);

            mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setColor(color);
            mLinePaint.setStrokeWidth(mStrokeWidth);

            mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mSelectedBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_ATOP paints the background color over only the image's opaque pixels, so a
            // selected slice's image shows in the background color on the accent fill.
            mSelectedBitmapPaint.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP));

            String typefaceName = a.getString(8);
            float textSize = a.getDimension(9, 0);
            int textColor = a.getColor(7, color);

            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextSize(textSize);
            mTextPaint.setTypeface(Typefaces.get(context, "font/" + typefaceName + ".otf"));
            mTextPaint.setColor(textColor);

            mSelectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mSelectedTextPaint.set(mTextPaint);
            mSelectedTextPaint.setColor(backgroundColor);

            a.recycle();
        }
    }

    private void computeSweepAngle() {
        mSweepAngle = IterUtil.isEmpty(mActions) ? 0 : 360f / mActions.size();
    }

    public void setActions(List<WheelAction> actions) {
        this.mActions = actions;
        // The slice angle is recomputed before redrawing because both onDraw and spins rely on it.
        computeSweepAngle();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without actions nothing is drawn, not even the outer circle.
        if (!IterUtil.isEmpty(mActions)) {
            canvas.drawCircle(mRadius, mRadius, mRadius, mCircleBackgroundPaint);
            // The radius is inset by half the stroke so the ring's outer edge stays inside the
            // wheel bounds.
            canvas.drawCircle(mRadius, mRadius, mRadius - mStrokeWidth / 2, mLinePaint);

            int size = mActions.size();

            canvas.save();
            // Each pass draws one slice at the bottom, then turns the canvas one full sweep in two
            // halves so the next slice lands beside it. With 4 actions, index 3 covers 90 to 180
            // degrees and index 0 lies three slices further clockwise.
            for (int i = size - 1; i >= 0; i--) {
                WheelAction action = mActions.get(i);

                boolean selected = mSelectedIndex == i;

                // Divider along the slice's starting edge, from just outside the hub to the rim;
                // the hub drawn after the loop covers its inner end.
                canvas.drawLine(mRadius, mRadius + mCenterRadius + mStrokeWidth / 2, mRadius, 2 * mRadius, mLinePaint);

                // draw selector
                if (selected) {
                    // On an Android canvas, angle 90 points straight down, so this arc fills the
                    // slice that begins at the divider.
                    canvas.drawArc(mCircleRect, 90, mSweepAngle, true, mSelectedBackgroundPaint);
                }

                // draw bottom text
                canvas.rotate(mSweepAngle / 2, mRadius, mRadius);
                String text = getResources().getString(R.string.wheel_quadrant_text, action.getAmount());
                Paint textPaint = selected ? mSelectedTextPaint : mTextPaint;
                textPaint.getTextBounds(text, 0, text.length(), mTextRect);
                int textWidth = (int) textPaint.measureText(text);
                int textHeight = mTextRect.height();
                // The baseline sits mQuarterBottomMargin above the rim, and the text is centered
                // on x = mRadius by its measured width.
                canvas.drawText(text, mRadius - textWidth / 2, 2f * mRadius - mQuarterBottomMargin, textPaint);

                // draw bitmap
                if (action.mBitmap != null) {
                    Bitmap bitmap = action.getBitmap();
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // Stacks the image above the text. With radius 200, text margin 20, text
                    // height 30, image margin 10 and image height 40, top = 400 - 20 - 30 - 10 -
                    // 40 = 300.
                    int top = mRadius * 2 - mQuarterBottomMargin - textHeight - mQuarterImageBottomMargin
                            - bitmapHeight;
                    canvas.drawBitmap(bitmap, mRadius - bitmapWidth / 2, top, selected ? mSelectedBitmapPaint
                            : mBitmapPaint);
                }
                // The second half-turn completes one sweep and reaches the next slice's starting
                // edge.
                canvas.rotate(mSweepAngle / 2, mRadius, mRadius);
            }
            canvas.restore();

            // The hub is drawn last so it covers the dividers' inner ends: a stroked ring, then a
            // filled disc inset by half the stroke.
            canvas.drawCircle(mRadius, mRadius, mCenterRadius, mLinePaint);
            canvas.drawCircle(mRadius, mRadius, mCenterRadius - mStrokeWidth / 2, mCircleBackgroundPaint);
        }
    }

    /**
     * Returns null when there are no actions; otherwise the caller has to start the returned
     * animator.
     */
    public Animator getSpinAnimator(final SpinListener spinListener) {
        final int selectedIndex;
        final Animator animator;
        if (!IterUtil.isEmpty(mActions)) {
            selectedIndex = mRandom.nextInt(mActions.size());
            // Four full turns plus half a slice into the chosen index; for example, index 2 of 4
            // slices gives 1440 + 2.5 * 90 = 1665 degrees.
            float rotation = 360f * 4 + (selectedIndex + 0.5f) * mSweepAngle;

            // Animates the view's own rotation property starting from 0, so each spin begins
            // upright rather than where the last one stopped.
            animator = ObjectAnimator.ofFloat(this, "rotation", 0, rotation);
            animator.setDuration(3000L);
            animator.setInterpolator(new DecelerateInterpolator(1.2f));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setSelectedIndex(-1);
                    SoundManager.getInstance().playWheel();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Highlights the winning slice, and the listener receives the WheelAction at
                    // the same index.
                    setSelectedIndex(selectedIndex);
                    if (spinListener != null) {
                        spinListener.onSpinFinished(mActions.get(selectedIndex));
                        SoundManager.getInstance().playPiece();
                    }
                }
            });
        } else {
            animator = null;
        }

        return animator;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
        invalidate();
    }

    public static interface SpinListener {

        void onSpinFinished(WheelAction finishedAction);
    }

    /**
     * One slice: an amount shown as the slice text and an optional image, both read from one array
     * resource.
     */
    public static class WheelAction {

        private int mAmount;
        private Bitmap mBitmap;

        public WheelAction(Context context, int arrayId) {
            TypedArray a = context.getResources().obtainTypedArray(arrayId);
            this.mAmount = a.getInt(0, 0);
            // Entry 0 is the amount, 0 if missing. Entry 1 is kept only if it is a BitmapDrawable;
            // any other drawable leaves mBitmap null, so no image is drawn.
            Drawable d = a.getDrawable(1);
            if (d instanceof BitmapDrawable) {
                this.mBitmap = ((BitmapDrawable) d).getBitmap();
            }
            a.recycle();
        }

        public int getAmount() {
            return mAmount;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }
}
