/*
 * Gson model pairing an error object under key "e" with the boolean allright under key "r".
 */
package com.lanrevio.ninetyfour.percent.polls.model

import com.google.gson.annotations.SerializedName

data class PostPollAnswerResponse(@SerializedName("e") val error: PostAnswerError, @SerializedName("r") val allright: Boolean)
