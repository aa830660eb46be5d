package com.lanrevio.ninetyfour.percent.settings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.SettingsActivity;
import com.lanrevio.ninetyfour.percent.adapter.SettingsItem;
import com.lanrevio.ninetyfour.percent.cmp.CmpHelper;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;

import com.localytics.android.Localytics;

import io.didomi.sdk.Didomi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * What a player does in these tests: starts the program, answers the consent notice, opens the
 * settings from the levels tab's menu button, taps an item, leaves the settings.
 */
public final class Player {

    private Player() {
    }

    /** A new process, signed out of Play Games, launched from the launcher; the notice is not answered. */
    public static MainActivity launch() {
        newProcess();
        newInstall();
        return (MainActivity) Host.launch().get();
    }

    /**
     * A new process: besides what the host does, the app's static state that a process starts
     * without, reset through the app's own members.
     */
    private static void newProcess() {
        Host.newProcess();
        // the consent platform is not ready yet, no tutorial is known yet
        CmpHelper.INSTANCE.getDidomiState().setValue(CmpHelper.DidomiStateEnum.NOT_READY);
        HomeLevelManager.INSTANCE.setTutorialLevel(null);
        // no sound is loaded yet
        SoundManager.getInstance().release();
    }

    /** Nothing kept on the device by an earlier test. */
    private static void newInstall() {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            com.lanrevio.ninetyfour.percent.utils.AppLog.DEBUG = true;
        }
        Host.newInstall();
    }

    /**
     * The program started again from the launcher, in the same install: the process is new, its
     * preferences and files are kept.
     */
    public static MainActivity launchAgain() {
        newProcess();
        Host.drainStarted();
        return (MainActivity) Host.launch().get();
    }

    /** Launched, and every consent given on the notice if it shows. */
    public static MainActivity launchAndAgree() {
        MainActivity main = launch();
        if (Didomi.getInstance().isNoticeVisible()) {
            Didomi.getInstance().setUserAgreeToAll();
            Host.settle();
        }
        return main;
    }

    /** The levels tab's menu button, then the activity it starts for its result. */
    public static ActivityController<? extends Activity> openSettings(MainActivity main) {
        main.findViewById(R.id.bt_menu).performClick();
        return startedForResult(main, SettingsActivity.class);
    }

    /**
     * The activity of the given class that the activity started last for a result, started over
     * it: the caller is paused and stopped.
     */
    public static ActivityController<? extends Activity> startedForResult(Activity activity, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(type.getName())) {
                Host.drainStarted();
                Host.covered(activity);
                ActivityController<? extends Activity> controller = Host.start(started.intent);
                REQUESTS.put(controller, started);
                return controller;
            }
        }
        fail(type.getSimpleName() + " not started");
        return null;
    }

    private static final Map<ActivityController<? extends Activity>, ShadowActivity.IntentForResult> REQUESTS = new WeakHashMap<>();

    /**
     * The back key on an activity started for a result: it ends, its result goes back to the
     * caller, which resumes.
     */
    public static void back(Activity caller, ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        activity.onBackPressed();
        Host.settle();
        returnTo(caller, controller);
    }

    /**
     * An activity started for a result has finished: as on Android, it pauses, the caller gets its
     * result and resumes, then it stops and goes (so the app is never left without a started one).
     */
    public static void returnTo(Activity caller, ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        ShadowActivity.IntentForResult request = REQUESTS.get(controller);
        controller.pause();
        Host.uncovered(caller, () -> shadowOf(caller).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
        controller.stop().destroy();
    }

    /** A tap on a settings item. */
    public static void tap(Activity settings, SettingsItem item) {
        RecyclerView list = settings.findViewById(R.id.settingsList);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder.getItemViewType() == item.ordinal()) {
                Host.drainStarted();
                holder.itemView.performClick();
                Host.settle();
                return;
            }
        }
        fail(item + " is not on the settings screen");
    }

    /** The view of a settings item. */
    public static View item(Activity settings, SettingsItem item) {
        RecyclerView list = settings.findViewById(R.id.settingsList);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder.getItemViewType() == item.ordinal()) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Progress in English made by hand: the first {@code themes} themes of level 1 (101, 102, 103)
     * found at 94%, a star each, the kitchen theme's answers found; 150 coins.
     */
    public static void makeProgress(int themes) {
        ContentResolver resolver = Host.app().getContentResolver();
        for (int i = 0; i < themes; i++) {
            ContentValues theme = new ContentValues();
            theme.put("THEME_ID", 101L + i);
            theme.put("LOCALIZATION_ID", 1L);
            theme.put("PERCENT_FIND", 94);
            theme.put("HELP_DISPLAYED", 1);
            resolver.insert(uri("theme_progression"), theme);
        }
        ContentValues level = new ContentValues();
        level.put("LEVEL_ID", 1L);
        level.put("LOCALIZATION_ID", 1L);
        level.put("BITMASK_STAR", (1 << themes) - 1);
        resolver.insert(uri("level_progression"), level);
        for (long answer = 10101; answer <= 10109; answer++) {
            ContentValues found = new ContentValues();
            found.put("ANSWER_ID", answer);
            found.put("LOCALIZATION_ID", 1L);
            found.put("FIND", 1);
            found.put("FIND_WITH_JOKER", 0);
            found.put("USED_JOKER", 0);
            found.put("USED_CLUE", 0);
            found.put("JSON_JOKER", "");
            resolver.insert(uri("answer_progression"), found);
        }
        PlayerManager.setCoins(150);
    }

    /** The rows of a progression table for English. */
    public static int count(String table) {
        try (Cursor cursor = Host.app().getContentResolver().query(uri(table), null, "LOCALIZATION_ID = ?", new String[] {"1"}, null)) {
            return cursor.getCount();
        }
    }

    public static Uri uri(String path) {
        return Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/" + path);
    }

    /** The Localytics events of that name tagged after the first {@code since} events. */
    public static List<Localytics.Event> events(int since, String name) {
        List<Localytics.Event> events = new ArrayList<>();
        List<Localytics.Event> all = Localytics.getEvents();
        for (int i = since; i < all.size(); i++) {
            if (all.get(i).name.equals(name)) {
                events.add(all.get(i));
            }
        }
        return events;
    }

    /** The window of the dialog fragment shown under a tag. */
    public static View dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fail("No dialog " + tag);
        }
        Dialog dialog = fragment.getDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : fragment.getView();
    }
}
