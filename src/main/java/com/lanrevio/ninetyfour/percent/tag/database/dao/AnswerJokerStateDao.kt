/*
 * Reads and writes answer joker rows addressed by the full composite key of id, theme and campaign
 * flag. Callers use getJokerState to choose between insert and update, because insert aborts when
 * the key already exists.
 */
package com.lanrevio.ninetyfour.percent.tag.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanrevio.ninetyfour.percent.tag.database.model.AnswerJokerState

@Dao
interface AnswerJokerStateDao {

	/**
	 * Returns null unless a row matches all three key parts.
	 */
	@Query("SELECT * FROM answer_joker_state WHERE id = :id AND themeId = :themeId AND isCampaign = :isCampaign")
	fun getJokerState(id: Long, themeId: Long, isCampaign: Boolean): AnswerJokerState?

	@Insert(onConflict = OnConflictStrategy.ABORT)
	fun insert(jokerState: AnswerJokerState)

	/**
	 * Rows are matched by primary key, so an update for a key with no row writes nothing.
	 */
	@Update(onConflict = OnConflictStrategy.REPLACE)
	fun update(jokerState: AnswerJokerState)
}
