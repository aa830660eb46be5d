/*
 * Looks up, inserts and updates one summary row per theme id; insert aborts on an existing id, so
 * an existing row has to be changed through update.
 */
package com.lanrevio.ninetyfour.percent.tag.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanrevio.ninetyfour.percent.tag.database.model.ThemeSummary

@Dao
interface ThemeSummaryDao {

    /**
     * Returns null while the theme has no summary row.
     */
    @Query("SELECT * FROM theme_summary WHERE id = :themeId")
    fun getThemeSummary(themeId: Long): ThemeSummary?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(themeSummary: ThemeSummary)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(themeSummary: ThemeSummary)
}
