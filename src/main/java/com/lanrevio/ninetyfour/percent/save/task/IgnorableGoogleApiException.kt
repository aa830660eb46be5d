/*
 * An ignorable Google API failure that keeps the raw code and message for logging.
 */
package com.lanrevio.ninetyfour.percent.save.task

class IgnorableGoogleApiException(val errorCode: Int, val googleMessage: String?) : Exception()
