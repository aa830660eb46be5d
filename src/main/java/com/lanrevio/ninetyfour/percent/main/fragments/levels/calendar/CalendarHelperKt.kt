@file:JvmName("CalendarHelperKt")

package com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar

import java.util.Calendar

/**
 * Week numbering follows the default locale's Calendar rules. YEAR is the calendar year, so late
 * December can give week 1 paired with the old year.
 */
fun Long.toWeekYear(): WeekYear {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val week = calendar.get(Calendar.WEEK_OF_YEAR)
    val year = calendar.get(Calendar.YEAR)
    return WeekYear(week, year)
}
