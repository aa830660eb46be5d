/*
 * Robolectric tests of what the app records as the player goes. The first finishes a theme with
 * one wrong word and then all of its answers. It checks the Localytics summary event and the
 * ThemeSummary row that the Room TaggingDatabase keeps. The second walks from home through
 * settings, a level and a theme. It checks the Localytics screen names, the Settings event and the
 * Firebase Analytics start events. Each check reads a log only from a count taken before the
 * actions, so earlier events don't count.
 */
package com.lanrevio.ninetyfour.percent.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.ThemeCompletedActivity;
import com.lanrevio.ninetyfour.percent.adapter.SettingsItem;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.settings.Player;
import com.lanrevio.ninetyfour.percent.tag.database.TaggingDatabase;
import com.lanrevio.ninetyfour.percent.tag.database.model.ThemeSummary;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A finished theme's summary, kept in the Room TaggingDatabase and sent as its event; the events
 * the screens name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv-rSE-w360dp-h1200dp")
public class TaggingTest {

    @Test
    public void aFinishedThemeLeavesItsSummaryAndSendsItsEvent() throws Exception {
        MainActivity main = Player.launchAndAgree();
        int since = Localytics.getEvents().size();
        ActivityController<? extends Activity> level = Game.openLevel(main, 1);
        ActivityController<? extends Activity> game = Game.openTheme(level.get(), 0);
        // "Banana" is not a kitchen answer, so the summary should show AnswersWrong 1. The nine
        // KITCHEN words then give AnswersRight 9 out of WordsToFind 9, and PercentDone 94.
        Game.type(game.get(), "Banana");
        Game.type(game.get(), Game.KITCHEN);
        Player.startedForResult(game.get(), ThemeCompletedActivity.class);

        List<Localytics.Event> summaries = Player.events(since, "SubLevelSummary");
        assertEquals(1, summaries.size());
        Map<String, String> summary = summaries.get(0).attributes;
        assertEquals("true", summary.get("SubLevelWon"));
        assertEquals("101", summary.get("ThemeId"));
        assertEquals("9", summary.get("AnswersRight"));
        assertEquals("1", summary.get("AnswersWrong"));
        assertEquals("94", summary.get("PercentDone"));
        assertEquals("9", summary.get("WordsToFind"));

        // A one-element array lets the lambda hand its result out. The query runs on its own
        // thread because Room rejects queries on the main thread by default. join() makes sure the
        // row has been read before the asserts.
        ThemeSummary[] stored = new ThemeSummary[1];
        Thread read = new Thread(() -> stored[0] = TaggingDatabase.Companion.getInstance(Host.app()).themeSummaryDao().getThemeSummary(101L));
        read.start();
        read.join();
        assertEquals(9, stored[0].getNbRightAnswers());
        assertEquals(1, stored[0].getNbWrongAnswers());
    }

    @Test
    public void theScreensSendTheEventsTheyName() {
        // One baseline for each log: Localytics screens, Localytics events and Firebase Analytics
        // events.
        int since = Localytics.getScreens().size();
        int sinceEvents = Localytics.getEvents().size();
        int sinceAnalytics = FirebaseAnalytics.getInstance(Host.app()).getLoggedEvents().size();
        MainActivity main = Player.launchAndAgree();

        ActivityController<? extends Activity> settings = Player.openSettings(main);
        Player.tap(settings.get(), SettingsItem.SOUND);
        Player.back(main, settings);
        // The Settings event is sent when the player leaves settings. After one tap on the sound
        // item it reports SoundOn "no" and GameShared "no".
        Map<String, String> left = Player.events(sinceEvents, "Settings").get(0).attributes;
        assertEquals("no", left.get("SoundOn"));
        assertEquals("no", left.get("GameShared"));

        ActivityController<? extends Activity> level = Game.openLevel(main, 1);
        Game.openTheme(level.get(), 0);

        List<String> screens = Localytics.getScreens().subList(since, Localytics.getScreens().size());
        // Each string resource is resolved through the app's resources before it is looked up
        // among the screens logged since the baseline. The failure message lists the screens that
        // were found.
        for (int name : new int[] {R.string.loca_main_screen, R.string.GA_screen_settings, R.string.screen_level, R.string.tag_page_sub_level}) {
            assertTrue(screens + " has no " + Host.app().getString(name), screens.contains(Host.app().getString(name)));
        }
        List<FirebaseAnalytics.Event> analytics = FirebaseAnalytics.getInstance(Host.app()).getLoggedEvents();
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event event : analytics.subList(sinceAnalytics, analytics.size())) {
            names.add(event.name);
        }
        // and Firebase Analytics has the level's and the theme's start
        assertTrue(names.toString(), names.contains("level_start"));
        assertTrue(names.toString(), names.contains("step_start"));
    }
}
