package com.lanrevio.ninetyfour.percent.customview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.utils.Typefaces;

/**
 * {@link View} representing the progression of a percent through animation
 */
public class ProgressPercentView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    // region Listeners
    public interface AnimatorProgressPercentViewListener {
        /**
         * Animation back ended
         */
        void onAnimationEnd();
    }
    // endregion

    // region Views
    private Paint mPaintAlphaCircle;
    private Paint mPaintProgressCircle;
    private Paint mPaintText;
    private RectF mRectFProgressCircle;
    // endregion

    // region Fields
    private int mStartPercent;
    private int mFinalPercent;
    // endregion

    // region Listeners
    private ValueAnimator mObjectAnimator;
    private AnimatorProgressPercentViewListener mAnimatorProgressPercentViewListener;
    // endregion

    // region Animations attributes
    /**
     * Current angle of arc circle progression
     */
    private float mProgressCircleAngle;
    /**
     * Current percent displayed
     */
    private int mCurrentPercent;
    // endregion

    // region Attrs
    /**
     * Stroke width of circle
     */
    private float mStrokeWidth;
    /**
     * Radius circle progress
     */
    private float mCircleRadiusProgress;
    /**
     * Color of alpha circle
     */
    private int mColorAlphaCircle;
    /**
     * Color of progress circle
     */
    private int mColorProgressCircle;
    /**
     * Text size of percent progress
     */
    private float mTextSize;
    /**
     * Color text
     */
    private int mColorText;
    // endregion

    // region Constructors
    public ProgressPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProgressPercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    // endregion

    // region Private methods

    /**
     * Init view from the ProgressPercentView XML attributes
     * @param attrs {@link AttributeSet}
     */
    private void init(AttributeSet attrs) {
        // With null attrs, the paints and animator are never created, so later drawing or starting
        // fails.
        if (attrs == null)
            return;

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressPercentView, 0, 0);
        try {
            // Style indices: 0 radius (default 56 px), 1 stroke (default 10 px), 2 alpha colour, 3
            // progress colour, 4 text colour.
            mStrokeWidth = a.getDimensionPixelSize(1, 10);
            mCircleRadiusProgress = a.getDimensionPixelSize(0, 56);
            mColorAlphaCircle = a.getColor(2, getResources().getColor(R.color.white_25));
            mColorProgressCircle = a.getColor(3, Color.WHITE);
            mColorText = a.getColor(4, Color.WHITE);
        } finally {
            a.recycle();
        }

        // Text size equals the radius in px; radius 56 gives 56 px text.
        mTextSize = mCircleRadiusProgress;

        mPaintAlphaCircle = new Paint();
        mPaintAlphaCircle.setColor(mColorAlphaCircle);
        mPaintAlphaCircle.setAntiAlias(true);
        mPaintAlphaCircle.setStrokeWidth(mStrokeWidth);
        mPaintAlphaCircle.setStyle(Paint.Style.STROKE);
        // setFlags replaces all earlier flags with ANTI_ALIAS_FLAG alone.
        mPaintAlphaCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPaintProgressCircle = new Paint();
        mPaintProgressCircle.setColor(mColorProgressCircle);
        mPaintProgressCircle.setAntiAlias(true);
        mPaintProgressCircle.setStrokeWidth(mStrokeWidth);
        mPaintProgressCircle.setStyle(Paint.Style.STROKE);
        mPaintProgressCircle.setStrokeCap(Paint.Cap.ROUND);

        mPaintText = new Paint();
        mPaintText.setColor(mColorText);
        // The condensed font is skipped in the layout editor and when SettingsManager.isRussian()
        // is true.
        if (!isInEditMode() && !SettingsManager.isRussian()) {
            Typeface tfCondensedBold = Typefaces.get(getContext(), "font/Bryant Bold Condensed.otf");
            mPaintText.setTypeface(tfCondensedBold);
        }
        mPaintText.setTextSize(mTextSize);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setFlags(Paint.ANTI_ALIAS_FLAG);

        // One animator is reused for every start. It yields a 0..1 factor (500 ms by default) that
        // onAnimationUpdate maps between mStartPercent and mFinalPercent.
        mObjectAnimator = ObjectAnimator.ofFloat(0f, 1f);
        mObjectAnimator.setDuration(500);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectAnimator.addUpdateListener(this);
        mObjectAnimator.addListener(this);
    }
    // endregion

    // region Override methods
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw alpha circle. (arc circle)
        canvas.drawCircle(getWidth()/ 2f, getHeight() - mCircleRadiusProgress - mStrokeWidth / 2f, mCircleRadiusProgress, mPaintAlphaCircle);

        // Draw progress percent. (arc circle progression)
        if (mRectFProgressCircle == null) {
            mRectFProgressCircle = new RectF(
                    getWidth()/ 2f - mCircleRadiusProgress,
                    getHeight() - 2f * mCircleRadiusProgress - mStrokeWidth / 2f,
                    getWidth()/ 2f + mCircleRadiusProgress,
                    getHeight() - mStrokeWidth / 2f);
        }
        // The arc starts at the top (-90°) and a positive sweep runs clockwise.
        canvas.drawArc(mRectFProgressCircle, -90f, mProgressCircleAngle, false, mPaintProgressCircle);

        // Draw text progress percent.
        canvas.drawText(
                String.valueOf(mCurrentPercent),
                0,
                String.valueOf(mCurrentPercent).length(),
                getWidth() / 2,
                getHeight() / 2 + mTextSize / 3.3f,
                mPaintText
        );

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides ignore the measure specs. Radius 56 and stroke 10 give round(2 × (56 + 5)) =
        // 122 px.
        setMeasuredDimension(Math.round(2 * (mCircleRadiusProgress + mStrokeWidth / 2f)), Math.round((2 * (mCircleRadiusProgress + mStrokeWidth / 2f))));
    }
    // endregion

    // region ValueAnimator.AnimatorUpdateListener

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Initialization parameters progression arc circle + percent progress.
        float factor = (float) animation.getAnimatedValue();
        // Integer division truncates before the factor is applied. With start 33 and final 67 this
        // gives 118 + 122 × factor, ending at 240° rather than 241.2°.
        mProgressCircleAngle = mStartPercent * 360 / 100 + (mFinalPercent - mStartPercent) * 360 / 100 * factor;
        // Truncated toward zero: 33 + 34 × 0.5 gives 50. At factor 1 it is exactly mFinalPercent.
        mCurrentPercent = (int) (mStartPercent + (float)(mFinalPercent - mStartPercent) * factor);

        invalidate();
    }
    // endregion

    // region Animator.AnimatorListener
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The reached percent becomes the next start, so a later run continues from here.
        mStartPercent = mCurrentPercent;
        if (mAnimatorProgressPercentViewListener != null) {
            mAnimatorProgressPercentViewListener.onAnimationEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
    // endregion

    // region Public methods

    /**
     * Start animation
     * @param delay Start delay in milliseconds
     */
    public void startAnimationWithDelay(long delay) {
        // The delay is stored on the shared animator; every start path sets it again, 0 for
        // startAnimation().
        mObjectAnimator.setStartDelay(delay);
        mObjectAnimator.start();
    }

    /**
     * Start animation directly
     */
    public void startAnimation() {
        startAnimationWithDelay(0);
    }

    /**
     * Start animation
     * @param delay Start delay in milliseconds
     */
    public void startAnimation(int delay) {
        // The int delay is widened to long.
        startAnimationWithDelay(delay);
    }

    /**
     * Set animation duration
     * @param duration Duration in milliseconds
     */
    public void setDuration(final long duration) {
        // Kept for all later runs of the shared animator.
        mObjectAnimator.setDuration(duration);
    }

    /**
     * Set start percent for animation
     */
    public void setStartPercent(final int startPercent) {
        // The shown percent and angle only change when an animation update runs.
        this.mStartPercent = startPercent;
        this.invalidate();
    }

    /**
     * Set final percent for animation.
     */
    public void setFinalPercent(final int finalPercent) {
        // Nothing is redrawn; the value is used by the next animation.
        this.mFinalPercent = finalPercent;
    }

    public int getFinalPercent() {
        return mFinalPercent;
    }

    /**
     * Set radius circle progress.
     * @param radiusCircleProgress radiusCircleProgress px dimension.
     */
    public void setCircleRadiusProgress(float radiusCircleProgress) {
        // onMeasure depends on the radius, so layout is requested only when it changes. The cached
        // arc rect is cleared either way.
        boolean sizeHasChanged = (radiusCircleProgress != mCircleRadiusProgress);

        mCircleRadiusProgress = radiusCircleProgress;
        mTextSize = mCircleRadiusProgress;
        mRectFProgressCircle = null;
        mPaintText.setTextSize(mCircleRadiusProgress);

        if (sizeHasChanged) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Set stroke width of all circles (alpha, progress).
     * @param strokeWidth strokeWidth px dimension.
     */
    public void setStrokeWidth(float strokeWidth) {
        // The stroke width is part of the measured size, so a change needs a new layout.
        boolean sizeHasChanged = (strokeWidth != mStrokeWidth);

        mStrokeWidth = strokeWidth;
        mRectFProgressCircle = null;
        mPaintProgressCircle.setStrokeWidth(mStrokeWidth);
        mPaintAlphaCircle.setStrokeWidth(mStrokeWidth);

        if (sizeHasChanged) {
            requestLayout();
        }

        invalidate();

    }

    /**
     * Set color of alpha circle.
     * @param colorAlphaCircle colorAlphaCircle
     */
    public void setColorAlphaCircle(int colorAlphaCircle) {
        mColorAlphaCircle = colorAlphaCircle;
        mPaintAlphaCircle.setColor(mColorAlphaCircle);
        invalidate();
    }

    /**
     * Set color of progress circle.
     * @param colorProgressCircle colorProgressCircle
     */
    public void setColorProgressCircle(int colorProgressCircle) {
        mColorProgressCircle = colorProgressCircle;
        mPaintProgressCircle.setColor(mColorProgressCircle);
        invalidate();
    }

    /**
     * Set color of text
     * @param colorText colorText
     */
    public void setColorText(int colorText) {
        mColorText = colorText;
        mPaintText.setColor(colorText);
        invalidate();
    }

    /**
     * Set listener ProgressPercentView
     * @param animatorProgressPercentViewListener {@link AnimatorProgressPercentViewListener}
     */
    public void setAnimatorProgressPercentViewListener(AnimatorProgressPercentViewListener animatorProgressPercentViewListener) {
        this.mAnimatorProgressPercentViewListener = animatorProgressPercentViewListener;
    }

    /**
     * Get the text size of percent (Depending on the size of the circle)
     * @return the text size.
     */
    public float getTextSize() {
        // Always equals the current circle radius in px.
        return mTextSize;
    }

    /**
     * Get the start percentage
     * @return The start percent.
     */
    public int getStartPercent() {
        return mStartPercent;
    }

    // endregion
}
