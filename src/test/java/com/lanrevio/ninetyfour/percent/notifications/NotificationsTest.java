/*
 * Robolectric tests of the local notifications. Each test fires the broadcast of an alarm found by
 * its action among those the shadow AlarmManager holds, then reads the one notification the shadow
 * NotificationManager holds. The screens a tap opens are followed one by one, each taken from the
 * previous activity's next started intent. Servers.newInstall must run first in each test to reset
 * the app's static state and preferences, and offline clears the servers setting afterwards. Two
 * tests skip the notification and check only the calendar gate and the cancelling of a reminder
 * alarm.
 */
package com.lanrevio.ninetyfour.percent.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrevio.ninetyfour.percent.JokerLettersActivity;
import com.lanrevio.ninetyfour.percent.LevelActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.ThemeLevelActivity;
import com.lanrevio.ninetyfour.percent.game.GameActivity;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.receiver.AlarmReceiver;
import com.lanrevio.ninetyfour.percent.service.LocalNotificationService;
import com.lanrevio.ninetyfour.percent.servers.Servers;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The local notifications: an alarm's broadcast posts a notification that gives a free letter on
 * an answer, and the notification opens that answer's level, its game and the joker screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationsTest {

    /**
     * Runs after each test, even a failed one, so the next test in the same JVM does not start
     * with the servers setting still aimed at the GameServersStandIn.
     */
    @After
    public void offline() {
        Servers.offline();
    }

    @Test
    public void theMondayAlarmPostsAJokerNotificationThatOpensTheLevelTheGameAndTheJokerScreen() throws Exception {
        Servers.newInstall();
        Servers.home();
        // set by the home screen's start
        alarm(AlarmReceiver.ACTION_NEXT_MONDAY_PUSH).send();
        // Runs the receiver and the work it queues, so the notification exists before it is read.
        Host.settle();

        // Fails unless exactly one notification was posted.
        Notification notification = notification();
        assertEquals("94PC_NOTIF", notification.getChannelId());
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("A new week starts: \"Something you find in a kitchen\""));
        // The content intent may carry a task stack; the last intent is the screen the tap shows,
        // and it holds the answer extra.
        Intent open = opened(notification);
        AnswerPrimary answer = open.getParcelableExtra("notification_answer_primary");

        // The screen opened from the notification forwards to the level, the level to the game and
        // the game to the joker screen, so each step starts the intent recorded on the previous
        // activity.
        Activity main = Host.start(open).get();
        Activity level = Host.start(shadowOf(main).getNextStartedActivity()).get();
        assertTrue(level instanceof LevelActivity);
        Activity game = Host.start(shadowOf(level).getNextStartedActivity()).get();
        assertTrue(game instanceof GameActivity);
        // Themes are compared by id, so the test does not depend on how Theme defines equality.
        assertEquals(((Theme) open.getParcelableExtra("notification_theme")).getId(), ((Theme) game.getIntent().getParcelableExtra("theme")).getId());
        assertJokerScreen(shadowOf(game).getNextStartedActivity(), answer);
    }

    @Test
    public void anUnfinishedThemeLevelsAlarmPostsAJokerNotificationThatOpensIt() throws Exception {
        // Here the alarm is not set by hand: alarm() returns null when no alarm with that action
        // is scheduled, so the send() below throws a NullPointerException unless the steps here
        // scheduled it.
        Servers.newInstall();
        Activity home = Servers.home().get();
        home.findViewById(R.id.btn_themes).performClick();
        Host.settle();
        ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.v_background).performClick();
        Activity themeLevel = Host.follow(home);
        themeLevel.findViewById(R.id.level_item_1).performClick();
        ActivityController<? extends Activity> play = Host.start(shadowOf(themeLevel).getNextStartedActivity());
        // one answer found, then the game is left
        ((EditText) play.get().findViewById(R.id.addWordEditText)).setText("Coffee");
        play.get().findViewById(R.id.addWordImageButton).performClick();
        Host.settle();
        // The game is paused and stopped as when the player leaves it, before the alarm fires.
        play.pause().stop();
        alarm(AlarmReceiver.ACTION_THEME_LEVEL).send();
        Host.settle();

        Notification notification = notification();
        assertEquals("94PC_NOTIF", notification.getChannelId());
        // The title is read from the app's resources, so the assertion holds in any locale the
        // resources support.
        assertEquals(home.getString(R.string.push_title_free_joker), notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = opened(notification);
        AnswerPrimary answer = open.getParcelableExtra("notification_answer_primary");

        Activity main = Host.start(open).get();
        Activity openedLevel = Host.start(shadowOf(main).getNextStartedActivity()).get();
        assertTrue(openedLevel instanceof ThemeLevelActivity);
        Activity game = Host.start(shadowOf(openedLevel).getNextStartedActivity()).get();
        assertTrue(game instanceof GameActivity);
        // The notification must lead back to the same theme whose level was left unfinished above.
        assertEquals(((Theme) play.get().getIntent().getParcelableExtra("theme")).getId(), ((Theme) game.getIntent().getParcelableExtra("theme")).getId());
        assertJokerScreen(shadowOf(game).getNextStartedActivity(), answer);
    }

    @Test
    public void withNotificationsSwitchedOffNoMondayAlarmIsSetAndItsBroadcastPostsNothing() {
        Servers.newInstall();
        // With the setting off, the request to schedule the Monday alarm must leave no alarm
        // behind.
        LocalNotificationService.setPushActivate(false);
        AlarmReceiver.setAlarmNextMondayPush();
        assertNull(alarm(AlarmReceiver.ACTION_NEXT_MONDAY_PUSH));

        // The broadcast is sent directly to the receiver, bypassing the alarm, to check that the
        // receiver itself also checks the setting.
        Host.app().sendBroadcast(new Intent(AlarmReceiver.ACTION_NEXT_MONDAY_PUSH).setClass(Host.app(), AlarmReceiver.class));
        Host.settle();
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void theTwoDayReminderSkipsEveryOtherMondayAndWaitsForTheLastOneToBeOpened() {
        Servers.newInstall();
        // Mondays 14 and 21 December 2026: weeks 51 and 52; a Wednesday
        assertTrue(LocalNotificationService.canSendLocalNotification(new GregorianCalendar(2026, 11, 14, 19, 30).getTime()));
        assertFalse(LocalNotificationService.canSendLocalNotification(new GregorianCalendar(2026, 11, 21, 19, 30).getTime()));
        assertTrue(LocalNotificationService.canSendLocalNotification(new GregorianCalendar(2026, 11, 16, 19, 30).getTime()));
    }

    @Test
    public void enteringTheAppCancelsTheTwoDayReminder() {
        Servers.newInstall();
        // the reminder as leaving the app sets it (BaseActivity.onExitApp)
        Intent reminder = new Intent(Host.app(), AlarmReceiver.class).setAction(AlarmReceiver.ACTION_NEXT_2_DAYS_PUSH);
        ((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 2 * 24 * 3600 * 1000L, PendingIntent.getBroadcast(Host.app(), 456, reminder, 0));
        // Confirms the alarm set by hand is visible to the lookup before cancelAlarms runs.
        assertNotNull(alarm(AlarmReceiver.ACTION_NEXT_2_DAYS_PUSH));
        // The test expects cancelAlarms to remove an alarm made with this action, this receiver
        // class and request code 456.
        AlarmReceiver.cancelAlarms();
        assertNull(alarm(AlarmReceiver.ACTION_NEXT_2_DAYS_PUSH));
    }

    /**
     * Checks the three things the joker screen needs from a notification: the target class, the
     * answer (compared by id) and the key_action marking the notification as its source.
     */
    private static void assertJokerScreen(Intent joker, AnswerPrimary answer) {
        assertEquals(JokerLettersActivity.class.getName(), joker.getComponent().getClassName());
        assertEquals(answer.getId(), ((AnswerPrimary) joker.getParcelableExtra("answer")).getId());
        assertEquals(Host.app().getPackageName() + ".Intent.FROM_NOTIFICATION", joker.getStringExtra("key_action"));
    }

    /** The pending alarm whose broadcast has this action, or null. */
    static PendingIntent alarm(String action) {
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms set with a listener instead of a PendingIntent have no operation and are
            // skipped. The first alarm whose saved intent has the action is returned.
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.operation;
            }
        }
        return null;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The one notification posted. */
    private static Notification notification() {
        // Fails both when nothing was posted and when several notifications were.
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** The activity intent that a tap on the notification sends (the last of its task stack). */
    private static Intent opened(Notification notification) {
        // getSavedIntents gives every intent the PendingIntent was built from, in stack order, so
        // a single-activity PendingIntent gives an array of one.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }
}
