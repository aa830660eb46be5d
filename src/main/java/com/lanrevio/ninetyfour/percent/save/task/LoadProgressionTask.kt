package com.lanrevio.ninetyfour.percent.save.task

import android.content.Context
import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import android.util.LongSparseArray
import androidx.core.content.contentValuesOf
import com.google.android.gms.games.Games
import com.google.android.gms.games.snapshot.Snapshots
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.protobuf.InvalidProtocolBufferException
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.main.background.tasks.InitDataService.InitState
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.model.Localization
import com.lanrevio.ninetyfour.percent.model.joker.JokerState
import com.lanrevio.ninetyfour.percent.model.joker.Letter as JokerLetter
import com.lanrevio.ninetyfour.percent.save.database.model.LocalizedProgression
import com.lanrevio.ninetyfour.percent.save.model.Answer
import com.lanrevio.ninetyfour.percent.save.model.Save
import com.lanrevio.ninetyfour.percent.save.model.proto.GameData
import com.lanrevio.ninetyfour.percent.save.model.proto.toReal
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.application.intPref
import com.gardenor.kutil.math.BitSet
import com.lanrevio.ninetyfour.percent.model.Level
import java.io.IOException

/**
 * Pulls the cloud save for one locale and, only when it is ahead of the locally recorded
 * progression, replaces that locale's theme, answer and level progression rows with the saved
 * state.
 */
internal class LoadProgressionTask(context: Context) : GPGSGameDataTask(context) {

    /**
     * Int preference "progressionType" in the "settingsPrefs" file, default 0; restoreProgression
     * overwrites it with the saved value.
     */
    private var progressionType by context.intPref("progressionType", 0, "settingsPrefs")
    private var initState: InitState? = null

    override val threadId: Int = 11

    @Throws(IOException::class)
    override fun onHandleWork(locale: Localization, bundle: Bundle?): Boolean {
        // initState is set only when the bundle carries the key; otherwise it keeps its current
        // value, and onJobFinished reports result code 0 while it is null.
        if (bundle?.containsKey("key_init_state_data") == true) {
            initState = bundle.getSerializable("key_init_state_data") as InitState
        }

        TagManager.fp().startTrace("loading_progression")

        // The snapshot is named per locale id and is opened with createIfNotFound set to false; if
        // the open result or its value is null, snapshot stays null and the task later returns
        // false as an empty save.
        val snapshot = Games.Snapshots.open(googleApiClient, "nfp_save_${locale.id}", false,
            Snapshots.RESOLUTION_POLICY_MANUAL)
            .execute(20)
            ?.let { it.extractValue(20) }
        val snapshotContents = snapshot?.snapshotContents

        TagManager.fp().stopTrace("loading_progression")

        TagManager.fp().startTrace("replacing_progression")


        // The finally block discards and closes the snapshot even when readFully throws; it is
        // discarded, not committed, because this task only reads it.
        val data = try {
            snapshotContents?.readFully()
        } finally {
            snapshot?.let { Games.Snapshots.discardAndClose(googleApiClient, it) }
        }
        // Null data, an empty byte array and bytes that fail protobuf parsing all end as a null
        // save, so no local data is touched.
        val save : Save? = data
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                try {
                    GameData.Save.parseFrom(it)?.toReal()
                } catch (e : InvalidProtocolBufferException) {
                    Log.w("SaveProcesses", "Unable to parse protobuf data", e)
                    null
                }
            }

        if (save == null) {
            Log.d("SaveProcesses", "Empty save")
            return false
        }

        // Local progression comes from the DAO row for this locale with source 0, falling back to
        // UpdateProgressionTask's last progression when there is none.
        val localProgression = progressionDao.getProgression(locale.id, 0)
            ?: UpdateProgressionTask(context).getLastProgression()
        Log.d("SaveProcesses", "Last game progression was $localProgression")

        // Strictly newer saves win: local 12 and save 15 restores, but local 15 and save 15
        // returns false with nothing changed.
        if (localProgression < save.progression) {
            Log.d("SaveProcesses", "New progression is newer, let's restore progression ${save.progression}")
            restoreProgression(save, locale)
            // Recording the restored progression under source 0 means the next load compares
            // against it and does not restore the same save again.
            progressionDao.insert(LocalizedProgression(
                localeId = locale.id,
                source = 0,
                progression = save.progression
            ))
            return true
        } else {
            Log.d("SaveProcesses", "No new progression, no need to restore")
            return false
        }
    }

    override fun onJobFinished(success: Boolean) {
        // Result code is 0 with no init state, 1 for INIT_DB_ALREADY_UP_TO_DATE only on success,
        // and 1 for any other state whatever the outcome.
        val resultCode = when(initState) {
            null -> 0
            InitState.INIT_DB_ALREADY_UP_TO_DATE -> if (success) 1 else 0
            else -> 1
        }

        (context as? OnLoadDataFinishListener)?.onLoadProgressionFinish(resultCode, success)
        Log.d("SaveProcesses", "Finished task ${LoadProgressionTask::class.java.name} with result $success")
        // Ends the trace started in onHandleWork after the snapshot was read.
        TagManager.fp().stopTrace("replacing_progression")
    }

    /**
     * Rows for this locale are deleted from the three progression tables before any insert, so the
     * bulk inserts below fill empty tables for the locale rather than mixing with old rows.
     */
    private fun restoreProgression(save: Save, locale: Localization) {
        NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            arrayOf("level_progression").forEach { appendPath(it) }
        }.build().apply {
            contentResolver.delete(this, "LOCALIZATION_ID = ?",
                    arrayOf(locale.id.toString()))
        }

        NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            arrayOf("theme_progression").forEach { appendPath(it) }
        }.build().apply {
            contentResolver.delete(this, "LOCALIZATION_ID = ?",
                    arrayOf(locale.id.toString()))
        }

        NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            arrayOf("answer_progression").forEach { appendPath(it) }
        }.build().apply {
            contentResolver.delete(this, "LOCALIZATION_ID = ?",
                    arrayOf(locale.id.toString()))
        }



        PlayerManager.setCoins(save.coins.toInt())

        progressionType = save.progressionType.toInt()

        NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            arrayOf("theme_progression").forEach { appendPath(it) }
        }.build().apply {
            // One theme row per entry of save.themes, keyed by the sparse array key, with the
            // percentage narrowed to Int and the help flag set.
            contentResolver.bulkInsert(this, Array(save.themes.size()) { index ->
                val theme = save.themes.valueAt(index)
                contentValuesOf(
                    "THEME_ID" to save.themes.keyAt(index),
                    "LOCALIZATION_ID" to locale.id,
                    "PERCENT_FIND" to theme.percentage.toInt(),
                    "HELP_DISPLAYED" to 1
                )
            })
        }


        NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            arrayOf("answer_progression").forEach { appendPath(it) }
        }.build().apply {

            val dataList = arrayListOf<ContentValues>()

            // Every answer id listed under any theme is written as found, with no joker data.
            for (indexTheme in 0 until save.themes.size()) {
                // This local shadows the save parameter for the rest of the loop body.
                val save = save.themes.valueAt(indexTheme)

                save.answerIds.forEach { answerId ->
                    dataList.add(contentValuesOf(
                            "ANSWER_ID" to answerId,
                            "LOCALIZATION_ID" to locale.id,
                            "FIND" to 1,
                            "FIND_WITH_JOKER" to 0,
                            "USED_JOKER" to 0,
                            "USED_CLUE" to 0,
                            "JSON_JOKER" to ""))
                }
            }


            // Rows for save.answers are appended after the theme answer rows and go into the same
            // bulk insert.
            for (indexAnswer in 0 until save.answers.size()) {
                val answerId = save.answers.keyAt(indexAnswer)
                val answer = save.answers.valueAt(indexAnswer)

                // USED_JOKER is 1 only for an answer that is not achieved and has letterJokerUsed
                // set.
                dataList.add(contentValuesOf(
                        "ANSWER_ID" to answerId,
                        "LOCALIZATION_ID" to locale.id,
                        "FIND" to if (answer.achieved) 1 else 0,
                        "FIND_WITH_JOKER" to 0,
                        "USED_JOKER" to if (!answer.achieved && answer.letterJokerUsed) 1 else 0,
                        "USED_CLUE" to 0,
                        // Joker state is only kept for answers that are not found yet
                        "JSON_JOKER" to ((if (answer.achieved) null else getJokerState(answer))
                                ?.let { gson.toJson(it) } ?: "")))
            }




            contentResolver.bulkInsert(this, dataList.toTypedArray())
        }



        // Star bits are accumulated per level id across all themes before anything is written.
        val levelStars = LongSparseArray<BitSet>()

        for (indexTheme in 0 until save.themes.size()) {

            val theme = save.themes.valueAt(indexTheme)

            if (theme.achieved) {

                // get with a default returns a fresh BitSet that is not stored, so the put below
                // is needed to keep it.
                val starBits = levelStars[theme.levelId, BitSet()]

                // One star bit per achieved theme of the level
                when (theme.indexInLevel.toInt()) {
                    0 -> starBits.add(Level.FIRST_STAR_BITMASK)
                    1 -> starBits.add(Level.SECOND_STAR_BITMASK)
                    2 -> starBits.add(Level.THIRD_STAR_BITMASK)
                }

                levelStars.put(theme.levelId, starBits)

            }
        }

        NFPercentContract.BASE_CONTENT_URI.buildUpon().apply {
            arrayOf("level_progression").forEach { appendPath(it) }
        }.build().apply {

            val dataList = arrayListOf<ContentValues>()

            // One row per level that has at least one achieved theme, holding the combined star
            // value.
            for (indexTheme in 0 until levelStars.size()) {
                val levelId = levelStars.keyAt(indexTheme)
                val bitSet = levelStars.valueAt(indexTheme)

                dataList.add(contentValuesOf(
                        "LEVEL_ID" to levelId,
                        "LOCALIZATION_ID" to locale.id,
                        "BITMASK_STAR" to bitSet.value))
            }

            contentResolver.bulkInsert(this, dataList.toTypedArray())
        }

    }

    /**
     * Rebuilds the joker letter state of an unfinished answer from its saved prop and answer
     * lines; any exception is reported and yields null, which the caller stores as an empty JSON
     * string.
     */
    private fun getJokerState(answer: Answer): JokerState? {
        return try {
        // propLetters keeps its list position for each prop entry; entries that are null or have
        // status user, joker or removed become null, and the rest keep their character and prop
        // index.
        val propLetters = answer.propLine.map {
            return@map if (it == null || it.status in arrayOf(
                    "user",
                    "joker",
                    "removed"
                )
            ) {
                null
            } else {
                val letter = JokerLetter(it.char[0])
                letter.positionInRandomLetters = it.propIndex.toInt()
                letter
            }
        }
        return JokerState(
            playerAnswerLetters = answer.answerLine.map {
                if (it == null) return@map null
                val letter = JokerLetter(it.char[0])
                when (it.status) {
                    "fixed" -> letter.apply { setIsFixedLetter(true) }
                    "joker" -> letter.apply { setIsJokerAddLetter(true) }
                }
                letter.positionInRandomLetters = it.propIndex.toInt()
                letter
            },
            randomLetters = propLetters,
            answerLetters = answer.answerLine.mapIndexed { index, letter ->
                return@mapIndexed when {
                    // For an empty slot the expected letter comes from the answer text at that
                    // index, uppercased, and its position is the first useful prop entry whose
                    // answerIndex equals the slot; slot 2 with propLine[5] useful and answerIndex
                    // 2 gives 5, and no match gives -1.
                    letter == null -> {
                        val unknownLetter = JokerLetter(answer.text[index].toUpperCase())
                        unknownLetter.positionInRandomLetters = answer.propLine.indexOfFirst { it?.useful == true && it?.answerIndex?.toInt() == index }
                        unknownLetter
                    }
                    else -> {
                        val answerLetter = JokerLetter(letter.char[0])
                        when (letter.status) {
                            "fixed" -> answerLetter.apply { setIsFixedLetter(true) }
                            "joker" -> answerLetter.apply { setIsJokerAddLetter(true) }
                        }
                        answerLetter.positionInRandomLetters = letter.propIndex.toInt()
                        answerLetter
                    }
                }
            },
            uselessLetters = propLetters.mapIndexed { index, letter ->
                return@mapIndexed when (letter) {
                    null -> {
                        null
                    }
                    else -> {
                        val answerLetter = answer.propLine[index]
                        when (answerLetter?.useful) {
                            true -> null
                            else -> letter
                        }
                    }
                }
            },
            removeLetterUsed = answer.removeJokerUsed)
        } catch (e :Exception) {
            // The exception is wrapped with the answer before being recorded.
            FirebaseCrashlytics.getInstance().recordException(AnswerJokerLoadException(answer, e))
            return null
        }
    }
}
