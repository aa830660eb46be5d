@file:JvmName("CalendarHelperKt")

package com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar

import java.util.Calendar

/**
 * Week numbering follows the default locale's Calendar rules. The year is the one the week is
 * numbered in, so late December days in week 1 count in the next year.
 */
fun Long.toWeekYear(): WeekYear {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val week = calendar.get(Calendar.WEEK_OF_YEAR)
    val month = calendar.get(Calendar.MONTH)
    val year = calendar.get(Calendar.YEAR) + when {
        week == 1 && month == Calendar.DECEMBER -> 1
        week >= 52 && month == Calendar.JANUARY -> -1
        else -> 0
    }
    return WeekYear(week, year)
}
