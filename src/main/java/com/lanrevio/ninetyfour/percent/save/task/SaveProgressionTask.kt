/*
 * Builds a summary of the player's local progress from the content provider and uploads it as a
 * Google Play Games saved-game snapshot when it beats the last progression recorded for the
 * localization. onHandleWork compares the stored record with a fresh count from
 * extractProgression. If the new count is higher, it opens the snapshot, writes the protobuf
 * bytes, commits, and records the count only after the commit succeeds. extractProgression reads
 * levels, then themes, then answers; the order matters because answers are filtered by their
 * theme's achievement and themes are pruned by the answers that remain. processJokerState rebuilds
 * an answer's letter lines from its stored joker state.
 */
package com.lanrevio.ninetyfour.percent.save.task

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.LongSparseArray
import android.util.SparseArray

import com.google.android.gms.games.Games
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.games.snapshot.Snapshots
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.model.Localization
import com.lanrevio.ninetyfour.percent.model.joker.JokerState
import com.lanrevio.ninetyfour.percent.save.database.model.LocalizedProgression
import com.lanrevio.ninetyfour.percent.save.model.Answer
import com.lanrevio.ninetyfour.percent.save.model.Letter
import com.lanrevio.ninetyfour.percent.save.model.Progression
import com.lanrevio.ninetyfour.percent.save.model.Save
import com.lanrevio.ninetyfour.percent.save.model.Theme
import com.lanrevio.ninetyfour.percent.save.model.proto.toProto
import com.lanrevio.ninetyfour.percent.utils.extension.LongMultiSparseArray
import com.lanrevio.ninetyfour.percent.utils.extension.values
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.application.intPref
import com.gardenor.util.io.IOUtil

class SaveProgressionTask(context: Context)
    : GPGSGameDataTask(context) {

    /**
     * Install version code read from "settingsPrefs", defaulting to 0; extractProgression uses it
     * only to choose the save format version.
     */
    private val installVersionCode by intPref(context, "vcode_install", 0, "settingsPrefs")

    override val threadId: Int
        get() = 10

    override fun onHandleWork(localized: Localization, bundle: Bundle?): Boolean {
        TagManager.fp().startTrace("saving_progression")
        val lastProgressionSave = progressionDao.getProgression(localized.id, 1)
        Log.d(TAG, "Last save progression was $lastProgressionSave")
        val localSave = extractProgression()

        // Uploads when no record exists or the fresh progression compares greater; an equal or
        // lower count returns false without opening any snapshot.
        if (lastProgressionSave == null || localSave.progression > lastProgressionSave) {
            Log.d(TAG, "New save progression is newer, let's send the save with progression ${localSave.progression}")
            val snapshotName = "nfp_save_${localized.id}"
            // The true flag creates the snapshot if it is missing; with manual resolution,
            // conflicts are not merged automatically.
            val openRequest = Games.Snapshots.open(googleApiClient, snapshotName, true, Snapshots.RESOLUTION_POLICY_MANUAL)
            val snapshotResult = openRequest.execute()
            if (snapshotResult != null) {
                val snapshot = snapshotResult.extractValue()
                if (snapshot?.snapshotContents != null) {
                    val saved = localSave.toProto()
                    val bytes = saved.toByteArray()
                    Log.d(TAG, "Saved game data for ${localized.iso} is ${IOUtil.humanReadableByteCount(bytes.size, false)}")

                    snapshot.snapshotContents.writeBytes(bytes)

                    val metadataChange = SnapshotMetadataChange.Builder()
                            .setDescription("Save file for ${localized.language}/${localized.region}")
                            .build()
                    val write = Games.Snapshots.commitAndClose(googleApiClient, snapshot, metadataChange)
                    // A null result or a failed status falls through to the shared exit below, so
                    // nothing is recorded.
                    if (write.execute()?.status?.isSuccess == true) {
                        // The progression is recorded only after the commit has succeeded. If the open fails
                        // or has no contents, nothing is recorded, so the next run tries again.
                        progressionDao.insert(LocalizedProgression(localized.id, 1, localSave.progression))
                        TagManager.fp().stopTrace("saving_progression")
                        return true
                    }
                }
            }
        }
        // Every path that does not return true stops the trace here, so each started trace is
        // stopped once.
        TagManager.fp().stopTrace("saving_progression")
        return false
    }

    private fun extractProgression(): Save {
        val currentTimestamp = System.currentTimeMillis()
        val currentCoins = PlayerManager.getCoins()
        // Installs with version code 56 or more save format 1; anything lower, including the
        // default 0, saves format 0.
        val version = if (installVersionCode >= 56) 1 else 0

        val bonusIds = mutableListOf<Long>()
        var maxLevel = 1
        val levelUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("level").forEach { appendPath(it) } }.build()
        // Rows come sorted by level number, so maxLevel ends one past the highest starred level.
        // Stars on levels 1 and 3 of 5 give 4. With no starred level or a null cursor it stays 1.
        // Every level id is added to bonusIds, starred or not.
        contentResolver.query(levelUri, arrayOf("L._id", "LP.BITMASK_STAR", "L.NUM_LEVEL"), null, null, "L.NUM_LEVEL ASC")?.use { cursor ->
            val idIndex = cursor.getColumnIndex("_id")
            val starIndex = cursor.getColumnIndex("BITMASK_STAR")
            val numLevelIndex = cursor.getColumnIndex("NUM_LEVEL")
            while (cursor.moveToNext()) {
                bonusIds.add(cursor.getLong(idIndex))
                // The level following the last one with stars
                if (!cursor.isNull(starIndex)) {
                    maxLevel = cursor.getInt(numLevelIndex) + 1
                }
            }
        }

        val themesMap = LongSparseArray<Theme>()
        val typesByLevel = LongMultiSparseArray<SimpleTheme>()
        var progression = 0

        val themeUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("theme").forEach { appendPath(it) } }.build()
        // Only themes with THEME_LEVEL_ID 0 are read. A null percentage counts as 0, and a theme
        // counts as achieved only at exactly 94, each adding one to progression.
        contentResolver.query(themeUri, arrayOf("T._id", "TP.PERCENT_FIND", "T.LEVEL_ID", "T.TYPE"), "T.THEME_LEVEL_ID = 0", null, null)?.use { cursor ->
            val idIndex = cursor.getColumnIndex("_id")
            val levelIdIndex = cursor.getColumnIndex("LEVEL_ID")
            val percentIndex = cursor.getColumnIndex("PERCENT_FIND")
            val typeIndex = cursor.getColumnIndex("TYPE")
            while (cursor.moveToNext()) {
                val percent = if (cursor.isNull(percentIndex)) 0 else cursor.getInt(percentIndex)
                val achievement = percent == 94
                val levelId = cursor.getLong(levelIdIndex)
                val themeId = cursor.getLong(idIndex)
                themesMap.put(themeId, Theme(levelId, achievement, percent.toLong()))
                typesByLevel.add(levelId, SimpleTheme(themeId, cursor.getInt(typeIndex)))
                if (achievement) {
                    progression += 1
                }
            }
        }

        // Within each level, themes are ordered by SimpleTheme's natural ordering, and that
        // position becomes indexInLevel.
        for (simpleThemes in typesByLevel.getValues()) {
            simpleThemes.sorted().forEachIndexed { index, simpleTheme ->
                themesMap[simpleTheme.id]?.indexInLevel = index.toLong()
            }
        }

        val answersMap = LongSparseArray<Answer>()
        var totalFind = 0
        val answerUri = NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("answer").forEach { appendPath(it) } }.build()
        contentResolver.query(answerUri, arrayOf("A._id", "A.ANSWER_STR", "A.THEME_ID", "A.ANSWER_ID", "AP.FIND", "AP.USED_JOKER", "AP.JSON_JOKER"), null, null, null)?.use { cursor ->
            val idIndex = cursor.getColumnIndex("_id")
            val nfpAnswerIdIndex = cursor.getColumnIndex("ANSWER_ID")
            val answerStrIndex = cursor.getColumnIndex("ANSWER_STR")
            val themeIdIndex = cursor.getColumnIndex("THEME_ID")
            val findIndex = cursor.getColumnIndex("FIND")
            val usedJokerIndex = cursor.getColumnIndex("USED_JOKER")
            val jsonJokerIndex = cursor.getColumnIndex("JSON_JOKER")
            while (cursor.moveToNext()) {
                val answerId = cursor.getLong(idIndex)
                // An answer is found only when FIND is exactly 1.
                val find = cursor.getInt(findIndex) == 1
                val themeId = cursor.getLong(themeIdIndex)
                val nfpAnswerId = if (!cursor.isNull(nfpAnswerIdIndex)) cursor.getLong(nfpAnswerIdIndex) else null

                val theme = themesMap[themeId]
                // Answers without an ANSWER_ID (null or 0) in an unachieved or unknown theme get
                // full detail. Answers in an achieved theme only add their id to that theme's
                // answerIds. Answers with a nonzero ANSWER_ID in an unachieved theme are skipped
                // entirely.
                if ((nfpAnswerId == null || nfpAnswerId == 0L) && (theme == null || !theme.achieved)) {
                    val jsonJoker = cursor.getString(jsonJokerIndex)?.let { gson.fromJson(it, JokerState::class.java) }

                    val nfpAnswer = Answer(themeId, find).apply {
                        letterJokerUsed = cursor.getInt(usedJokerIndex) == 1
                        text = cursor.getString(answerStrIndex)
                        // Joker letter layout is rebuilt only for answers not yet found.
                        if (!find && jsonJoker != null) {
                            processJokerState(this, jsonJoker)
                        }
                    }

                    // Only answers with some saved progress are stored, while totalFind below
                    // counts every found answer that reaches this branch.
                    if (find || nfpAnswer.letterJokerUsed || jsonJoker != null) {
                        answersMap.put(answerId, nfpAnswer)
                    }

                    if (find) {
                        totalFind += 1
                    }
                } else if (theme != null && theme.achieved) {
                    theme.answerIds.add(answerId)
                }
            }
        }

        var jokerLetters = 0
        // Each unachieved answer in an unachieved theme adds 1 for a letter joker, 1 for a remove
        // joker and 1 per answer-line letter marked "joker". A letter joker, a remove joker and
        // two joker letters add 4.
        for (answer in answersMap.values) {
            val theme = themesMap[answer.themeId]
            if ((theme == null || !theme.achieved) && !answer.achieved) {
                val themeJokers = (if (answer.letterJokerUsed) 1 else 0) + if (answer.removeJokerUsed) 1 else 0
                val jokerLetterUsed = answer.answerLine.sumBy { letter -> if (letter?.status == "joker") 1 else 0 }
                jokerLetters += (themeJokers + jokerLetterUsed)
            }
        }

        // Only themes with some progress or with a saved answer are kept
        val keptThemes = LongSparseArray<Theme>()
        for (index in 0..(themesMap.size() - 1)) {
            val themeId = themesMap.keyAt(index)
            val theme = themesMap.valueAt(index)

            // Themes with a positive percentage are always kept. A 0% theme survives only if some
            // stored answer points to it, which this inner loop finds by scanning all answers.
            if (theme.percentage <= 0) {
                var doesAnyAnswerRemains = false
                for (ansIndex in 0..(answersMap.size() - 1)) {
                    answersMap.keyAt(ansIndex)
                    val answer = answersMap.valueAt(ansIndex)

                    if (answer.themeId == themeId) {
                        doesAnyAnswerRemains = true
                        break
                    }
                }

                if (!doesAnyAnswerRemains) {
                    continue
                }
            }
            keptThemes.put(themeId, theme)
        }

        // Coins are passed both to Save and to Progression.
        return Save(currentTimestamp, currentCoins.toLong(), Progression(progression.toLong(), maxLevel.toLong(), totalFind.toLong(), jokerLetters.toLong(), currentCoins.toLong()), version.toLong(), bonusIds, answersMap, keptThemes)
    }

    /**
     * Fills removeJokerUsed, answerLine and propLine on the given answer. answerLine keeps one
     * slot per player answer position, null where empty. Each letter's answer position becomes its
     * answer index, and its position in the random letters becomes its propIndex.
     */
    private fun processJokerState(answer: Answer, jokerState: JokerState) {
        answer.removeJokerUsed = jokerState.removeLetterUsed
        val answerLetters = jokerState.playerAnswerLetters
        val answerLine = mutableListOf<Letter?>()
        for (i in 0 until answerLetters.size) {
            val letter = answerLetters[i]
            if (letter != null) {
                // Status precedence is joker-added, then fixed, then user.
                answerLine += Letter(letter.letter.toString(), if (letter.isJokerAddLetter) "joker" else if (letter.isFixedLetter) "fixed" else "user", i.toLong(), letter.positionInRandomLetters.toLong(), true)
            } else {
                answerLine += null
            }
        }

        answer.answerLine = answerLine

        // User and joker letters are indexed by their position in the random letters, so proposal
        // slots emptied below can be refilled.
        val userLetters = SparseArray<Letter>()
        answer.answerLine.filterNotNull().filter { it.status == "user" }.forEach {
            userLetters.put(it.propIndex.toInt(), it)
        }

        val jokerLetters = SparseArray<Letter>()
        answer.answerLine.filterNotNull().filter { it.status == "joker" }.forEach {
            jokerLetters.put(it.propIndex.toInt(), it)
        }

        val randomLetters = jokerState.randomLetters
        val randomLinkedMap = mutableListOf<Letter>()
        for (index in randomLetters.indices) {
            val randomLetter = randomLetters[index]
            // An empty random slot means its letter moved into the answer line. It is rebuilt from
            // the user or joker letter recorded at that position, otherwise it becomes a "removed"
            // placeholder.
            val newLetter = if (randomLetter == null) {
                if (userLetters.indexOfKey(index) >= 0) {
                    val letter = userLetters[index]
                    Letter(letter.char, "user", letter.answerIndex, index.toLong(), true)
                } else if (jokerLetters.indexOfKey(index) >= 0) {
                    val letter = jokerLetters[index]
                    Letter(letter.char, "joker", letter.answerIndex, index.toLong(), true)
                } else {
                    Letter("A", "removed")
                }
            } else {
                // A displayed letter is marked not useful when a useless letter shares its
                // random-letter position.
                val usable = jokerState.uselessLetters.firstOrNull { it?.positionInRandomLetters == randomLetter.positionInRandomLetters } == null
                Letter(randomLetter.letter.toString(), "displayed", propIndex = index.toLong(), useful = usable)
            }

            randomLinkedMap += newLetter
        }

        answer.propLine = randomLinkedMap

        // Letters with a non-negative random position tag the proposal letter at that position
        // with their index in answerLetters; negative positions are skipped.
        jokerState.answerLetters.forEachIndexed { index, letter ->
            if (letter != null && letter.positionInRandomLetters >= 0) {
                answer.propLine[letter.positionInRandomLetters]?.answerIndex = index.toLong()
            }
        }
    }

    companion object {

        /**
         * Log tag shared by every debug message in this task.
         */
        private val TAG = "SaveProcesses"
    }

}
