package com.lanrevio.ninetyfour.percent.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.save.database.GameDataDatabase;
import com.lanrevio.ninetyfour.percent.tag.database.TaggingDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * What the Android system does for the app, done here for Robolectric: it starts the launcher
 * activity named in the manifest, runs the services the app starts or enqueues work for, lets the
 * main looper and the app's own threads run, and shows what a person would see. It holds no double
 * of the app's classes.
 */
public final class Host {

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric makes a new Application for each test but keeps the classes' static state, which
     * a new process would not have: WorkManager's instance is made again for this Application.
     */
    public static void newProcess() {
        // the activities an earlier test left running end, as with their process: they would
        // otherwise still observe the app's static state (e.g. LiveData) and answer for this test
        for (ActivityController<? extends Activity> controller : STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended, or its ending fails in the new process: it is gone either way
            }
        }
        STARTED.clear();
        try {
            Class<?> impl = Class.forName("androidx.work.impl.WorkManagerImpl");
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field field = impl.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        androidx.work.WorkManager.initialize(app(), new androidx.work.Configuration.Builder().build());
    }

    /**
     * A new install: the preference files that AppPrefs keeps open for the whole JVM and the Room
     * databases that the app's holders keep start empty (Room refuses the main thread), and no
     * account is signed in to Play Games.
     */
    public static void newInstall() {
        for (SharedPreferences.Editor editor : new SharedPreferences.Editor[] {AppPrefs.getEditorApp(),
                AppPrefs.getEditorSettings(), AppPrefs.getEditorPlayer(), AppPrefs.getEditorTags(), AppPrefs.getEditorNativeAction()}) {
            editor.clear().commit();
        }
        Thread clear = new Thread(() -> {
            GameDataDatabase.Companion.getInstance(app()).clearAllTables();
            TaggingDatabase.Companion.getInstance(app()).clearAllTables();
        });
        clear.start();
        try {
            clear.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        GoogleApiClient.setSignedInForTest(false);
    }

    /** An app that takes text shares, as a phone has (the app shares through the chooser only when one does). */
    public static void installShareTarget() {
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.ShareActivity");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(messages);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packages.addIntentFilterForActivity(messages, filter);
    }

    /**
     * The activity that the manifest declares for MAIN/LAUNCHER, started as the launcher does.
     */
    public static ActivityController<? extends Activity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> launchers = app().getPackageManager().queryIntentActivities(intent, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("No launcher activity in the manifest");
        }
        intent.setClassName(app(), launchers.get(0).activityInfo.name);
        return start(intent);
    }

    /**
     * The activity that the manifest resolves for an intent, e.g. a deep link, started and resumed.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        try {
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
            STARTED.add(controller);
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The activity on top once the activities that this one started have been started in turn.
     */
    public static Activity follow(Activity activity) {
        Activity top = activity;
        Intent next;
        while ((next = shadowOf(top).getNextStartedActivity()) != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app().getPackageName())) {
            top = start(next).get();
        }
        return top;
    }

    /**
     * What Android does for the activity under one that it starts: it is paused and stopped.
     */
    public static void covered(Activity activity) {
        controller(activity).pause().stop();
        settle();
    }

    /**
     * What Android does for it when the one on top has finished: it is restarted, given the
     * result, then resumed.
     */
    public static void uncovered(Activity activity, Runnable result) {
        ActivityController<? extends Activity> controller = controller(activity).restart();
        result.run();
        controller.resume();
        settle();
    }

    private static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException(activity + " was not started by the host");
    }

    /** The classes of the activities started since the last look, in turn. */
    public static List<String> started() {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            started.add(intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        }
        return started;
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    public static void drainStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // forgotten
        }
    }

    /**
     * Runs what is pending until nothing is left: main-looper messages, the services started with
     * startService, the work enqueued for JobIntentServices, and the app's background threads.
     */
    public static void settle() {
        // time runs on too (animations, delayed posts), 100 ms a round, until three seconds
        // have passed with no service, enqueued work or app thread to run
        int quiet = 0;
        for (int round = 0; round < 600 && quiet < 30; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            scrollAsDrawn();
            boolean worked = runStartedService();
            worked |= runEnqueuedWork();
            worked |= appThreadsBusy();
            quiet = worked ? 0 : quiet + 1;
            if (!worked) {
                // quiet also in real time: an app thread waiting a moment (for a database
                // connection, a lock) is not running, yet its work is not over
                pause(5);
            }
        }
        idleMainLooper();
    }

    /**
     * Drawing a frame moves the views that scroll smoothly (computeScroll); Robolectric draws no
     * frames, so the started activities' views are moved here, at the time that has passed.
     */
    private static void scrollAsDrawn() {
        for (ActivityController<? extends Activity> controller : STARTED) {
            Activity activity = controller.get();
            if (!activity.isDestroyed() && activity.getWindow() != null) {
                computeScroll(activity.getWindow().peekDecorView());
            }
        }
    }

    private static void computeScroll(View view) {
        if (view == null) {
            return;
        }
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                computeScroll(group.getChildAt(i));
            }
        }
    }

    /**
     * A thread of the app's (not a daemon, not this one) is running: the work the app started on
     * its own threads is not over.
     */
    private static boolean appThreadsBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && !thread.isDaemon() && thread.getState() == Thread.State.RUNNABLE) {
                pause(20);
                return true;
            }
        }
        return false;
    }

    private static boolean idleMainLooper() {
        boolean worked = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        return worked;
    }

    private static boolean runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                // as on a device, an intent that no service answers starts nothing
                System.out.println("[host] no service for " + intent);
                return true;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        runService(component, intent, "onHandleIntent");
        return true;
    }

    private static boolean runEnqueuedWork() {
        Object[] work = EnqueuedWork.next();
        if (work == null) {
            return false;
        }
        runService(EnqueuedWork.service(work), EnqueuedWork.intent(work), "onHandleWork");
        return true;
    }

    /**
     * A service's work runs as the system runs it, on a worker thread, then the service is
     * destroyed.
     */
    @SuppressWarnings("unchecked")
    private static void runService(ComponentName component, Intent intent, String handler) {
        try {
            if (Boolean.getBoolean("log")) {
                System.out.println("[host] running " + component.getShortClassName() + " " + intent);
            }
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(component.getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, intent).create();
            Method method = findMethod(serviceClass, handler);
            method.setAccessible(true);
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    method.invoke(controller.get(), intent);
                } catch (ReflectiveOperationException e) {
                    failure[0] = e.getCause() != null ? e.getCause() : e;
                }
            }, component.getShortClassName());
            worker.start();
            // time runs while the service works, as on a device (what it waits for may be posted
            // for later)
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                worker.join(20);
            }
            controller.destroy();
            if (failure[0] != null) {
                throw new IllegalStateException(component.getClassName() + " failed", failure[0]);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method findMethod(Class<?> type, String name) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The texts a person sees on the activity's window, top to bottom.
     */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * A PNG of the activity's window (needs Robolectric's native graphics).
     */
    public static File screenshot(Activity activity, File file) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), file);
    }

    public static File screenshot(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
