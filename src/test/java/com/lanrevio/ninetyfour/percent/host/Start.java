package com.lanrevio.ninetyfour.percent.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lanrevio.ninetyfour.percent.utils.AppLog;

import io.didomi.sdk.Didomi;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program in its host (see README): the launcher activity, or the activity that a
 * deep link given as -Durl=... resolves to; prints the screen's texts (and a dialog's) and writes
 * target/start/screen.png (and dialog.png). On a first start, the consent notice is agreed to and
 * the tutorial left before (see firstRun). -Dlog=true also prints the app's log and its views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        boolean log = Boolean.getBoolean("log");
        if (log) {
            ShadowLog.stream = System.out;
            AppLog.DEBUG = true;
        }
        Host.newProcess();
        String url = System.getProperty("url");
        Activity activity = (url == null || url.isEmpty()
                ? Host.launch()
                : Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(Host.app().getPackageName()))).get();
        Activity shown = Host.follow(activity);
        if (Didomi.getInstance().isNoticeVisible()) {
            shown = firstRun(shown);
        }
        System.out.println("== " + shown.getClass().getName());
        if (log) {
            dump(shown.getWindow().getDecorView(), "");
        }
        for (String text : Host.texts(shown)) {
            System.out.println(text);
        }
        System.out.println("== screenshot: " + Host.screenshot(shown, new File("target/start/screen.png")).getAbsolutePath());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            for (String text : Host.texts(dialog.getWindow().getDecorView())) {
                System.out.println(text);
            }
            System.out.println("== screenshot: " + Host.screenshot(dialog.getWindow().getDecorView(), new File("target/start/dialog.png")).getAbsolutePath());
        }
    }

    /**
     * A first start shows the consent notice over the splash, and the tutorial waits for the
     * answer: the person agrees, the tutorial opens and is left with the back key for now, and the
     * home shows the levels grid. Each step is printed, its screen written to target/start.
     */
    private static Activity firstRun(Activity home) throws Exception {
        Dialog notice = ShadowDialog.getLatestDialog();
        System.out.println("== " + home.getClass().getName() + ", first start: the consent notice");
        System.out.println(String.join("\n", Host.texts(notice.getWindow().getDecorView())));
        Host.screenshot(home, new File("target/start/splash.png"));
        Host.screenshot(notice.getWindow().getDecorView(), new File("target/start/notice.png"));
        System.out.println("== agreed");
        Didomi.getInstance().setUserAgreeToAll();
        Host.settle();
        Activity next = Host.follow(home);
        if (next != home) {
            Host.covered(home);
            System.out.println("== " + next.getClass().getName());
            System.out.println(String.join("\n", Host.texts(next)));
            Host.screenshot(next, new File("target/start/" + next.getClass().getSimpleName() + ".png"));
            System.out.println("== back");
            next.onBackPressed();
            Host.settle();
            Host.uncovered(home, () -> shadowOf(home).receiveResult(next.getIntent(), shadowOf(next).getResultCode(), shadowOf(next).getResultIntent()));
            // the grid's opening animations, chained, take a little longer than a settle's quiet
            Host.settle();
            Host.settle();
        }
        return home;
    }

    private static void dump(View view, String indent) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + " vis=" + view.getVisibility()
                + " " + view.getLeft() + "," + view.getTop() + "-" + view.getRight() + "," + view.getBottom() + " a=" + view.getAlpha());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
