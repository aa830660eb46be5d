/*
 * Stores one Progression per locale and source, narrowing each count from Long to Int and leaving
 * out maxLevel. A row can be compared directly against a Progression, using the same field order
 * that Progression uses among its own instances.
 */
package com.lanrevio.ninetyfour.percent.save.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.lanrevio.ninetyfour.percent.save.model.Progression

/**
 * The primary key is the pair (locale_id, source), so one locale keeps a separate row per source
 * value.
 */
@Entity(tableName = "progression", primaryKeys = ["locale_id", "source"])
data class LocalizedProgression(
        @ColumnInfo(name = "locale_id")
        val localeId: Long,
        val source: Int,
        @ColumnInfo(name = "stars")
        val stars: Int,
        @ColumnInfo(name = "answers_count")
        val answersCount: Int,
        @ColumnInfo(name = "jokers_count")
        val jokersCount: Int,
        @ColumnInfo(name = "coins", defaultValue = "0")
        val coins: Int
) {
    /**
     * Each toInt() keeps only the low 32 bits, so a count above Int.MAX_VALUE does not survive.
     * maxLevel is discarded.
     */
    constructor(
            localeId: Long,
            source: Int,
            progression: Progression
    ) : this(
            localeId,
            source,
            progression.stars.toInt(),
            progression.answersCount.toInt(),
            progression.jokersCount.toInt(),
            progression.coins.toInt()
    )

    /**
     * Checks stars, then answersCount, then jokersCount, then coins, and returns at the first
     * field that differs. For example, stars 3 vs 3 and answersCount 10 vs 12 returns a negative
     * number.
     */
    operator fun compareTo(other: Progression): Int = when {
        stars.toLong() != other.stars -> stars.compareTo(other.stars)
        answersCount.toLong() != other.answersCount -> answersCount.compareTo(other.answersCount)
        jokersCount.toLong() != other.jokersCount -> jokersCount.compareTo(other.jokersCount)
        else -> coins.compareTo(other.coins)
    }
}
