/*
 * Holds one answer's saved state: its theme, its achieved flag, which jokers were used, its text,
 * and two lists of nullable letters.
 */
package com.lanrevio.ninetyfour.percent.save.model

data class Answer(
        var themeId: Long = 0,
        var achieved: Boolean = false,
        var letterJokerUsed: Boolean = false,
        var removeJokerUsed: Boolean = false,
        var text: String = "",
        var answerLine: List<Letter?> = listOf(),
        var propLine: List<Letter?> = listOf()
)
