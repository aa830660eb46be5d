package com.lanrevio.ninetyfour.percent.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.cmp.CmpHelper;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.save.database.GameDataDatabase;
import com.lanrevio.ninetyfour.percent.standin.GameServersStandIn;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;
import com.lanrevio.ninetyfour.percent.utils.extension.SingletonHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's task as the system keeps it: the activities the app starts are started on top (the
 * one below is paused and stopped), an activity that finishes is destroyed and its result goes to
 * the one below, which resumes. Intents for other apps (the share chooser) are kept aside.
 */
final class Screens {

    /** Six seconds of frames: long enough for the game's chain of find, scroll and gauge motions. */
    private static final int FRAMES = 120;
    private static final long FRAME_MILLIS = 50;

    private Canvas canvas;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** Intents the app sent to other apps, in order. */
    final List<Intent> outside = new ArrayList<>();

    /**
     * A new install: Robolectric makes a new Application for each test, with empty files; the
     * process is new (see newProcess), the preference files AppPrefs holds start empty and no
     * account is signed in.
     */
    static void newInstall() {
        newProcess();
        Host.newInstall();
    }

    /**
     * A new process on this install (see Host.newProcess). Robolectric keeps the classes' static
     * state: AppPrefs holds the preference files of the first Application of the JVM, so the code
     * that opens a file by its name (DBHelper, UpdateProgressionTask's "connected", ...) is given
     * those same files here; NetworkUtils builds its HTTP client again, GameDataDatabase's holder
     * opens its Room database again.
     */
    static void newProcess() {
        Host.newProcess();
        try {
            Context baseContext = Host.app().getBaseContext();
            Method getCache = baseContext.getClass().getDeclaredMethod("getSharedPreferencesCacheLocked");
            getCache.setAccessible(true);
            Method getPath = baseContext.getClass().getMethod("getSharedPreferencesPath", String.class);
            synchronized (baseContext.getClass()) {
                @SuppressWarnings("unchecked")
                Map<File, Object> cache = (Map<File, Object>) getCache.invoke(baseContext);
                cache.put((File) getPath.invoke(baseContext, "appPrefs"), AppPrefs.getPrefsApp());
                cache.put((File) getPath.invoke(baseContext, "settingsPrefs"), AppPrefs.getPrefsSettings());
                cache.put((File) getPath.invoke(baseContext, "playerPrefs"), AppPrefs.getPrefsPlayer());
                cache.put((File) getPath.invoke(baseContext, "tagsPrefs"), AppPrefs.getPrefsTags());
                cache.put((File) getPath.invoke(baseContext, "nativeActionPrefs"), AppPrefs.getPrefsNativeAction());
            }
            // the process builds its HTTP client again (toward the servers' stand-in if set)
            Field client = NetworkUtils.class.getDeclaredField("sHttpClient");
            client.setAccessible(true);
            client.set(null, null);
            Object holder = GameDataDatabase.Companion;
            Field instance = SingletonHolder.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object database = instance.get(holder);
            if (database != null) {
                ((GameDataDatabase) database).close();
                Field creator = SingletonHolder.class.getDeclaredField("creator");
                creator.setAccessible(true);
                Field creatorInstance = Class.forName(GameDataDatabase.class.getName() + "$Companion$1").getDeclaredField("INSTANCE");
                creatorInstance.setAccessible(true);
                creator.set(holder, creatorInstance.get(null));
                instance.set(holder, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CmpHelper.INSTANCE.getDidomiState().setValue(CmpHelper.DidomiStateEnum.NOT_READY);
    }

    /** The launcher activity, and what it starts. */
    Activity launch() {
        push(Host.launch(), -1);
        return follow();
    }

    Activity top() {
        return stack.peek().get();
    }

    /** Starts what the top activity started, in turn; returns the new top. */
    Activity follow() {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(top()).getNextStartedActivity();
            Intent intent = next.intent;
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(Host.app().getPackageName())) {
                outside.add(intent);
                continue;
            }
            stack.peek().pause().stop();
            push(Host.start(parcelled(intent)), next.requestCode);
        }
        return top();
    }

    /**
     * Lets time run with the top window drawn at each frame, as a device's display draws it (the
     * host runs the looper but draws nothing; scrolls and other draw-driven motion need the draws),
     * then settles what the app started; closes the top activities that finished, handing each
     * result down. Returns the new top.
     */
    Activity settle() {
        frames();
        Host.settle();
        follow();
        while (stack.size() > 1 && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            int requestCode = requestCodes.pop();
            int resultCode = shadowOf(done.get()).getResultCode();
            Intent data = shadowOf(done.get()).getResultIntent() == null ? null : parcelled(shadowOf(done.get()).getResultIntent());
            // as on Android: it pauses, the one under it comes back, then it stops and goes (so
            // the app is never left without a started activity)
            done.pause();
            if (requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, resultCode, data);
            }
            stack.peek().restart().resume();
            done.stop().destroy();
            frames();
            Host.settle();
            follow();
        }
        return top();
    }

    /** Frames until the main looper has nothing left to run (three frames in a row), at most FRAMES. */
    private void frames() {
        View window = top().getWindow().getDecorView();
        int quiet = 0;
        for (int frame = 0; frame < FRAMES && quiet < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                if (canvas == null) {
                    canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
                }
                window.draw(canvas);
            }
            quiet = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero() ? quiet + 1 : 0;
        }
    }

    /** The system back key on the top activity. */
    Activity back() {
        top().onBackPressed();
        return settle();
    }

    /**
     * The intent as the receiving activity gets it from the system: a copy made through a Parcel
     * (Robolectric hands over the sender's own objects, which the receiver could then change).
     */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(Screens.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The game servers' stand-in, pointed at by the setting ninetyfour.servers, which the app reads
     * when it builds its HTTP client (its Application does, so this runs before the first test:
     * @BeforeClass). A stand-in already pointed at (by another test class of the JVM) is kept.
     */
    static void servers() throws Exception {
        if (System.getProperty(GameServersStandIn.SERVERS_SETTING) == null) {
            // started from a daemon thread, so that its HTTP dispatcher thread is a daemon too:
            // Host.settle waits while a non-daemon thread runs
            Exception[] failure = new Exception[1];
            Thread starter = new Thread(() -> {
                try {
                    new GameServersStandIn(Paths.get("stubs/server/data")).start(0).pointAppHere();
                } catch (IOException e) {
                    failure[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure[0] != null) {
                throw failure[0];
            }
        }
    }

    /** The bodies of the requests posted to the stand-in at this path, as its /_standin/hits lists them. */
    static List<String> posted(String path) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(GameServersStandIn.SERVERS_SETTING) + "/_standin/hits").openConnection();
        StringBuilder json = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                json.append(line);
            }
        }
        List<String> bodies = new ArrayList<>();
        JSONArray hits = new JSONArray(json.toString());
        for (int i = 0; i < hits.length(); i++) {
            JSONObject hit = hits.getJSONObject(i);
            if ("POST".equals(hit.getString("method")) && path.equals(hit.getString("path"))) {
                bodies.add(hit.optString("body"));
            }
        }
        return bodies;
    }

    /** Closes every activity, as when the process ends. */
    void close() {
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        requestCodes.clear();
    }

    private void push(ActivityController<? extends Activity> controller, int requestCode) {
        stack.push(controller);
        requestCodes.push(requestCode);
    }

    /** A tap on the view showing this text (or on the nearest parent that takes taps). */
    Activity tap(String text) {
        View view = find(top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + Host.texts(top()));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    /** A tap on the view with this id (a button that shows a picture). */
    Activity tap(int id) {
        View view = top().findViewById(id);
        if (view == null || !view.isShown()) {
            throw new AssertionError("No visible " + Host.app().getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName());
        }
        view.performClick();
        return settle();
    }

    /** The player types a word in the game's field and taps the add button. */
    Activity type(String word) {
        EditText field = top().findViewById(R.id.addWordEditText);
        field.setText(word);
        top().findViewById(R.id.addWordImageButton).performClick();
        return settle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
