package com.lanrevio.ninetyfour.percent.main;

import android.animation.Animator;

/**
 * An AnimatorListener whose callbacks do nothing, so a listener overrides only the ones it needs.
 */
public abstract class UsefulAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
