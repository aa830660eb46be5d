/*
 * Gson model of an error object whose status comes from key "c".
 */
package com.lanrevio.ninetyfour.percent.polls.model

import com.google.gson.annotations.SerializedName

data class PostAnswerError(@SerializedName("c") val status: Int)
