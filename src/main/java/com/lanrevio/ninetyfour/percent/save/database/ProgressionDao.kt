/*
 * Declares the Room statements on the progression table. Rows are written with
 * replace-on-conflict, read singly by locale and source, and deleted per locale or all at once.
 */
package com.lanrevio.ninetyfour.percent.save.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanrevio.ninetyfour.percent.save.database.model.LocalizedProgression

@Dao
interface ProgressionDao {

    /**
     * The key is (locale_id, source), so inserting an existing pair overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(progression: LocalizedProgression)

    @Query("DELETE FROM progression")
    fun deleteAll()

    @Query("DELETE FROM progression WHERE locale_id = :localeId")
    fun deleteForLocale(localeId: Long)

    /**
     * Returns null when the pair is absent; the key allows at most one match.
     */
    @Query("SELECT * FROM progression WHERE locale_id = :localeId AND source = :source")
    fun getProgression(localeId: Long, source: Int): LocalizedProgression?
}
