package com.lanrevio.ninetyfour.percent.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap with rounded corners, inset by a margin on every side. The bitmap is drawn at its
 * own size from the top left of the rounded rectangle, so callers pass a bitmap already resized to
 * the view.
 */
public class StreamDrawable extends Drawable {

    private final float mCornerRadius;
    private final int mMargin;
    private final RectF mRect = new RectF();
    private final Paint mPaint;
    private final int mBitmapWidth;
    private final int mBitmapHeight;

    public StreamDrawable(Bitmap bitmap, float cornerRadius, int margin) {
        mCornerRadius = cornerRadius;
        mMargin = margin;
        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(bounds.left + mMargin, bounds.top + mMargin, bounds.right - mMargin, bounds.bottom - mMargin);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        // The shader starts at (0, 0): move it to the inset corner.
        canvas.translate(mRect.left, mRect.top);
        canvas.drawRoundRect(new RectF(0, 0, mRect.width(), mRect.height()), mCornerRadius, mCornerRadius, mPaint);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmapWidth + 2 * mMargin;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmapHeight + 2 * mMargin;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }
}
