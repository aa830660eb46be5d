/*
 * Schedules and handles three local notification alarms: a push two days from now, a Monday push
 * every other week, and a reminder one day after a theme level is left unfinished. Each scheduling
 * function computes a target time, stores it (or the theme ids) in app preferences, then registers
 * an RTC_WAKEUP alarm that broadcasts back to this receiver with its own action and request code
 * (455, 456 or 457). onReceive maps the action to extras and enqueues work on
 * LocalNotificationService or ThemeLevelLocalNotificationService.
 */
package com.lanrevio.ninetyfour.percent.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel
import com.lanrevio.ninetyfour.percent.service.LocalNotificationService
import com.lanrevio.ninetyfour.percent.service.ThemeLevelLocalNotificationService
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.AppUtils
import com.lanrevio.ninetyfour.percent.utils.extension.enqueueWork
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        AppLog.d("[PUSH] onReceive")
        // extra_notif_type is 0 for the two-day push and 1 for the Monday push; the theme level
        // branch sets no type.
        if (ACTION_NEXT_2_DAYS_PUSH == intent.action) {
            val workIntent = Intent().apply {
                putExtra("extra_notif_type", 0)
            }
            context.enqueueWork(LocalNotificationService::class.java, workIntent)
        } else if (ACTION_NEXT_MONDAY_PUSH == intent.action) {
            val workIntent = Intent().apply {
                // The extras carry string resource ids as Int values, not resolved text.
                putExtra("extra_notification_message_text", R.string.notification_monday_text)
                putExtra("extra_notification_message_image", R.string.notification_monday_image)
                putExtra("extra_notif_type", 1)
            }
            context.enqueueWork(LocalNotificationService::class.java, workIntent)
        } else if (ACTION_THEME_LEVEL == intent.action) {
            val workIntent = Intent().apply {
                putExtra("extra_notification_message_text", R.string.notification_theme_level_text)
                putExtra("extra_notification_message_image", R.string.notification_theme_level_image)
            }
            context.enqueueWork(ThemeLevelLocalNotificationService::class.java, workIntent)
        }
    }

    companion object {

        const val ACTION_NEXT_MONDAY_PUSH = "action_next_monday_push"
        const val ACTION_NEXT_2_DAYS_PUSH = "action_next_2_days_push"
        const val ACTION_THEME_LEVEL = "action_theme_level_push"

        @JvmStatic
        fun setAlarmNextMondayPush() {
            // The date is computed and committed before the canSendMondayPush check, so
            // last_monday_push moves forward even when no alarm is set.
            setDateNextMondayPush()
            if (LocalNotificationService.canSendMondayPush()) {
                val alarmManager = AppController.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager?

                val timeMillis = AppPrefs.prefsApp?.getLong("last_monday_push", 0L) ?: 0L
                alarmManager?.set(AlarmManager.RTC_WAKEUP, timeMillis, mondayPendingIntent)
            }
        }

        /**
         * Built on each access; because the request code 455 and the action stay the same, setting
         * the alarm again replaces an earlier pending Monday alarm.
         */
        private val mondayPendingIntent: PendingIntent
            get() {
                val intentAlarm = Intent(AppController.getInstance(), AlarmReceiver::class.java).apply {
                    action = ACTION_NEXT_MONDAY_PUSH
                }

                return PendingIntent.getBroadcast(AppController.getInstance(), 455, intentAlarm, 0)
            }

        @JvmStatic
        fun setAlarmNext2DaysPush() {
            // setDateNextPush also commits next_2_days_date_push, which is read back below as the
            // trigger time, so the check and the alarm use the same moment.
            val calendar = setDateNextPush()
            if (LocalNotificationService.canSendLocalNotification(calendar.time)) {
                val alarmManager = AppController.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                val intentAlarm = Intent(AppController.getInstance(), AlarmReceiver::class.java).apply {
                    action = ACTION_NEXT_2_DAYS_PUSH
                }

                val displayPendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), 456, intentAlarm, 0)
                if (alarmManager != null) {
                    val timeMillis = AppPrefs.prefsApp?.getLong("next_2_days_date_push", 0L) ?: 0L
                    alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, displayPendingIntent)
                }
            }
        }

        @JvmStatic
        fun cancelAlarms() {
            val alarmManager = AppController.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(AppController.getInstance(), AlarmReceiver::class.java).apply {
                action = ACTION_NEXT_2_DAYS_PUSH
            }
            // Matching needs the same request code 456 and action that setAlarmNext2DaysPush used.
            alarmManager.cancel(PendingIntent.getBroadcast(AppController.getInstance(), 456, intent, 0))
            alarmManager.cancel(PendingIntent.getBroadcast(AppController.getInstance(), 456, intent, 0))

        }

        private fun setDateNextPush(): Calendar {
            val lastDate = Date(AppUtils.getCurrentTimestampMillis())
            val calendar = GregorianCalendar()
            calendar.time = lastDate

            val sdf = SimpleDateFormat("dd/MM/yyyy à HH:mm:ss")
            AppLog.d("[PUSH] Dernier lancement de l'application le %s", sdf.format(calendar.time))
            // The push goes two days ahead, at 17:00:00 on a weekend day or 19:30:00 otherwise.
            // For example, a call on Thursday targets Saturday 17:00, and a call on Monday targets
            // Wednesday 19:30. Milliseconds are kept from the current time.
            calendar.add(Calendar.DATE, 2)
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                calendar.set(Calendar.HOUR_OF_DAY, 17)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 19)
                calendar.set(Calendar.MINUTE, 30)
                calendar.set(Calendar.SECOND, 0)
            }

            // commit() writes synchronously, so the value is stored before setAlarmNext2DaysPush
            // reads it back.
            AppPrefs.editorApp?.putLong("next_2_days_date_push", calendar.timeInMillis)?.commit()
            AppLog.d("[PUSH] Prochain push le %s", sdf.format(calendar.time) + " - " + calendar.timeInMillis)
            return calendar
        }

        private fun setDateNextMondayPush() {
            val lastDate = Date(AppUtils.getCurrentTimestampMillis())
            val calendar = GregorianCalendar()
            calendar.time = lastDate

            // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, with MONDAY=2, so adding 7 plus the
            // offset reaches the Monday of the following week. On a Wednesday (4), the offset is
            // -2 and 5 days are added. On a Sunday (1), the offset is 1 and 8 days are added,
            // passing over the next day's Monday.
            val weekOffset = Calendar.MONDAY - calendar.get(Calendar.DAY_OF_WEEK)
            calendar.add(Calendar.DATE, 7 + weekOffset)

            // An odd WEEK_OF_YEAR pushes the date one more week, so the alarm always lands on an
            // even week; week numbering follows the default locale's calendar rules.
            if (calendar.isAnOddWeek()) { // needed to send on one Monday out of two
                calendar.add(Calendar.DATE, 7)
            }
            calendar.set(Calendar.HOUR_OF_DAY, 19)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)

            AppPrefs.editorApp?.putLong("last_monday_push", calendar.timeInMillis)?.commit()
        }

        @JvmStatic
        fun setupThemeLevelNotFinishedNotification(themeLevel: ThemeLevel, theme: Theme) {
            // One day later


            val calendar = Calendar.getInstance()
            // The alarm fires at the same clock time on the next day.
            calendar.add(Calendar.DATE, 1)

            val alarmIntent = Intent(AppController.getInstance(), AlarmReceiver::class.java)
            alarmIntent.action = ACTION_THEME_LEVEL
            // The ids travel through app preferences rather than the alarm intent, which carries
            // only the action; apply() writes asynchronously.
            AppPrefs.editorApp?.putLong("notification_theme_level_tl_id", themeLevel.themeLevelId)?.apply()

            AppPrefs.editorApp?.putLong("notification_theme_level_t_id", theme.id.toLong())?.apply()

            // Request code 457 keeps this alarm apart from 455 and 456. A new call replaces a
            // pending theme level alarm and overwrites the stored ids.
            val alarmPendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), 457, alarmIntent, 0)

            val alarmManager = AppController.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            alarmManager?.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, alarmPendingIntent)
        }
    }


}

/**
 * Week 13 gives 13 % 2 == 1 (odd), and week 14 gives 0.
 */
fun Calendar.isAnOddWeek(): Boolean = this.get(Calendar.WEEK_OF_YEAR) % 2 == 1
