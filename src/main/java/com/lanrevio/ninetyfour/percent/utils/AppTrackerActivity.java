/*
 * Base activity that counts started activities in one static counter shared by every subclass, to
 * tell when the app as a whole is entered or left. onStart raises the count, and onEnterApp acts
 * when it reaches one by resetting the session coin counter. onStop, or onPause with the screen
 * off, lowers the count, and onExitApp acts at zero by releasing sounds. Separately, onTrimMemory
 * marks the activity as backgrounded, and the next onResume reports onForeground. A screen-unlock
 * broadcast, listened for only between onResume and onPause, re-enters the app when the count has
 * dropped to zero.
 */
package com.lanrevio.ninetyfour.percent.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;

public abstract class AppTrackerActivity extends AppCompatActivity {

    /**
     * Saved across recreation so that a return from background after the activity is rebuilt still
     * triggers onForeground.
     */
    private boolean mWasInBackground;

    private BroadcastReceiver mScreenUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((context.getPackageName() + ".screen_unlock.receiver").equals(intent.getAction())) {
                onScreenUnlock();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        if (savedInstanceState != null) {
            mWasInBackground = savedInstanceState.getBoolean("wasInBackground");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mWasInBackground = savedInstanceState.getBoolean("wasInBackground");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("wasInBackground", mWasInBackground);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN and higher levels mean the UI is no longer visible, and the flag
        // limits onBackground to one call per background stay.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && !mWasInBackground) {
            mWasInBackground = true;
            onBackground();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        addActiveActivities();
        onEnterApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWasInBackground) {
            mWasInBackground = false;
            onForeground();
        }
        registerReceiver(mScreenUnlockReceiver, new IntentFilter(getPackageName() + ".screen_unlock.receiver"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) AppController.getInstance().getSystemService(Context.POWER_SERVICE);
        // Turning the screen off pauses the activity without stopping it, so the count is lowered
        // here too. onStop may lower it again, and removeActiveActivities absorbs this by never
        // going below zero.
        if (!pm.isScreenOn()) {
            removeActiveActivities();
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is only printed.
        try {
            unregisterReceiver(mScreenUnlockReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeActiveActivities();
    }

    private static int sActiveActivities = 0;

    protected void onBackground() {
    }

    protected void onForeground() {
    }

    public void onScreenUnlock() {
        // Counts in again only when every activity had been counted out, for example after the
        // screen went off.
        if (sActiveActivities == 0) {
            addActiveActivities();
            onEnterApp();
        }
    }

    private void addActiveActivities() {
        sActiveActivities++;
    }

    private void removeActiveActivities() {
        if (sActiveActivities > 0) {
            sActiveActivities--;
            onExitApp();
        }
    }

    protected boolean onEnterApp() {
        // Returns true only at a count of one. Starting A gives 1 and resets
        // coins_spent_session_pref, while starting B with A still counted gives 2 and does
        // nothing.
        if(sActiveActivities==1) {
            AppLog.w("[APP] ON ENTER APP");
            AppPrefs.getEditorApp().putInt("coins_spent_session_pref", 0).commit();
            return true;
        }
        return false;
    }

    protected boolean onExitApp() {
        if(sActiveActivities==0) {
            AppLog.w("[APP] ON EXIT APP");
            SoundManager.getInstance().release();
            return true;
        }
        return false;
    }
}
