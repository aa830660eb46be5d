/*
 * Collects extras from activities, intents, fragments or bundles into one accumulating Bundle and
 * writes them back out to the same kinds of targets. Each from() overload resolves its source to a
 * Bundle (intent extras or fragment arguments) and passes it to from(Bundle), which merges it and
 * returns the subclass type so calls can chain. The into() overloads then hand the accumulated
 * Bundle to a target. Since from() merges rather than replaces, repeated calls pile up keys, and a
 * later source overwrites an equal key.
 */
package com.gardenor.util.bundle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseBundleManager<T extends BaseBundleManager> {

    /**
     * Single accumulator shared by every from() and into(); it starts empty and is never
     * reassigned.
     */
    Bundle mBundle = new Bundle();

    /**
     * A null activity yields null, which from(Bundle) treats as nothing to merge.
     */
    private static Bundle getBundle(@Nullable final Activity activity) {
        return activity != null ? getBundle(activity.getIntent()) : null;
    }

    private static Bundle getBundle(@Nullable final Intent intent) {
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        return extras;
    }

    private static Bundle getBundle(@Nullable final Fragment fragment) {
        Bundle args = null;
        if (fragment != null) {
            args = fragment.getArguments();
        }
        return args;
    }

    private static Bundle getBundle(@Nullable final android.app.Fragment fragment) {
        Bundle args = null;
        if (fragment != null) {
            args = fragment.getArguments();
        }
        return args;
    }

    @SuppressWarnings("unchecked")
    public T from(@Nullable final Activity activity) {
        return from(getBundle(activity));
    }

    @SuppressWarnings("unchecked")
    public T from(@Nullable final Intent intent) {
        return from(getBundle(intent));
    }

    @SuppressWarnings("unchecked")
    public T from(@Nullable final Fragment fragment) {
        return from(getBundle(fragment));
    }

    @SuppressWarnings("unchecked")
    public T from(@Nullable final android.app.Fragment fragment) {
        return from(getBundle(fragment));
    }

    /**
     * A null bundle is skipped; otherwise putAll merges its keys, so a key in both keeps the
     * incoming value. Returning this cast to T keeps the subclass type for chaining.
     */
    @SuppressWarnings("unchecked")
    public T from(@Nullable final Bundle bundle) {
        if (bundle != null) {
            mBundle.putAll(bundle);
        }
        return (T) this;
    }

    /**
     * Unlike from(), the target must be non-null, or the call throws NullPointerException.
     */
    public void into(final Bundle bundle) {
        bundle.putAll(mBundle);
    }

    /**
     * Writes into the activity's current intent rather than a new one.
     */
    public void into(final Activity activity) {
        activity.getIntent().putExtras(mBundle);
    }

    public void into(final Intent intent) {
        intent.putExtras(mBundle);
    }

    /**
     * Replaces any arguments the fragment already had instead of merging with them.
     */
    public void into(final Fragment fragment) {
        fragment.setArguments(mBundle);
    }

    public void into(final android.app.Fragment fragment) {
        fragment.setArguments(mBundle);
    }

    /**
     * Returns the live accumulator, so changes made through it show in later into() calls.
     */
    public Bundle getBundle() {
        return mBundle;
    }

}
