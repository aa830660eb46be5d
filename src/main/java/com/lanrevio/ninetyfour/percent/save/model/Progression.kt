/*
 * Holds saved totals. Values are ordered by stars, then answersCount, then jokersCount, then
 * coins, and maxLevel is never compared. A second compareTo applies the same order against a
 * stored LocalizedProgression.
 */
package com.lanrevio.ninetyfour.percent.save.model

import com.lanrevio.ninetyfour.percent.save.database.model.LocalizedProgression

data class Progression(
        var stars: Long = 0,
        var maxLevel: Long = 0,
        var answersCount: Long = 0,
        var jokersCount: Long = 0,
        var coins: Long = 0
) : Comparable<Progression> {
    /**
     * Two values differing only in maxLevel compare as 0, yet equals() treats them as different.
     */
    override operator fun compareTo(other: Progression): Int = when {
        stars != other.stars -> stars.compareTo(other.stars)
        answersCount != other.answersCount -> answersCount.compareTo(other.answersCount)
        jokersCount != other.jokersCount -> jokersCount.compareTo(other.jokersCount)
        else -> coins.compareTo(other.coins)
    }

    /**
     * Each Int field of the row is widened to Long before comparing. For example, stars 5 against
     * a row with stars 4 gives a positive result.
     */
    operator fun compareTo(other: LocalizedProgression): Int = when {
        stars != other.stars.toLong() -> stars.compareTo(other.stars)
        answersCount != other.answersCount.toLong() -> answersCount.compareTo(other.answersCount)
        jokersCount != other.jokersCount.toLong() -> jokersCount.compareTo(other.jokersCount)
        else -> coins.compareTo(other.coins)
    }
}
