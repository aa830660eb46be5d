/*
 * Holds one saved letter with its status and its indexes, both -1 by default.
 */
package com.lanrevio.ninetyfour.percent.save.model

data class Letter(
        var char: String = "",
        var status: String = "",
        var answerIndex: Long = -1,
        var propIndex: Long = -1,
        var useful: Boolean = false
)
