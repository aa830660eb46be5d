/*
 * Imports theme-level bundles into the app's database. handleData flattens the theme levels,
 * themes and answers carried by each dated bundle. It writes level and level-state rows through
 * the content resolver, then links themes and localizations to their levels. Last, it stores
 * themes and answers through their DB helpers. Themes are held in an id-keyed map so that level
 * links and reward defaults are set on them before they are saved.
 */
package com.lanrevio.ninetyfour.percent.service.data

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.util.LongSparseArray

import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.database.model.AnswerDB
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB
import com.lanrevio.ninetyfour.percent.database.model.ThemeDB
import com.lanrevio.ninetyfour.percent.model.Answer
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.db.EntityLocalization
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevelDataDated
import com.lanrevio.ninetyfour.percent.utils.extension.values

internal class ImportThemeLevelsTask(private val context: Context) {

    private val contentResolver: ContentResolver = context.contentResolver

    /**
     * Returns the flattened level list it wrote, in input order. Empty input still runs every
     * insert, each with an empty collection.
     */
    fun handleData(data: List<ThemeLevelDataDated>): List<ThemeLevel> {
        val allThemeLevels = arrayListOf<ThemeLevel>()
        for (levelData in data) {
            allThemeLevels.addAll(levelData.theme.themeLevelsList)
        }

        val allEntityLocalizationThemeLevels = arrayListOf<EntityLocalization>()
        val allEntityLocalizationThemes = arrayListOf<EntityLocalization>()

        // themes
        val allThemes = arrayListOf<Theme>()
        for (levelData in data) {
            allThemes.addAll(levelData.theme.themesList)
        }

        // Keyed by theme id. When two bundles carry the same id, the later put replaces the
        // earlier, so only the last copy is linked, rewarded and saved.
        val theThemes = LongSparseArray<Theme>()
        for (theme in allThemes) {
            theThemes.put(theme.id, theme)
        }

        // theme level state
        val themeLevelStateUri: Uri = NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("theme_level_state_table").forEach { appendPath(it) } }.build()
        // One state row per level. STARTED, FINISHED and AVAILABLE all start at 0, so each
        // imported level begins with these flags cleared.
        allThemeLevels.map {
            ContentValues(2).apply {
                put("_id", it.themeLevelId)
                put("TITLE", it.title)
                put("STARTED", 0)
                put("FINISHED", 0)
                put("AVAILABLE", 0)
            }
        }.toTypedArray().let {
            contentResolver.bulkInsert(themeLevelStateUri, it)
        }

        // theme level
        val themeLevelUri: Uri = NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("theme_level").forEach { appendPath(it) } }.build()
        // Level rows reuse themeLevelId as _id, matching the state rows written above.
        allThemeLevels.asSequence().map {
            ContentValues(5).apply {
                put("_id", it.themeLevelId)
                put("START_DATE", it.startDate)
                put("FINISH_DATE", it.finishDate)
                put("PALETTE", it.paletteJsonString)
                put("TITLE", it.title)
            }
        }.toList().toTypedArray().let {
            contentResolver.bulkInsert(themeLevelUri, it)
        }

        for (themeLevel in allThemeLevels) {
            // themes
            for (themeId in themeLevel.themeIdList) {
                val theme = theThemes.get(themeId)
                // Ids with no matching theme in the bundles are skipped by the null-safe call.
                // This must run before the ThemeDB insert below so the stored themes carry their
                // level id.
                theme?.themeLevelId = themeLevel.themeLevelId
            }
            // entity localization
            for (localeId in themeLevel.localeIdList) {
                allEntityLocalizationThemeLevels.add(EntityLocalization(themeLevel.themeLevelId, localeId))
                for (themeId in themeLevel.themeIdList) {
                    allEntityLocalizationThemes.add(EntityLocalization(themeId, localeId))
                }
            }
        }
        EntityLocalizationDB.THEME_LEVEL.insertList(context, allEntityLocalizationThemeLevels)
        EntityLocalizationDB.THEME.insertList(context, allEntityLocalizationThemes)


        val theAllThemes: List<Theme> = theThemes.values.toList()
        for (theme in theAllThemes) {
            // Non-positive rewards become 30: a theme arriving with 0 or -5 is stored with 30,
            // while positive values are kept.
            if (theme.reward <= 0) {
                theme.reward = 30
            }
        }

        ThemeDB().insertList(context, theAllThemes)

        // Answers come straight from the bundles, without the id dedup that themes go through.
        val allAnswers = arrayListOf<Answer>()
        for (levelData in data) {
            allAnswers.addAll(levelData.theme.answersList)
        }
        AnswerDB().insertList(context, allAnswers)

        return allThemeLevels
    }
}
