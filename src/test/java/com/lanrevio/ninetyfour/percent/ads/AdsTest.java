/*
 * Robolectric tests that drive the app through the Player, Game and Host helpers, then check its
 * ads against the Firebase Analytics and Localytics event logs the test setup records. Each check
 * first notes how long a log is and reads only the events logged after that point, so earlier
 * launches in the same test don't count. The ServedInterstitial shadow stands between the app and
 * the AdMob interstitial: after the app requests an ad, the test calls serve(), the app's own code
 * shows it, and close() plays the player dismissing it. Remote Config values reach the app only
 * through setDefaults.
 */
package com.lanrevio.ninetyfour.percent.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.ThemeCompletedActivity;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.settings.Player;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The home banner, switched by Remote Config's "banner_homepage", and the interstitials on the way
 * back home from a level and after a theme; none for a no-ads or premium player. Swedish players
 * get no tutorial, so the home grid shows at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv-rSE-w360dp-h1200dp", shadows = ServedInterstitial.class, instrumentedPackages = "com.google.android.gms.ads")
public class AdsTest {

    /**
     * ServedInterstitial keeps its state in static fields, so without this reset a served ad or a
     * shown count from one test would carry into the next.
     */
    @Before
    public void noAdServedYet() {
        ServedInterstitial.reset();
    }

    @Test
    public void aPlayerWithAdsGetsTheHomeBannerAndTheInterstitialBackFromALevel() {
        // This count is taken before the first launch, so adRequests below only sees the requests
        // that launch logged.
        int since = analytics().size();
        Player.launchAndAgree();
        // the app's own Remote Config defaults have no "banner_homepage" (and it never fetches):
        // no banner
        assertEquals(0, adRequests(since, "banner"));

        // Remote Config switches the home banner on; the next start requests it, and the
        // interstitial (from the second start on)
        switchHomeBannerOn();
        // The count is taken again after the config change, so the 1 and 1 below belong to this
        // second launch alone.
        since = analytics().size();
        MainActivity main = Player.launchAgain();
        assertEquals(1, adRequests(since, "banner"));
        assertEquals(1, adRequests(since, "interstitial"));
        AdView banner = main.findViewById(R.id.ad_mob_view_ad);
        // The banner view stays GONE until its listener hears onAdLoaded.
        assertEquals(View.GONE, banner.getVisibility());

        // both ads arrive, the player opens a level and comes back
        banner.getAdListener().onAdLoaded();
        // serve() marks the last requested interstitial as loaded and tells the app's listener, so
        // the app's isLoaded check passes when it later decides to show it.
        ServedInterstitial.serve();
        Host.settle();
        ActivityController<? extends Activity> level = Game.openLevel(main, 1);
        // The Localytics count is taken just before leaving the level, so events(tagged, ...) sees
        // only what the return home sent.
        int tagged = Localytics.getEvents().size();
        Player.back(main, level);

        assertEquals(View.VISIBLE, banner.getVisibility());
        // shown() counts only show() calls that found a served ad, so 1 means the app showed it
        // exactly once.
        assertEquals(1, ServedInterstitial.shown());
        assertEquals("Interstitial", Player.events(tagged, "AdDisplayed").get(0).attributes.get("AdType"));
        // lastEvent scans from the newest event, so this is the impression logged by this show.
        Bundle impression = lastEvent("ad_impression_sdk");
        assertEquals("MainActivity", impression.getString("current_screen"));
    }

    @Test
    public void aNoAdsOrPremiumPlayerGetsNoAds() {
        Player.launchAndAgree();
        switchHomeBannerOn();
        // Both setups run in turn on the same install: the first sets only the no-ad flag, the
        // second clears it and sets only the premium pref, so each must stop ads on its own.
        Runnable[] players = {
            () -> PlayerManager.setNoAdPlayer(true),
            () -> {
                PlayerManager.setNoAdPlayer(false);
                AppPrefs.getEditorPlayer().putBoolean("player_is_premium", true).commit();
            },
        };
        for (Runnable player : players) {
            player.run();
            // The count is taken again in each pass, so the first player's launch doesn't count
            // toward the second.
            int since = analytics().size();
            MainActivity main = Player.launchAgain();
            assertEquals(0, adRequests(since, "banner"));
            assertEquals(0, adRequests(since, "interstitial"));
            Player.back(main, Game.openLevel(main, 1));
            assertEquals(View.GONE, main.findViewById(R.id.ad_mob_view_ad).getVisibility());
            assertEquals(0, ServedInterstitial.shown());
        }
    }

    @Test
    public void afterAThemeTheScreenWaitsForTheInterstitialItShowsOnNext() {
        MainActivity main = Player.launchAndAgree();
        ActivityController<? extends Activity> level = Game.openLevel(main, 1);
        ActivityController<? extends Activity> game = Game.openTheme(level.get(), 0);
        Game.type(game.get(), Game.KITCHEN);
        // Typing every KITCHEN answer finishes the theme, and startedForResult hands back the
        // ThemeCompletedActivity the game started.
        ActivityController<? extends Activity> completed = Player.startedForResult(game.get(), ThemeCompletedActivity.class);

        // the ad arrives once the screen's animations are over; Next shows it
        ServedInterstitial.serve();
        completed.get().findViewById(R.id.next_imagebutton).performClick();
        Host.settle();
        assertEquals(1, ServedInterstitial.shown());
        // The completed screen waits while the ad is open and only finishes once close() reaches
        // the app's onAdClosed.
        assertFalse(completed.get().isFinishing());
        ServedInterstitial.close();
        assertTrue(completed.get().isFinishing());
    }

    @Test
    public void aClosedInterstitialEndsUnderTheIdItOpenedWith() {
        MainActivity main = Player.launchAndAgree();
        ActivityController<? extends Activity> level = Game.openLevel(main, 1);
        // the level screen's ad arrives; back from a theme, the level screen shows it
        ServedInterstitial.serve();
        Player.back(level.get(), Game.openTheme(level.get(), 0));
        assertEquals(1, ServedInterstitial.shown());
        ServedInterstitial.close();
        // The end event is logged on close and must carry the same ad_random_id as the impression
        // logged on open.
        assertEquals(lastEvent("ad_impression_sdk").getString("ad_random_id"), lastEvent("ad_end_sdk").getString("ad_random_id"));
    }

    /**
     * Setting defaults stands in for fetched values: "banner_homepage" set to "1" turns the home
     * banner on, and "inter_launch_ab_group" is set to "control".
     */
    private static void switchHomeBannerOn() {
        Map<String, Object> config = new HashMap<>();
        config.put("inter_launch_ab_group", "control");
        config.put("banner_homepage", "1");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
    }

    private static List<FirebaseAnalytics.Event> analytics() {
        return FirebaseAnalytics.getInstance(Host.app()).getLoggedEvents();
    }

    /**
     * Counts the "ad_request_sdk" events from index since onward whose "ad_format" param equals
     * format; an event with no such param doesn't match, because the comparison is called on
     * format.
     */
    private static int adRequests(int since, String format) {
        int count = 0;
        List<FirebaseAnalytics.Event> events = analytics();
        for (int i = since; i < events.size(); i++) {
            if (events.get(i).name.equals("ad_request_sdk") && format.equals(events.get(i).params.getString("ad_format"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks a copy of the log backwards and returns the params of the newest event with that name;
     * if there is none it throws AssertionError, which fails the test.
     */
    private static Bundle lastEvent(String name) {
        List<FirebaseAnalytics.Event> events = new ArrayList<>(analytics());
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) {
                return events.get(i).params;
            }
        }
        throw new AssertionError("No event " + name);
    }
}
