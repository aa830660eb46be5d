package com.lanrevio.ninetyfour.percent.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.cmp.CmpHelper;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;

import io.didomi.sdk.Didomi;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * A player's steps through the app for the joker, store and premium tests: the home screen past
 * consent and tutorial (through the app's own done-state: consent agreed, tutorial marked done),
 * the first theme of level 1, the activities started in turn and their results given back.
 */
public final class Play {

    private Play() {
    }

    /**
     * A new process on a new install: the app's preferences, which AppPrefs keeps open for the
     * whole JVM, and the Room databases that the app's holders keep, start empty (as
     * settings.Player does), the consent platform is not ready yet, no tutorial is loaded. Frames run as the host's time
     * passes (the joker screen loops an animation for as long as it is shown, which Robolectric's
     * self-advancing frames would never finish).
     */
    public static void newProcess() {
        Host.newProcess();
        Host.newInstall();
        CmpHelper.INSTANCE.getDidomiState().setValue(CmpHelper.DidomiStateEnum.NOT_READY);
        HomeLevelManager.INSTANCE.setTutorialLevel(null);
        ShadowChoreographer.setPaused(true);
    }

    /** The home screen, started by the launcher, consent given and the tutorial done. */
    public static Activity home() {
        newProcess();
        TutorialHelperKt.setTutorialAsDone();
        Didomi.getInstance().setUserAgreeToAll();
        return Host.launch().get();
    }

    /** The first theme of level 1, opened from the home screen's level list. */
    public static FragmentActivity game() {
        Activity home = home();
        click(find(home.getWindow().getDecorView(), R.id.levelLayout));
        Activity level = next(home).get();
        click(level.findViewById(R.id.level_view_1));
        return (FragmentActivity) next(level).get();
    }

    /** The activity that this one started, started as the system would. */
    public static ActivityController<? extends Activity> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        return Host.start(intent);
    }

    /** A finished activity goes away and its result reaches the activity that started it. */
    public static void close(ActivityController<? extends Activity> finished, Activity caller) {
        Activity activity = finished.get();
        ShadowActivity shadow = shadowOf(activity);
        finished.pause();
        shadowOf(caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        finished.stop().destroy();
        Host.settle();
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        Host.settle();
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog;
    }

    /** A view of the dialog shown under this tag. */
    public static View in(FragmentActivity activity, String tag, int id) {
        DialogFragment dialog = dialog(activity, tag);
        assertNotNull("dialog " + tag + " not shown", dialog.getDialog());
        return dialog.getDialog().findViewById(id);
    }

    /**
     * The wait dialog with this message was the last dialog shown, and is gone: a purchase was
     * asked of the store and its answer came back.
     */
    public static void askedTheStore(int message) {
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        assertEquals(Host.app().getString(message), ((ShadowProgressDialog) Shadow.extract(wait)).getMessage().toString());
        assertFalse(wait.isShowing());
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The first view with this id, depth first. */
    public static View find(View root, int id) {
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
