package com.lanrevio.ninetyfour.percent.model.ui

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.lanrevio.ninetyfour.percent.R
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

/**
 * A seasonal event that dresses up the home screen between two days of the year (both included,
 * the range may run over the new year): header colour, picture and logo, level ribbons and stars,
 * and the levels tab's colours.
 */
enum class Event(
        private val start: MonthDay,
        private val end: MonthDay,
        @ColorRes val backgroundColorRes: Int,
        @DrawableRes val headerImgBackgroundRes: Int,
        @DrawableRes val headerLogoRes: Int?,
        @DrawableRes val ribbonDrawableRes: Int?,
        @DrawableRes val starDrawableRes: Int?,
        @ColorRes val starColorFilterRes: Int?,
        @ColorRes val specialColorForMainTab: Int?,
        @ColorRes val specialColorForMainTabIcon: Int?
) {
    CHRISTMAS(MonthDay.of(12, 15), MonthDay.of(12, 31),
            R.color.event_christmas_background, R.drawable.event_christmas_header, R.drawable.event_christmas_logo,
            R.drawable.event_christmas_ribbon, R.drawable.event_christmas_star, null,
            R.color.event_christmas_tab, R.color.event_christmas_tab_icon);

    fun isOn(day: MonthDay) = if (start <= end) day in start..end else day >= start || day <= end

    companion object {
        /**
         * The event of today, or null.
         */
        @JvmStatic
        fun getCurrent(): Event? = MonthDay.now().let { today -> values().firstOrNull { it.isOn(today) } }

        val current: Event?
            @JvmName("current") get() = getCurrent()
    }
}
