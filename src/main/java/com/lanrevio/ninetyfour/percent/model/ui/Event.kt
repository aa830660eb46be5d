package com.lanrevio.ninetyfour.percent.model.ui

import org.threeten.bp.MonthDay

/**
 * Month arithmetic wraps, so Dec 31 becomes Jan 1 and February counts 29 days.
 */
fun MonthDay.nextDay() =
        if (this.dayOfMonth + 1 <= month.maxLength())
           MonthDay.of(month, dayOfMonth + 1)
        else
            MonthDay.of(month.plus(1), 1)

fun MonthDay.previousDay() = when (dayOfMonth) {
    1 -> {
        val month = month.minus(1)
        MonthDay.of(month, month.maxLength())
    }
    else -> {
        MonthDay.of(month, dayOfMonth - 1)
    }
}
