/*
 * Loads the bundled tutorial JSON and writes its themes, answers and derived tutorial levels
 * through the content resolver and the database helpers. initDB opens and parses the asset with
 * Gson using custom Theme and Answer adapters, then passes any result to onHandleData.
 * onHandleData builds one level per distinct locale and inserts the level rows into two tables. It
 * then links themes to levels and writes the localizations. Theme rewards are defaulted before the
 * themes and answers are inserted.
 */
package com.lanrevio.ninetyfour.percent.onboarding

import android.content.ContentValues
import android.content.Context
import android.util.Log
import android.util.LongSparseArray
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.database.model.AnswerDB
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB
import com.lanrevio.ninetyfour.percent.database.model.ThemeDB
import com.lanrevio.ninetyfour.percent.model.Answer
import com.lanrevio.ninetyfour.percent.model.AnswerGsonAdapter
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemeGsonAdapter
import com.lanrevio.ninetyfour.percent.model.db.EntityLocalization
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevel
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevelDataJson
import com.lanrevio.ninetyfour.percent.utils.extension.values
import java.io.IOException
import java.io.InputStreamReader

class TutorialDBHelper {

    /**
     * The instance is built lazily on first use, with the adapters registered so Theme and Answer
     * parse through them.
     */
    private val gson by lazy {
        GsonBuilder().setPrettyPrinting()
            .registerTypeAdapter(Theme::class.java, ThemeGsonAdapter())
            .registerTypeAdapter(Answer::class.java, AnswerGsonAdapter()).create()
    }

    fun onHandleData(context: Context, data: TutorialLevelDataJson) {

        val themeEntityLocalizationList = arrayListOf<EntityLocalization>()
        val tutorialEntityLocalizationList = arrayListOf<EntityLocalization>()

        // The map holds the same Theme objects that are later given level ids and inserted, so
        // mutations made through it reach ThemeDB.
        val themeMap = LongSparseArray<Theme>()
        (data.themesList ?: ArrayList<Theme>()).forEach { themeMap.put(it.id, it) }

        // One tutorial level per locale, with a negative id
        val tutorialLevelList =
            data.themesList?.flatMap { it.localeIdList }?.toSet()?.mapIndexed { index, locale ->
                TutorialLevel(-index.toLong() - 1,
                    data.themesList
                        ?.filter { theme ->
                            theme.localeIdList.contains(locale)
                        }?.map { theme ->
                            theme.id
                        } ?: listOf())
                    .also { it.localeId = locale }
            }

        // Locales are taken in first-seen order, so themes with [en, fr] and [fr, de] give levels
        // -1 en, -2 fr and -3 de, where -2 holds both themes. A null themesList leaves this list
        // null and skips every level write.
        if (tutorialLevelList != null) {
            val levelsContentValues = tutorialLevelList.map { tutorialLevel ->
                ContentValues(2).apply {
                    put("_id", tutorialLevel.tutorialLevelId)
                    // The id is appended directly, so level -1 is titled "Tutorial level-1".
                    put("TITLE",
                        "Tutorial level" + tutorialLevel.tutorialLevelId)
                }
            }.toTypedArray()
            context.contentResolver.bulkInsert(
                NFPercentContract.BASE_CONTENT_URI.buildUpon().appendPath("tutorial_level_state_table").build(),
                levelsContentValues)
        }

        if (tutorialLevelList != null) {
            val levelsContentValues = tutorialLevelList.map { tutorialLevel ->
                ContentValues(2).apply {
                    put("_id", tutorialLevel.tutorialLevelId)
                    put("TITLE",
                        "Tutorial level" + tutorialLevel.tutorialLevelId)
                }
            }.toTypedArray()
            // The same rows built for the state table are inserted again into the tutorial_level
            // table.
            context.contentResolver.bulkInsert(
                NFPercentContract.BASE_CONTENT_URI.buildUpon().appendPath("tutorial_level").build(),
                levelsContentValues)
        }

        tutorialLevelList?.forEach {
            // A theme in several locales ends with the id of the last level that lists it, because
            // later levels overwrite earlier ones.
            it.themeIdList?.forEach { id ->
                themeMap[id].tutorialLevelId = it.tutorialLevelId
            }
            themeEntityLocalizationList.add(EntityLocalization(it.tutorialLevelId, it.localeId))
        }
        data.themesList?.forEach { theme ->
            theme.localeIdList.forEach { locale ->
                tutorialEntityLocalizationList.add(EntityLocalization(theme.id, locale))
            }
        }

        // The level list receives pairs of tutorial level id and locale, while the theme list
        // receives pairs of theme id and locale.
        EntityLocalizationDB.TUTORIAL_LEVEL.insertList(context, themeEntityLocalizationList)
        EntityLocalizationDB.THEME.insertList(context, tutorialEntityLocalizationList)

        themeMap.values.forEach {
            // A reward of zero or below is replaced by 30.
            if (it.reward <= 0) {
                it.reward = 30
            }
        }

        // This runs after the level ids are assigned, so the stored themes carry them.
        ThemeDB().insertList(context, themeMap.values.toList())

        AnswerDB().insertList(context, data.answersList)
    }

    fun initDB(context: Context) {
        val inputStreamReader = try {
            InputStreamReader(context.assets.open("tutorial/dataTutorial.json"))
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

        var result: TutorialLevelDataJson? = null
        try {
            result = gson.fromJson(inputStreamReader, TutorialLevelDataJson::class.java)
        } catch (e: Exception) {
            // IO and JsonIO failures are only logged. Any other exception, such as malformed JSON,
            // propagates after finally closes the reader.
            when (e) {
                is IOException, is JsonIOException -> Log.w("SaveService", e)
                else -> throw e
            }
        } finally {
            inputStreamReader?.close()
        }

        // The data is handled only when parsing produced a result.
        result?.let {
            onHandleData(context, it)
        }
    }
}
