package com.lanrevio.ninetyfour.percent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.cmp.CmpHelper;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.main.fragments.MainActivityFragment;
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager;

import io.didomi.sdk.Didomi;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * What a player does on the home screen in these tests: installs and starts the program, answers
 * the consent notice, opens the screens the home starts for a result and comes back from them,
 * types answers in a game.
 */
public final class Home {

    private static final Map<Activity, ShadowActivity.IntentForResult> REQUESTS = new IdentityHashMap<>();

    private Home() {
    }

    /** A new install started from the launcher, signed out of Play Games; the notice is not answered. */
    public static MainActivity firstLaunch() {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            com.lanrevio.ninetyfour.percent.utils.AppLog.DEBUG = true;
        }
        Host.newProcess();
        Host.newInstall();
        return launch();
    }

    /** The program started again from the launcher: a new process, the install's data kept. */
    public static MainActivity launchAgain() {
        Host.newProcess();
        return launch();
    }

    private static MainActivity launch() {
        // frames come as time passes, as on a device: the tutorial's pulse around the joker and
        // the joker screen's buttons animate without end, and would make each idle() draw frames
        // forever (Robolectric's choreographer otherwise moves the clock on for each frame)
        ShadowChoreographer.setPaused(true);
        // a new process has no level list, tutorial or consent state yet (the last unlocked level
        // has no setter of its own)
        HomeLevelManager.INSTANCE.setLevelList(new ArrayList<>());
        HomeLevelManager.INSTANCE.setTutorialLevel(null);
        try {
            java.lang.reflect.Field last = HomeLevelManager.class.getDeclaredField("lastLevelUnlocked");
            last.setAccessible(true);
            last.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CmpHelper.INSTANCE.getDidomiState().setValue(CmpHelper.DidomiStateEnum.NOT_READY);
        Host.drainStarted();
        return (MainActivity) Host.launch().get();
    }

    /** "Agree and close" on the consent notice. */
    public static void agree() {
        Didomi.getInstance().setUserAgreeToAll();
        Host.settle();
    }

    /** The activity of that type that {@code caller} started last for a result, started in turn. */
    public static Activity next(Activity caller, Class<? extends Activity> type, int requestCode) {
        ShadowActivity.IntentForResult started = null;
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (request.intent.getComponent() != null && request.intent.getComponent().getClassName().equals(type.getName())) {
                started = request;
            }
        }
        assertNotNull(type.getSimpleName() + " not started", started);
        assertEquals(requestCode, started.requestCode);
        Host.drainStarted();
        Host.covered(caller);
        ActivityController<? extends Activity> controller = Host.start(started.intent);
        REQUESTS.put(controller.get(), started);
        return controller.get();
    }

    /** The back key on a screen opened with {@link #next}. */
    public static void back(Activity caller, Activity activity) {
        activity.onBackPressed();
        Host.settle();
        returned(caller, activity);
    }

    /** A screen opened with {@link #next} finishes on its own, in a little while. */
    public static void finished(Activity caller, Activity activity) {
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            Host.settle();
        }
        returned(caller, activity);
    }

    /** A screen opened with {@link #next} has finished: its caller comes back with its result. */
    public static void returned(Activity caller, Activity activity) {
        ShadowActivity.IntentForResult request = REQUESTS.remove(activity);
        if (!activity.isFinishing()) {
            throw new AssertionError(activity.getClass().getSimpleName() + " has not finished");
        }
        Host.uncovered(caller, () -> shadowOf(caller).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
    }

    /** Each word typed in the game's answer field and sent with the keyboard's "done" key. */
    public static void type(Activity game, String... words) {
        EditText field = game.findViewById(R.id.addWordEditText);
        for (String word : words) {
            field.setText(word);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Host.settle();
        }
    }

    /** The tab shown under the bottom bar. */
    public static MainActivityFragment tab(MainActivity main) {
        return (MainActivityFragment) main.getSupportFragmentManager().findFragmentByTag("bottom_bar_fragment_tag");
    }

    /** A tap on a tab of the bottom bar. */
    public static void select(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        Host.settle();
    }
}
