package com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar

data class WeekYear(var weekOfYear: Int, val year: Int) {

    operator fun compareTo(other: WeekYear): Int = 
        when {
            // Year decides first; the week is compared only when both years match.
            this.year != other.year -> this.year - other.year
            this.weekOfYear != other.weekOfYear -> this.weekOfYear - other.weekOfYear
            else -> 0
        }

    // Approximate week distance, assuming 52 weeks per year
    operator fun rangeTo(other: WeekYear): IntRange {
        val start = 0
        val end = ((other.year - this.year) * 52) + (other.weekOfYear - this.weekOfYear)
        return start..end
    }

    fun add(weeks: Int): WeekYear {
        val newWeekOfYear = weekOfYear + weeks
        // Every full 52 weeks rolls into the next year: week 50 plus 5 gives 55, (55 - 1) / 52 = 1,
        // so week 3 of year + 1; week 52 stays in its year.
        val newYearChange = (newWeekOfYear - 1) / 52
        return WeekYear(
                if (newYearChange > 0) newWeekOfYear - newYearChange * 52 else newWeekOfYear,
                year + newYearChange)
    }

    override fun equals(other: Any?): Boolean {
        return other is WeekYear && year == other.year && weekOfYear == other.weekOfYear
    }

    override fun hashCode(): Int {
        return 31 * year + weekOfYear
    }

}
