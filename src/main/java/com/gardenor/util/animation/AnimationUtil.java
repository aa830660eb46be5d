/*
 * Builds ValueAnimators that animate a view's height between two integer values, writing each
 * frame's value through ViewUtil.setHeight. The short overload fills in the platform's short
 * animation duration and passes no listener or interpolator. The returned animator is not started,
 * so the caller must call start() on it.
 */
package com.gardenor.util.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.gardenor.util.view.ViewUtil;

public class AnimationUtil {

    public static ValueAnimator createHeightAnimator(final View view, int start, int end, int duration, Animator.AnimatorListener l, Interpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        // A null interpolator keeps ValueAnimator's default interpolation.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt makes the animated value an Integer, so the cast holds on every frame.
                ViewUtil.setHeight(view, (Integer) animation.getAnimatedValue());
            }
        });
        if (l != null) {
            animator.addListener(l);
        }
        return animator;
    }

    /**
     * @return An animator between start & end height, with a default duration of
     * android.R.integer.config_shortAnimTime
     */
    public static ValueAnimator createHeightAnimator(View view, int start, int end) {
        return createHeightAnimator(view, start, end, view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime), null, null);
    }
}
