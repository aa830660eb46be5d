/*
 * Holds one saved game: its timestamp, coins, progression, progression type, level order, and the
 * answers and themes keyed by id.
 */
package com.lanrevio.ninetyfour.percent.save.model

import android.util.LongSparseArray

data class Save(
    var timestamp: Long = 0L,
    var coins: Long = 0L,
    var progression: Progression = Progression(),
    var progressionType: Long,
    var levelOrders: List<Long> = listOf(),
    var answers: LongSparseArray<Answer> = LongSparseArray(),
    var themes: LongSparseArray<Theme> = LongSparseArray()
)
