/*
 * Gson wrapper for the poll list under JSON key "r"; the list may be null.
 */
package com.lanrevio.ninetyfour.percent.polls.model

import com.google.gson.annotations.SerializedName

data class PollResponse(
        @SerializedName("r") val polls: List<Poll>?
)
