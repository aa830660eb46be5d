/*
 * A View that draws a full background circle with a white pie slice over it. The slice starts at
 * 12 o'clock and grows counter-clockwise as progress falls from 1 to 0. setProgress validates the
 * value, stores it and triggers the redraw that onDraw turns into a sweep angle.
 */
package com.lanrevio.ninetyfour.percent.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanrevio.ninetyfour.percent.R;

public class CountDownView extends View {

    private final int padding;

    private final RectF countdownRect = new RectF();
    private float progress = 1f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint countdownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        countdownPaint.setColor(Color.WHITE);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownView, 0, 0);
        try {
            // Reads the first CountDownView styleable attribute. When it is absent the value is 0
            // and the slice fills the full view bounds.
            padding = a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // draw background circle
        canvas.drawCircle(width / 2f, height / 2f, width / 2f, backgroundPaint);

        // Half the padding is inset on each edge, so a padding of 20 shrinks the slice's box by 10
        // px per side.
        int offset = padding / 2;
        countdownRect.set(offset, offset, width - offset, height - offset);

        // draw countdown arc
        float angle = (1f - progress) * -360;
        // At progress 0.75 the sweep is -90, a quarter slice drawn counter-clockwise from the top.
        // At 1 the sweep is 0, so nothing is drawn. With useCenter set to true the arc closes into
        // a pie wedge.
        canvas.drawArc(countdownRect, 270, angle, true, countdownPaint);
    }

    public void setProgress(float progress) {
        // Values outside 0..1 are rejected before they are stored, so the sweep never exceeds one
        // full turn.
        if (progress < 0 || progress > 1)
            throw new IllegalArgumentException("Progress must be between 0 and 1");

        this.progress = progress;
        invalidate();
    }

    public void setBackgroundPaintColor(int color) {
        // This method does not invalidate, so the new colour appears only at the next redraw, for
        // example after setProgress.
        backgroundPaint.setColor(color);
    }
}
