/*
 * Rebuilds saved progress from scratch: existing game data is deleted, then one provider query
 * fetches level, theme and answer rows for every level below the requested one. Each level gets a
 * star bitmask, either the one passed in the options or a random non-zero one. Each set bit keeps
 * one of the level's themes, and each clear bit drops that theme's answers. Level, theme and
 * answer progression rows are then bulk-inserted in that order, and the save and update
 * progression tasks run last.
 */
package com.lanrevio.ninetyfour.percent.save.task

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.LongSparseArray
import androidx.collection.ArraySet
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.utils.extension.LongMultiSparseArray
import com.gardenor.kutil.math.BitSet
import java.util.Random
import kotlin.math.max

/**
 * Marks every level below the requested one as played, with a given or random star bitmask,
 * and fills in the matching theme and answer progression.
 */
class ManageLevelsTask(context: Context) : GameDataTask(context) {

    private val contentResolver: ContentResolver = context.contentResolver

    override val threadId: Int = 13

    fun onHandleWork(options: Bundle) {
        try {

            // Old data goes first so the inserts below start from an empty state; finishJob is
            // false so only the call at the end of this method reports the job as finished.
            DeleteGameDataTask(context).onHandleWork(finishJob = false)

            // Values below 1 are raised to 1. The query uses unlockLevel - 1, so unlockLevel 5
            // selects levels 1 to 4, and unlockLevel 1 selects NUM_LEVEL <= 0.
            val unlockLevel = max(options.getInt("unlockLevel", 1), 1)
            val bitmaskPattern = if (options.containsKey("bitmaskPattern")) options else null
            // When the option is present, this single BitSet instance is stored for every level.
            val patternBitmask = bitmaskPattern?.let { BitSet(it.getInt("bitmaskPattern")) }

            val selectedLocalization = SettingsManager.getLocalizationSelected()

            val levelIdsFlatResult = LongSparseArray<BitSet>()

            val levelIdsResult = LongMultiSparseArray<SimpleTheme>(uniqueValues = true)
            val answerIdsResult = LongMultiSparseArray<Long>(uniqueValues = true)

            val levelThemeAnswerUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().appendPath("level_theme_answer").build()
            val projection = arrayOf("L._id", "T._id", "T.TYPE", "A._id")
            val selection = "L.NUM_LEVEL <= ? AND ${EntityLocalizationDB.THEME.alias}.LOCALIZATION_ID = ?"
            val selectionArgs = arrayOf((unlockLevel - 1).toString(), selectedLocalization.id.toString())
            val sortOrder = "L.NUM_LEVEL ASC"
            contentResolver.query(levelThemeAnswerUri, projection, selection, selectionArgs, sortOrder)
                    ?.use { cursor ->
                        while (cursor.moveToNext()) {
                            val levelId = cursor.getLong(0)
                            val themeId = cursor.getLong(1)
                            val themeType = cursor.getInt(2)
                            val answerId = cursor.getLong(3)

                            levelIdsResult.add(levelId, SimpleTheme(themeId, themeType))
                            answerIdsResult.add(themeId, answerId)

                            // The query returns several rows per level, and put replaces the
                            // previous value, so in random mode the draw from the level's last row
                            // is the one kept.
                            levelIdsFlatResult.put(levelId, patternBitmask ?: makeRandomBitmask())
                        }
                    }

            // Generate levels
            val levelProgressionUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().appendPath("level_progression").build()
            // Every key here also has a bitmask, because both maps are filled in the same loop
            // iteration.
            val levelProgressionValuesArray = levelIdsResult.getKeys().map {
                ContentValues(3).apply {
                    put("LEVEL_ID", it)
                    put("LOCALIZATION_ID", selectedLocalization.id)
                    put("BITMASK_STAR", levelIdsFlatResult[it].value)
                }
            }.toTypedArray()
            contentResolver.bulkInsert(levelProgressionUri, levelProgressionValuesArray)

            // Generate themes
            val themeIdsResult = ArraySet<Long>()
            for (i in 0 until levelIdsResult.getArray().size()) {
                val currentLevelId = levelIdsResult.getArray().keyAt(i)
                // Themes are sorted by type, then id, so index 0, 1 and 2 line up with bits 1, 2
                // and 4. A level with fewer than three themes throws here, and the catch below
                // stops everything that follows.
                val themes = levelIdsResult.getArray().valueAt(i).sorted()

                val currentBitmask = levelIdsFlatResult[currentLevelId]

                // For example, bitmask 5 (bits 1 and 4) keeps the first and third themes and drops
                // the second theme's answers.
                if (currentBitmask.contains(1)) {
                    themeIdsResult += themes[0].id
                } else {
                    // Pruning happens here, before answer rows are built, so that only answers of
                    // starred themes get answer progression rows.
                    answerIdsResult.removeAll(themes[0].id)
                }

                if (currentBitmask.contains(2)) {
                    themeIdsResult += themes[1].id
                } else {
                    answerIdsResult.removeAll(themes[1].id)
                }

                if (currentBitmask.contains(4)) {
                    themeIdsResult += themes[2].id
                } else {
                    answerIdsResult.removeAll(themes[2].id)
                }
            }

            val themeProgressionUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().appendPath("theme_progression").build()
            // themeIdsResult is a set, so a theme kept by several levels yields a single row.
            val themeProgressionValuesArray = themeIdsResult.map {
                ContentValues(3).apply {
                    put("THEME_ID", it)
                    put("LOCALIZATION_ID", selectedLocalization.id)
                    put("PERCENT_FIND", 94)
                    put("HELP_DISPLAYED", 1)
                }
            }.toTypedArray()
            contentResolver.bulkInsert(themeProgressionUri, themeProgressionValuesArray)

            // Generate answer progression
            val answerProgressionUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().appendPath("answer_progression").build()
            // This holds only the answers left after the theme loop removed those of unstarred
            // themes.
            val selectedAnswers = answerIdsResult.getFlatValues()
            val answerProgressionValuesArray = ArrayList<ContentValues>()
            for (selectedAnswerId in selectedAnswers) {
                ContentValues(7).apply {
                    put("ANSWER_ID", selectedAnswerId)
                    put("LOCALIZATION_ID", selectedLocalization.id)
                    put("FIND", 1)
                    put("FIND_WITH_JOKER", 0)
                    put("USED_JOKER", 0)
                    put("JSON_JOKER", "")
                    put("USED_CLUE", 0)
                }.let(answerProgressionValuesArray::add)
            }
            contentResolver.bulkInsert(answerProgressionUri, answerProgressionValuesArray.toTypedArray())

            // These run only after all three inserts succeed, save first and then update.
            SaveProgressionTask(context).onHandleWork(null, 0, false)
            UpdateProgressionTask(context).onHandleWork()
        } catch (e: Exception) {
            Log.w("SaveProcesses", "Level management failed", e)
        }
        // The job is reported finished whether or not the work succeeded.
        onJobFinished(true)
    }

    private val random = Random()
    /**
     * Three independent coin flips set bits 1, 2 and 4. An empty result is redrawn recursively, so
     * each of the seven values 1 to 7 is equally likely.
     */
    private fun makeRandomBitmask(): BitSet {
        val result = BitSet(0)
        if (random.nextBoolean()) {
            result.add(1)
        }
        if (random.nextBoolean()) {
            result.add(2)
        }
        if (random.nextBoolean()) {
            result.add(4)
        }
        if (result.value == 0) {
            return makeRandomBitmask()
        }
        return result
    }

    /**
     * Orders by type and breaks ties by id, so (id 9, type 0) sorts before (id 3, type 1).
     */
    private data class SimpleTheme(val id: Long, val type: Int) : Comparable<SimpleTheme> {
        override fun compareTo(other: SimpleTheme): Int {
            var result = type.compareTo(other.type)
            if (result == 0) {
                result = id.compareTo(other.id)
            }
            return result
        }
    }

}
