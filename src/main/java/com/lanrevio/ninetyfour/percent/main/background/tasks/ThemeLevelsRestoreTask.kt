/*
 * Keeps the themes that belong to theme levels in memory so they can later be written back through
 * the content provider. saveThemes reads answers, theme localization ids and themes from a raw
 * database, joins them by theme id, and files each theme in the themes map under its
 * THEME_LEVEL_ID. restoreThemes must run afterwards: it keeps only themes whose level id still
 * exists in theme_level, clears the map, then inserts localizations, themes and answers in that
 * order. Because the map lives in a singleton, a second restoreThemes without a new saveThemes
 * restores nothing.
 */
package com.lanrevio.ninetyfour.percent.main.background.tasks

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.util.Log
import android.util.LongSparseArray
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.database.model.AnswerDB
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB
import com.lanrevio.ninetyfour.percent.database.model.ThemeDB
import com.lanrevio.ninetyfour.percent.model.Answer
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.lanrevio.ninetyfour.percent.model.AnswerSynonymous
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemePicture
import com.lanrevio.ninetyfour.percent.model.ThemeText
import com.lanrevio.ninetyfour.percent.model.db.EntityLocalization

object ThemeLevelsRestoreTask {
    /**
     * Maps a theme level id to the themes saved for it; saveThemes fills it and restoreThemes
     * empties it.
     */
    private val themes = LongSparseArray<MutableList<Theme>>()

    fun saveThemes(db: SQLiteDatabase) {
        val answers = LongSparseArray<MutableList<Answer>>()
        val answerQB = SQLiteQueryBuilder()
        answerQB.setTables("ANSWER A, THEME T")
        answerQB.query(db,
                arrayOf(
                        "A._id",
                        "A.ANSWER_STR",
                        "A.PERCENT",
                        "A.ANSWER_ID",
                        "A.THEME_ID",
                        "A.DISPLAYABLE"
                ),
                "A.THEME_ID = T._id AND T.THEME_LEVEL_ID != 0",
                null, null, null, null)
                ?.use {
                    // Columns are read by position: 0 _id, 1 ANSWER_STR, 2 PERCENT, 3 ANSWER_ID, 4
                    // THEME_ID, 5 DISPLAYABLE.
                    while (it.moveToNext()) {
                        val themeId = it.getLong(4)
                        val percent = it.getInt(2)
                        // A percent of 0 makes a synonymous answer, built with ANSWER_ID and a
                        // displayable flag that is true only for 1; any other percent makes a
                        // primary answer holding that percent.
                        val answer = if (percent == 0)
                            AnswerSynonymous(it.getLong(0), it.getString(1), it.getLong(3), it.getInt(5) == 1)
                        else AnswerPrimary(it.getLong(0), it.getString(1), percent, false, false, null)
                        put(answers, themeId, answer)
                    }
                }
        Log.d("ThemeLevelsRestore", "${getTotalSize(answers)} answers found")
        // Maps a theme id to its localization ids, read from the theme localization table for
        // level themes only.
        val localeIds = LongSparseArray<MutableList<Long>>()
        val localizationQuery = SQLiteQueryBuilder()
        localizationQuery.setTables("${EntityLocalizationDB.THEME.localizationTableName} ${EntityLocalizationDB.THEME.alias}, THEME T")
        localizationQuery.query(db,
                arrayOf("${EntityLocalizationDB.THEME.alias}.${EntityLocalizationDB.THEME.entityIdColumn}", "${EntityLocalizationDB.THEME.alias}.LOCALIZATION_ID"),
                "${EntityLocalizationDB.THEME.alias}.${EntityLocalizationDB.THEME.entityIdColumn} = T._id AND T.THEME_LEVEL_ID != 0",
                null, null, null, null)
                ?.use {
                    while (it.moveToNext()) {
                        val themeId = it.getLong(0)
                        val localeId = it.getLong(1)
                        put(localeIds, themeId, localeId)
                    }
                }
        val themeQB = SQLiteQueryBuilder()
        themeQB.setTables("THEME")
        themeQB.query(db,
                ThemeDB.ALL_COLUMNS,
                "THEME_LEVEL_ID != 0",
                null, null, null, null)
                ?.use {
                    val baseColumnIndex = it.getColumnIndex("_id")
                    val typeColumnIndex = it.getColumnIndex("TYPE")
                    val textColumnIndex = it.getColumnIndex("TEXT")
                    val copyRightColumnIndex = it.getColumnIndex("COPYRIGHT")
                    val levelIdColumnIndex = it.getColumnIndex("LEVEL_ID")
                    val themeLevelIdColumnIndex = it.getColumnIndex("THEME_LEVEL_ID")
                    val rewardColumnIndex = it.getColumnIndex("REWARD_COLUMN")
                    while (it.moveToNext()) {
                        val id = it.getLong(baseColumnIndex)
                        val themeLevelId = it.getLong(themeLevelIdColumnIndex)
                        val theme = when (it.getInt(typeColumnIndex)) {
                            3 -> ThemePicture(id, it.getString(textColumnIndex), it.getString(copyRightColumnIndex))
                            else -> ThemeText(id, it.getString(textColumnIndex))
                        }
                        theme.levelId = it.getLong(levelIdColumnIndex)
                        theme.themeLevelId = themeLevelId
                        // A reward of 0 or below falls back to 30, so 0 becomes 30 and 45 stays
                        // 45.
                        theme.reward = it.getInt(rewardColumnIndex).takeIf { reward -> reward > 0 }
                                ?: 30
                        // Answers and locale ids are looked up by theme id, while the theme itself
                        // is filed under its level id; a theme with no entries gets empty lists.
                        theme.answers = answers[id] ?: emptyList()
                        theme.localeIdList = localeIds[id].orEmpty().toList()
                        put(themes, themeLevelId, theme)
                    }
                    Log.d("ThemeLevelsRestore", "${getTotalSize(themes)} themes found")
                }
    }

    /**
     * Sums the list lengths over all keys: lists of 3 and 2 give 5, and an empty array gives 0.
     */
    private fun <T> getTotalSize(array: LongSparseArray<out List<T>>): Int {
        return 0.until(array.size())
                .map { array.valueAt(it).size }
                .sum()
    }

    fun restoreThemes(context: Context) {
        val themesToSave = mutableListOf<Theme>()
        val cursor = context.contentResolver
                .query(NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("theme_level").forEach { appendPath(it) } }.build(),
                        arrayOf("_id"),
                        null, null, null)
        cursor?.use {
            while (it.moveToNext()) {
                val levelId = it.getLong(0)
                // Level ids with no saved themes are skipped, and saved themes whose level is
                // missing from theme_level are dropped.
                themes[levelId]?.let {
                    themesToSave.addAll(it)
                }
            }
        }
        themesToSave.size.let { Log.d("ThemeLevelsRestore", "$it themes to restore") }
        themes.clear()
        // Each theme yields one localization entry per locale id, and answers are flattened from
        // all restored themes.
        EntityLocalizationDB.THEME.insertList(context, themesToSave.flatMap { theme -> theme.localeIdList.map { EntityLocalization(theme.id, it) } })
        ThemeDB().insertList(context, themesToSave)
        AnswerDB().insertList(context, themesToSave.flatMap { it.answers })
    }

    /**
     * Appends o to the list under key. When no list exists, an empty one is created and stored
     * first, so the add always lands in the list the array holds.
     */
    private fun <T> put(array: LongSparseArray<MutableList<T>>, key: Long, o: T) {
        val list = array[key] ?: mutableListOf<T>().apply { array.put(key, this) }
        list += o
    }
}
