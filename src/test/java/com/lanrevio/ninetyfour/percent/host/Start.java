package com.lanrevio.ninetyfour.percent.host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in its host (see README): the launcher activity, or the activity that a
 * deep link given as -Durl=... resolves to; prints the screen's texts and writes target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = EnqueuedWork.class)
public class Start {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("url");
        Activity activity = (url == null || url.isEmpty()
                ? Host.launch()
                : Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(Host.app().getPackageName()))).get();
        Activity shown = Host.follow(activity);
        System.out.println("== " + shown.getClass().getName());
        for (String text : Host.texts(shown)) {
            System.out.println(text);
        }
        File png = Host.screenshot(shown, new File("target/start/screen.png"));
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
