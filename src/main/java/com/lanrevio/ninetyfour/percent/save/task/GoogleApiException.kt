/*
 * A non-ignorable Google API failure, with a message made of the status string and the Google
 * message joined by a semicolon.
 */
package com.lanrevio.ninetyfour.percent.save.task

import com.google.android.gms.games.GamesStatusCodes

class GoogleApiException(statusCode: Int, message: String?) : Exception("${GamesStatusCodes.getStatusString(statusCode)};${message ?: ""}")
