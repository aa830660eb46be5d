/*
 * Keeps a daily streak in app preferences as a successive-day count and the timestamp of the last
 * cash-in. incrementDayIfNeeded advances or resets the count at most once per calendar day, and
 * the reward is looked up from the stored count. Also turns timestamps into week-and-year pairs.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar

import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs

import java.util.Calendar

object CalendarHelper {
    fun getRewardForCurrentDay(): Int {
        return getRewardForDay(getCurrentSuccessiveDayCount())
    }

    fun getCurrentSuccessiveDayCount(): Int {
        return AppPrefs.prefsApp?.getInt("calendar_successive_days_count", 0) ?: 0
    }

    /**
     * A cash-in yesterday with a count of 3 gives 4, and one with a count of 7 restarts at 1. A
     * gap of more than one day, or a stored timestamp of 0 on first use, also resets to 1.
     */
    fun incrementDayIfNeeded(): Boolean {
        val currentSuccessiveDayCount = getCurrentSuccessiveDayCount()
        val timestampLastTimeCashed = AppPrefs.prefsApp?.getLong("ts_last_time_cashed_calendar_coins", 0L) ?: 0L

        if (isToday(timestampLastTimeCashed)) {
            return false
        } else if (isYesterday(timestampLastTimeCashed) && currentSuccessiveDayCount != 7) {
            AppPrefs.editorApp?.putInt("calendar_successive_days_count", currentSuccessiveDayCount + 1)?.commit()
        } else {
            AppPrefs.editorApp?.putInt("calendar_successive_days_count", 1)?.commit()
        }
        // Written after the count in a separate commit, so the same day returns false on the next
        // call.
        AppPrefs.editorApp?.putLong("ts_last_time_cashed_calendar_coins", System.currentTimeMillis())?.commit()

        return true
    }

    private fun isYesterday(timestampLastTime: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = System.currentTimeMillis()
        // Calendar.add rolls over month and year, so on January 1 this compares against December
        // 31 of the previous year.
        cal.add(Calendar.DAY_OF_MONTH, -1)
        val date = Calendar.getInstance()
        date.timeInMillis = timestampLastTime

        return cal.get(Calendar.YEAR) == date.get(Calendar.YEAR)
            && cal.get(Calendar.MONTH) == date.get(Calendar.MONTH)
            && cal.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)
    }

    private fun isToday(timestampLastTime: Long): Boolean {
        // Compares year, month and day of month in the default time zone.
        val cal = Calendar.getInstance()
        val date = Calendar.getInstance()
        date.timeInMillis = timestampLastTime

        return cal.get(Calendar.YEAR) == date.get(Calendar.YEAR)
            && cal.get(Calendar.MONTH) == date.get(Calendar.MONTH)
            && cal.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Days 1 to 6 give day * 20 (20 to 120), day 7 gives 200, and days above 7 give 0.
     */
    private fun getRewardForDay(day: Int): Int {
        return when {
            day > 7 -> 0
            day == 7 -> 200
            else -> day * 20
        }
    }
}

/**
 * Week numbering follows the default locale's Calendar rules. The year is the one the week is
 * numbered in, so late December days in week 1 count in the next year.
 */
fun Long.toWeekYear(): WeekYear {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val week = calendar.get(Calendar.WEEK_OF_YEAR)
    val month = calendar.get(Calendar.MONTH)
    // A day in early January that falls in week 52 or 53 counts in the previous year.
    val year = calendar.get(Calendar.YEAR) + when {
        week == 1 && month == Calendar.DECEMBER -> 1
        week >= 52 && month == Calendar.JANUARY -> -1
        else -> 0
    }
    return WeekYear(week, year)
}
