package com.lanrevio.ninetyfour.percent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.CalendarDialogFragment;
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.CalendarHelper;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The daily calendar of the levels tab: a day's coins on the first start of each day, a streak of
 * days in a row up to the week's jackpot, the coins doubled by a rewarded video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void theDayCoinsAreCreditedOnceADay() {
        // a player who has started once and played a game (its first tip seen)
        MainActivity main = Home.firstLaunch();
        Home.agree();
        Home.back(main, Home.next(main, TutorialGameActivity.class, 11));
        AppPrefs.getEditorApp().putBoolean("tuto_first_time_game_displayed", true).commit();
        int coins = PlayerManager.getCoins();

        // the next start offers the day's coins; collecting them credits the first day's 20
        main = Home.launchAgain();
        DialogFragment calendar = calendar(main);
        calendar.requireView().findViewById(R.id.collect_bt).performClick();
        Host.settle();
        assertEquals(coins + 20, PlayerManager.getCoins());
        assertTrue(Host.texts(dialog(main, "incentiveCalendarDialog")).contains("20"));
        // the header shows the coins with the day's credit
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_coins_count).getVisibility());
        assertEquals(String.valueOf(coins + 20), ((TextView) main.findViewById(R.id.tv_count_coins)).getText().toString());

        // started again the same day: no coins
        main = Home.launchAgain();
        assertNull(levels(main).getChildFragmentManager().findFragmentByTag("calendarDialog"));
        assertEquals(coins + 20, PlayerManager.getCoins());

        // the next day a rewarded video watched to its end doubles the second day's 40
        AppPrefs.getEditorApp().putLong("ts_last_time_cashed_calendar_coins", System.currentTimeMillis() - DAY).commit();
        main = Home.launchAgain();
        ((CalendarDialogFragment) calendar(main)).onRewardVideoAdClosed(true);
        Host.settle();
        assertEquals(coins + 20 + 80, PlayerManager.getCoins());
        assertEquals(2, CalendarHelper.INSTANCE.getCurrentSuccessiveDayCount());
    }

    @Test
    public void theStreakGrowsDayByDayToTheJackpotAndStartsAgainAfterAGap() {
        AppPrefs.getEditorApp().clear().commit();
        assertTrue(CalendarHelper.INSTANCE.incrementDayIfNeeded());
        assertEquals(1, CalendarHelper.INSTANCE.getCurrentSuccessiveDayCount());
        assertEquals(20, CalendarHelper.INSTANCE.getRewardForCurrentDay());
        assertFalse(CalendarHelper.INSTANCE.incrementDayIfNeeded());
        assertEquals(1, CalendarHelper.INSTANCE.getCurrentSuccessiveDayCount());

        lastCashed(5, 1);
        assertTrue(CalendarHelper.INSTANCE.incrementDayIfNeeded());
        assertEquals(6, CalendarHelper.INSTANCE.getCurrentSuccessiveDayCount());
        assertEquals(120, CalendarHelper.INSTANCE.getRewardForCurrentDay());
        lastCashed(6, 1);
        assertTrue(CalendarHelper.INSTANCE.incrementDayIfNeeded());
        assertEquals(200, CalendarHelper.INSTANCE.getRewardForCurrentDay());

        // after the seventh day, and after a day missed, the week starts again
        lastCashed(7, 1);
        assertTrue(CalendarHelper.INSTANCE.incrementDayIfNeeded());
        assertEquals(1, CalendarHelper.INSTANCE.getCurrentSuccessiveDayCount());
        lastCashed(4, 2);
        assertTrue(CalendarHelper.INSTANCE.incrementDayIfNeeded());
        assertEquals(1, CalendarHelper.INSTANCE.getCurrentSuccessiveDayCount());
    }

    private static void lastCashed(int daysInARow, int daysAgo) {
        AppPrefs.getEditorApp()
                .putInt("calendar_successive_days_count", daysInARow)
                .putLong("ts_last_time_cashed_calendar_coins", System.currentTimeMillis() - daysAgo * DAY)
                .commit();
    }

    private static androidx.fragment.app.Fragment levels(MainActivity main) {
        return Home.tab(main);
    }

    private static DialogFragment calendar(MainActivity main) {
        DialogFragment calendar = (DialogFragment) levels(main).getChildFragmentManager().findFragmentByTag("calendarDialog");
        if (calendar == null) {
            throw new AssertionError("The calendar's dialog is not shown");
        }
        return calendar;
    }

    private static View dialog(MainActivity main, String tag) {
        DialogFragment dialog = (DialogFragment) levels(main).getChildFragmentManager().findFragmentByTag(tag);
        if (dialog == null) {
            throw new AssertionError("No dialog " + tag);
        }
        return dialog.getDialog().getWindow().getDecorView();
    }
}
