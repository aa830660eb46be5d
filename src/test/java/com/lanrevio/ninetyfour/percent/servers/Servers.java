package com.lanrevio.ninetyfour.percent.servers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;
import com.lanrevio.ninetyfour.percent.standin.GameServersStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import io.didomi.sdk.Didomi;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The game servers' stand-in, one per test JVM with the app's setting pointing at it, a new
 * install of the app that talks to it, and what the player and the device do in these tests.
 */
public final class Servers {

    private static GameServersStandIn standIn;

    private Servers() {
    }

    /** The running stand-in, its record of requests cleared. */
    public static synchronized GameServersStandIn standIn() {
        if (standIn == null) {
            try {
                standIn = new GameServersStandIn(Paths.get("stubs/server/data")).start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        standIn.pointAppHere().clearHits();
        return standIn;
    }

    /**
     * The app's setting no longer points at a stand-in (after each test, so that the tests that
     * follow in the JVM have the app call what it names, as without this class).
     */
    public static void offline() {
        System.clearProperty(GameServersStandIn.SERVERS_SETTING);
    }

    /**
     * A second stand-in whose data are those of stubs/server/data with one file's content
     * replaced, the app's setting pointing at it (until the next newInstall); stop it after use.
     */
    public static GameServersStandIn standInWith(String file, String content) throws IOException {
        Path source = Paths.get("stubs/server/data");
        Path data = Files.createTempDirectory("servers-data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy);
                }
            }
        }
        Files.write(data.resolve(file), content.getBytes(StandardCharsets.UTF_8));
        return new GameServersStandIn(data, Paths.get("src/main/assets/data/common.json")).start(0).pointAppHere();
    }

    /** The content of a file of stubs/server/data. */
    public static String data(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), StandardCharsets.UTF_8);
    }

    /**
     * A new process of a new install: Robolectric gives each test new files but keeps static
     * state, and AppPrefs (like the preference delegates' cache, keyed by file name) keeps the
     * preference files first opened in the JVM, so their content is cleared as a new install's
     * would be empty.
     */
    public static GameServersStandIn newInstall() {
        Host.newProcess();
        Host.newInstall();
        // a new process has fetched no tutorial yet
        HomeLevelManager.INSTANCE.setTutorialLevel(null);
        // and has its own AsyncTask threads: those of the JVM's earlier Applications may all be
        // taken (the Facebook SDK's install ping waits for a Play services binding that never
        // comes here, one thread per Application)
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        return standIn();
    }

    /**
     * The home screen of a player who has agreed to the consent notice and done the tutorial,
     * started from the launcher.
     */
    public static ActivityController<? extends Activity> home() {
        player();
        return Host.launch();
    }

    /** A player who has agreed to the consent notice and done the tutorial. */
    public static void player() {
        Didomi.getInstance().setUserAgreeToAll();
        TutorialHelperKt.setTutorialAsDone();
    }

    /**
     * Types each primary answer of the theme in the game, as a player would, the answers read
     * from the provider table that the game reads them from (alias: the table's alias there).
     */
    public static void play(Activity game, String table, String alias, long themeId) {
        List<String> answers = new ArrayList<>();
        try (Cursor cursor = game.getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/" + table),
                new String[] {alias + ".ANSWER_STR"}, "THEME_ID = ? AND " + alias + ".ANSWER_ID = 0",
                new String[] {String.valueOf(themeId)}, null)) {
            while (cursor.moveToNext()) {
                answers.add(cursor.getString(0));
            }
        }
        for (String answer : answers) {
            ((EditText) game.findViewById(R.id.addWordEditText)).setText(answer);
            game.findViewById(R.id.addWordImageButton).performClick();
            frames(game);
            Host.settle();
        }
    }

    /**
     * Time runs with the window drawn at each frame, as a device's display draws it (the host
     * runs the looper but draws nothing, and the game's gauge moves as it is drawn).
     */
    public static void frames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        int quiet = 0;
        for (int frame = 0; frame < 200 && quiet < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(canvas);
            quiet = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero() ? quiet + 1 : 0;
        }
    }

    /**
     * The soft keyboard opens over the activity, as the system's input method does for the
     * focused field of an adjustResize window: the content is resized to end above it.
     */
    public static void keyboard(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        content.setPadding(0, 0, 0, (int) (260 * activity.getResources().getDisplayMetrics().density));
        Host.settle();
    }

    /** A tap on the view showing this text, or on the nearest parent that takes taps. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\" on " + Host.texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Host.settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
