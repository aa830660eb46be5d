/*
 * Robolectric tests of the weekly theme levels against the GameServersStandIn. Two tests start the
 * home screen: one checks how many weeks are asked for, the list on the Themes tab, a full play
 * through Servers.play and the rating post, and the other retries a download that could not reach
 * the servers. The last test checks only the week-and-year arithmetic that lets the weeks asked
 * for run past the end of a year.
 */
package com.lanrevio.ninetyfour.percent.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.ThemeCompletedActivity;
import com.lanrevio.ninetyfour.percent.ThemeLevelActivity;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.game.GameActivity;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.CalendarHelperKt;
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.WeekYear;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.standin.GameServersStandIn;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The weekly theme levels: downloaded from the servers (one week asked for each week since the
 * last download), listed on the Themes tab, played, and rated once done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeLevelsTest {

    /**
     * Clears the servers setting, which the second test also overrides with an address that cannot
     * be reached.
     */
    @After
    public void offline() {
        Servers.offline();
    }

    /**
     * One week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 3600 * 1000;

    @Test
    public void theWeeksSinceTheLastDownloadAreListedAndOneIsPlayedAndRated() {
        GameServersStandIn servers = Servers.newInstall();
        // last downloaded two weeks ago; a player who has finished four text themes, and whose
        // first rating prompt comes at the fifth
        AppPrefs.getPrefsTags().edit().putLong("datetime_last_download_theme_level", System.currentTimeMillis() - 2 * WEEK).commit();
        // commit writes synchronously, so the home screen started next reads these counts.
        AppPrefs.getEditorApp().putInt("first_count_theme_for_rating", 5).putInt("count_theme_text_for_rate", 4).commit();
        Activity main = Servers.home().get();

        List<GameServersStandIn.Hit> downloads = servers.hits("GET", "/webservices/levelsthemathics");
        assertEquals(1, downloads.size());
        // The query is parsed under a dummy base URL so Uri can split it; with the last download
        // two weeks back, two weeks are asked for, one t parameter each.
        assertEquals(2, Uri.parse("http://x/?" + downloads.get(0).query).getQueryParameters("t").size());
        main.findViewById(R.id.btn_themes).performClick();
        Host.settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Both downloaded weeks are listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // The first item's title is read before its click, to check that the screen it opens shows
        // the same title.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
        list.getChildAt(0).findViewById(R.id.v_background).performClick();
        Activity themeLevel = Host.follow(main);
        assertTrue(themeLevel instanceof ThemeLevelActivity);
        assertTrue(Host.texts(themeLevel).contains(title));
        themeLevel.findViewById(R.id.level_item_1).performClick();
        Activity game = Host.follow(themeLevel);
        assertTrue(game instanceof GameActivity);
        Theme theme = game.getIntent().getParcelableExtra("theme");
        // Types each primary answer of the theme, read from the answer_of_theme_level table under
        // alias A, so the theme is finished and the completion screen follows.
        Servers.play(game, "answer_of_theme_level", "A", theme.getId());
        Activity completed = Host.follow(game);
        assertTrue(completed instanceof ThemeCompletedActivity);

        // This completion is the fifth text theme, so the rating dialog is expected here.
        DialogFragment rate = (DialogFragment) ((FragmentActivity) completed).getSupportFragmentManager().findFragmentByTag("dialog_rate_theme");
        RatingBar stars = rate.getDialog().findViewById(R.id.rate_bar);
        // Four right-key presses on the rating bar, which the rating posted below must show as 4.
        for (int i = 0; i < 4; i++) {
            stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        rate.getDialog().findViewById(R.id.btn_ok).performClick();
        Host.settle();
        List<GameServersStandIn.Hit> ratings = servers.posted("/webservices/rate");
        assertEquals(1, ratings.size());
        Map<String, String> rating = ratings.get(0).form();
        // The rating is tied to the theme that was played through the tid field.
        assertEquals(String.valueOf(theme.getId()), rating.get("tid"));
        assertEquals("4", rating.get("r"));
    }

    @Test
    public void aFirstDownloadThatFailsIsRetriedAtTheNextStart() {
        GameServersStandIn servers = Servers.newInstall();
        // the servers cannot be reached at the first start
        System.setProperty(NetworkUtils.SERVERS_SETTING, "http://127.0.0.1:9");
        Servers.home();
        servers.pointAppHere();
        Activity main = Servers.home().get();

        assertEquals(1, servers.hits("GET", "/webservices/levelsthemathics").size());
        main.findViewById(R.id.btn_themes).performClick();
        Host.settle();
        // After the retry, a single theme is listed.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void theWeeksAskedForGoOnIntoTheNextYear() {
        // Wednesday 30 December 2026 is in the week numbered 1 of 2027
        assertEquals(new WeekYear(1, 2027), CalendarHelperKt.toWeekYear(new GregorianCalendar(2026, 11, 30).getTimeInMillis()));
        assertEquals(new WeekYear(52, 2026), new WeekYear(51, 2026).add(1));
        // 2026 has 52 weeks, so 51 + 2 passes week 52 and wraps to week 1 of 2027.
        assertEquals(new WeekYear(1, 2027), new WeekYear(51, 2026).add(2));
        // 50 + 5 = 55, which wraps to week 55 − 52 = 3 of 2027.
        assertEquals(new WeekYear(3, 2027), new WeekYear(50, 2026).add(5));
    }
}
