package com.lanrevio.ninetyfour.percent.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.SettingsActivity;
import com.lanrevio.ninetyfour.percent.adapter.SettingsItem;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Signed in to Play Games from the settings, the progression goes to a saved game and comes back
 * from it; the achievements earned while signed out are sent once signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CloudSaveTest {

    @Test
    public void signedInASaveThenALoadRoundTripsTheProgression() {
        MainActivity main = Player.launchAndAgree();
        Player.makeProgress(1);
        // the player has a Google account on the device and signs in from the settings: nothing to
        // load yet, so the progression is saved
        GoogleApiClient.setSignedInForTest(true);
        ActivityController<? extends Activity> settings = Player.openSettings(main);
        Player.tap(settings.get(), SettingsItem.GAME_SERVICES);
        assertTrue(settings.get().isFinishing());
        assertFalse(shadowOf(settings.get()).getResultIntent().getBooleanExtra("progression_loaded", true));
        Player.back(main, settings);

        // the reset signs out and empties the progression here; the saved game stays
        settings = Player.openSettings(main);
        Player.tap(settings.get(), SettingsItem.RESET);
        Player.dialog((SettingsActivity) settings.get(), "last_level_dialog").findViewById(R.id.button_positive).performClick();
        Host.settle();
        assertEquals(0, Player.count("theme_progression"));
        PlayerManager.setCoins(0);
        Player.back(main, settings);

        // signed in again, the saved game is ahead and is loaded
        GoogleApiClient.setSignedInForTest(true);
        settings = Player.openSettings(main);
        Player.tap(settings.get(), SettingsItem.GAME_SERVICES);
        assertTrue(shadowOf(settings.get()).getResultIntent().getBooleanExtra("progression_loaded", false));
        assertEquals(1, Player.count("theme_progression"));
        assertEquals(1, Player.count("level_progression"));
        assertEquals(150, PlayerManager.getCoins());
    }

    @Test
    public void theAchievementsEarnedSignedOutAreSentOnSignIn() {
        MainActivity main = Player.launchAndAgree();
        // two stars unlock level 2: its achievement waits for a sign-in
        Player.makeProgress(2);
        main = Player.launchAgain();
        String achievement = Host.app().getString(R.string.achievement_play_first_level);
        assertTrue(AppPrefs.getPrefsApp().getBoolean("achievement_done_" + achievement, false));
        assertFalse(AppPrefs.getPrefsApp().getBoolean("achievement_post_" + achievement, false));

        GoogleApiClient.setSignedInForTest(true);
        ActivityController<? extends Activity> settings = Player.openSettings(main);
        Player.tap(settings.get(), SettingsItem.GAME_SERVICES);
        assertTrue(AppPrefs.getPrefsApp().getBoolean("achievement_post_" + achievement, false));
        assertTrue(Games.Achievements.isUnlocked(achievement));

        // signed in, the settings list the achievements, which open Play Games' screen
        Player.returnTo(main, settings);
        settings = Player.openSettings(main);
        Player.tap(settings.get(), SettingsItem.ACHIEVEMENTS);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(settings.get()).getNextStartedActivity().getAction());
    }
}
