/*
 * Holds one theme's saved state; percentage is the only field without a default.
 */
package com.lanrevio.ninetyfour.percent.save.model

data class Theme(
    var levelId: Long = 0,
    var achieved: Boolean = false,
    val percentage: Long,
    var indexInLevel: Long = 0,
    var answerIds: MutableList<Long> = ArrayList()
)
