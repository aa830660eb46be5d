/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): the base of the SDK's screens: the placement,
 * campaign and settings they show, read from their arguments.
 */
package com.bridano.sdkandroid.core;

import android.app.Fragment;

public class BaseFragment extends Fragment {

    protected Placement placement;
    protected Campaign campaign;
    protected AdSettings2 settings;

    /** Called when the user presses Back on this screen. */
    public void onUserBack() {
    }
}
