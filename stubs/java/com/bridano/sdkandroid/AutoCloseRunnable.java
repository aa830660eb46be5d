/*
 * Stand-in for a class of the bridano video-ad SDK (com.bridano.sdkandroid; not in the repository
 * and not served by any registry): closes the landing screen, as the user's
 * Back would, once its delay has passed.
 */
package com.bridano.sdkandroid;

import java.lang.ref.WeakReference;

public class AutoCloseRunnable implements Runnable {

    private final WeakReference<LandingFragment> mFragment;

    public AutoCloseRunnable(LandingFragment fragment) {
        mFragment = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
        LandingFragment fragment = mFragment.get();
        if (fragment != null && fragment.isAdded()) {
            fragment.onUserBack();
        }
    }
}
