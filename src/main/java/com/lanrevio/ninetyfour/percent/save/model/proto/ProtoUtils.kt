/*
 * Converts between the protobuf GameData messages and the Kotlin save model, in both directions.
 * Save.toReal and Save.toProto drive the work and call the Progression, Theme, Answer and Letter
 * converters in turn. On the model side, themes and answers sit in LongSparseArray maps keyed by
 * id. On the proto side, each message carries its own id field. Long fields are narrowed to Int
 * when written, and an absent letter is sent as a message with its null flag set.
 */
package com.lanrevio.ninetyfour.percent.save.model.proto

import android.util.LongSparseArray
import com.lanrevio.ninetyfour.percent.save.model.Answer
import com.lanrevio.ninetyfour.percent.save.model.Letter
import com.lanrevio.ninetyfour.percent.save.model.Progression
import com.lanrevio.ninetyfour.percent.save.model.Save
import com.lanrevio.ninetyfour.percent.save.model.Theme
import com.gardenor.kutil.collection.asSequence
import com.gardenor.kutil.collection.to

fun GameData.Letter.toReal(): Letter? =
    if (getNull()) {
        // A message flagged null decodes back to a null slot, so answerLine and propLine keep
        // their length and positions.
        null
    } else {
        Letter(
            char = getChar(),
            status = getStatus(),
            answerIndex = getAnswerIndex().toLong(),
            propIndex = getPropIndex().toLong(),
            useful = getUseful()
        )
    }

fun Letter?.toProto(): GameData.Letter =
    if (this == null) {
        // Only the null flag is set, so the other fields keep their proto defaults.
        GameData.Letter.newBuilder().setNull(true).build()
    } else {
        GameData.Letter.newBuilder()
            .setChar(char)
            .setStatus(status)
            .setAnswerIndex(answerIndex.toInt())
            .setPropIndex(propIndex.toInt())
            .setUseful(useful)
            .setNull(false)
            .build()
    }

/**
 * The message's answerId is not read here; GameData.Save.toReal uses it as the key in the answers
 * array.
 */
fun GameData.Answer.toReal(): Answer = Answer(
    achieved = getAchieved(),
    letterJokerUsed = getLetterJokerUsed(),
    removeJokerUsed = getRemoveJokerUsed(),
    text = getText(),
    answerLine = getAnswerLineList().map(GameData.Letter::toReal),
    propLine = getPropLineList().map(GameData.Letter::toReal)
)

/**
 * Answer has no id of its own, so the caller passes in the array key; without one, the id is
 * written as 0.
 */
fun Answer.toProto(answerId: Long = 0): GameData.Answer =
    GameData.Answer.newBuilder()
        .setAnswerId(answerId)
        .setAchieved(achieved)
        .setLetterJokerUsed(letterJokerUsed)
        .setRemoveJokerUsed(removeJokerUsed)
        .setText(text)
        .addAllAnswerLine(answerLine.map(Letter?::toProto))
        .addAllPropLine(propLine.map(Letter?::toProto))
        .build()

fun GameData.Theme.toReal(): Theme = Theme(
    levelId = getLevelId(),
    achieved = getAchieved(),
    percentage = getPercentage().toLong(),
    indexInLevel = getIndexInLevel().toLong(),
    answerIds = getAnswerIdsList()
)

/**
 * themeId comes from the themes array key, just as answerId does for answers.
 */
fun Theme.toProto(themeId: Long = 0): GameData.Theme =
    GameData.Theme.newBuilder()
        .setThemeId(themeId)
        .setLevelId(levelId)
        .setAchieved(achieved)
        .setPercentage(percentage.toInt())
        .setIndexInLevel(indexInLevel.toInt())
        .addAllAnswerIds(answerIds)
        .build()

/**
 * GameData.Progression has no coins field: the caller supplies the save's coins, and toProto
 * drops them.
 */
fun GameData.Progression.toReal(coins: Int): Progression = Progression(
    stars = getStars(),
    maxLevel = getMaxLevel().toLong(),
    answersCount = getAnswersCount(),
    jokersCount = getJokersCount(),
    coins = coins.toLong()
)

/**
 * Coins are not written here; Save.toProto stores them once, at the save level.
 */
fun Progression.toProto(): GameData.Progression =
    GameData.Progression.newBuilder()
        .setStars(stars)
        .setMaxLevel(maxLevel.toInt())
        .setAnswersCount(answersCount)
        .setJokersCount(jokersCount)
        .build()

/**
 * Coins are read once and copied into both Save.coins and the progression; levelOrders is not read
 * from the message, so it is always empty after decoding.
 */
fun GameData.Save.toReal(): Save = Save(
    timestamp = getTimestamp(),
    coins = getCoins().toLong(),
    progression = getProgression().toReal(getCoins()),
    progressionType = getProgressionType().toLong(),
    levelOrders = listOf(),
    themes = LongSparseArray<Theme>().also { array ->
        getThemesList().forEach { theme ->
            val pair = theme.getThemeId() to theme.toReal()
            // LongSparseArray.put replaces any earlier value for the same key, so if two themes
            // share an id, the last one in the list is kept.
            array.put(pair.first, pair.second)
        }
    },
    answers = LongSparseArray<Answer>().also { array ->
        getAnswersList().forEach { answer ->
            val pair = answer.getAnswerId() to answer.toReal()
            array.put(pair.first, pair.second)
        }
    }
)

/**
 * asSequence yields key-to-value pairs, so each key becomes the id of its message; coins,
 * progressionType and the other Long fields are narrowed with toInt.
 */
fun Save.toProto(): GameData.Save =
    GameData.Save.newBuilder()
        .setTimestamp(timestamp)
        .setCoins(coins.toInt())
        .setProgression(progression.toProto())
        .setProgressionType(progressionType.toInt())
        .addAllAnswers(answers.asSequence().map { it.second.toProto(it.first) }.toList())
        .addAllThemes(themes.asSequence().map { it.second.toProto(it.first) }.toList())
        .build()
