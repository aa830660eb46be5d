/*
 * Room entity recording which jokers were used on one answer and whether it was found, with every
 * flag starting false.
 */
package com.lanrevio.ninetyfour.percent.tag.database.model

import androidx.room.Entity
import androidx.room.Index

/**
 * With this composite key, one answer id keeps separate rows per theme and per campaign flag.
 */
@Entity(
    tableName = "answer_joker_state",
    primaryKeys = ["id", "themeId", "isCampaign"],
    indices = [Index("id", "themeId", "isCampaign")]
)
data class AnswerJokerState(
        val id: Long,
        val themeId: Long,
        val isCampaign: Boolean,
        var addUsed: Boolean = false,
        var removeUsed: Boolean = false,
        var revealUsed: Boolean = false,
        val hintUsed: Boolean = false,
        var found: Boolean = false
)
