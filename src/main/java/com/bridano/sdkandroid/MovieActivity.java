/*
 * Hosts ad playback fragments. On first creation it adds a PlayerFragment, built from the intent's
 * placement, campaign and settings with an optional enter animation, and tags and back-stacks it
 * as "playerFragment". A back press reaches the fragment of the top back-stack entry through
 * onUserBack before the default pop. Window focus drives playback: losing focus stores the
 * player's resetPlayIcon result in pendingResume, and regaining it restarts playback when that
 * flag is set and reapplies fullscreen system UI flags.
 */
package com.bridano.sdkandroid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Placement;
import com.bridano.sdkandroid.core.AdSettings2;

public class MovieActivity extends Activity {
    /**
     * Set when focus is lost with the player on top, and cleared once playback is restarted on
     * regaining focus.
     */
    private boolean pendingResume = false;

    @Override
    public void onBackPressed() {
        // With an empty back stack the press is ignored, so the activity is not closed by back.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            return;
        }
        FragmentManager.BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
        String fragmentTag = backEntry.getName();
        // The lookup relies on each back-stack entry name equalling its fragment tag, as onCreate
        // does with "playerFragment". The fragment must be a BaseFragment.
        BaseFragment tempFragment = (BaseFragment) getFragmentManager().findFragmentByTag(fragmentTag);
        tempFragment.onUserBack();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vc__activity_movie);
        Bundle bundle = getIntent().getExtras();
        Placement placement = null;
        Campaign campaign = null;
        AdSettings2 settings = null;
        int animation = -1;
        if (bundle != null) {
            placement = (Placement) bundle.getSerializable("placementWithZone");
            campaign = (Campaign) bundle.getSerializable("campaign");
            animation = bundle.getInt("animation", -1);
            settings = (AdSettings2) bundle.getSerializable("settings");
        }
        // Only on fresh creation. After recreation, the fragment manager restores the existing
        // fragments itself.
        if (savedInstanceState == null) {
            PlayerFragment playerFragment = PlayerFragment.newInstance(placement, campaign, settings);
            try {
                // -1 means no animation was passed, and the default fade-in is used instead.
                if (animation == -1 || getApplicationContext() == null || getApplicationContext().getResources() == null) {
                    animation = R.animator.vc__fade_in;
                }
            } catch (Resources.NotFoundException nfe) {
                animation = R.animator.vc__fade_in;
            }
            try {
                getFragmentManager().beginTransaction().setCustomAnimations(animation, R.animator.vc__slide_out_left)
                        .add(R.id.vc__container, playerFragment, "playerFragment")
                        .addToBackStack("playerFragment")
                        .commit();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
                String fragmentTag = backEntry.getName();
                // Playback restarts only when the player is the top entry and the previous focus
                // loss asked for it.
                if (pendingResume && fragmentTag.equals("playerFragment")) {
                    PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentByTag(fragmentTag);
                    playerFragment.startWorkerPlayback();
                    pendingResume = false;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The navigation bar is hidden only on devices without a permanent menu key.
                int uiOptions = ViewConfiguration.get(this).hasPermanentMenuKey() ? 0 : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The flags are distinct bits, so adding them with += gives the same value as
                    // OR-ing them.
                    uiOptions += View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                        uiOptions += View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions += View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                // Stays 0 on pre-Jelly Bean devices with a menu key, and then the visibility is
                // left untouched.
                if (uiOptions > 0) {
                    getWindow().getDecorView().getRootView().setSystemUiVisibility(uiOptions);
                }
            }
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
                String fragmentTag = backEntry.getName();
                Fragment taggedFragment = getFragmentManager().findFragmentByTag(fragmentTag);
                if (fragmentTag.equals("playerFragment")) {
                    // resetPlayIcon's return value decides whether playback resumes when focus
                    // returns.
                    pendingResume = ((PlayerFragment) taggedFragment).resetPlayIcon();
                }
            }
        }
    }
}
