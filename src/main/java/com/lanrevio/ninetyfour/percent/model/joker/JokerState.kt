/*
 * Gson snapshot of the joker letter lists and of whether letter removal was used. Changing the
 * short serialized names breaks reading JSON written with the old names.
 */
package com.lanrevio.ninetyfour.percent.model.joker

import com.google.gson.annotations.SerializedName

data class JokerState(
        @SerializedName("p") val playerAnswerLetters: List<Letter?>,
        @SerializedName("r") val randomLetters: List<Letter?>,
        @SerializedName("a") val answerLetters: List<Letter>,
        @SerializedName("u") val uselessLetters: List<Letter?>,
        @SerializedName("hurl") val removeLetterUsed: Boolean)
