package com.lanrevio.ninetyfour.percent.save.task

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import java.util.concurrent.TimeUnit

/**
 * List of ignorable error codes.
 */
private val IGNORABLE_ERROR_CODES = arrayOf(17, 16, 14, 8, 14, 7, 6, 4, 4, 6, 4000)

/**
 * Awaits the result; ignorable failures with status 4, 14 or 4000 yield null.
 */
fun <T : Result> PendingResult<T>.execute(timeout: Long = 0): T? =
        try {
            // A timeout of 0 waits without limit; any other value is in seconds.
            if (timeout == 0L) await() else await(timeout, TimeUnit.SECONDS)
        } catch (e: Exception) {
            // Anything not wrapping an ApiException is rethrown unchanged.
            val apiException = e as? ApiException ?: e.cause as? ApiException ?: throw e
            when {
                // Codes outside the list become GoogleApiException, which is recorded as a
                // non-fatal.
                !IGNORABLE_ERROR_CODES.contains(apiException.statusCode) -> {
                    throw GoogleApiException(apiException.statusCode, apiException.message)
                }
                // Listed codes other than 4, 14 and 4000 are thrown as ignorable; those three
                // return null.
                apiException.statusCode != 4 && apiException.statusCode != 14 && apiException.statusCode != 4000 -> throw IgnorableGoogleApiException(
                        apiException.statusCode,
                        apiException.message
                )
                else -> null
            }
        }


/**
 * A timeout of 0 blocks without limit; otherwise it is in seconds.
 */
fun GoogleApiClient.connectSync(timeout: Long = 0): ConnectionResult =
        if (timeout == 0L) blockingConnect() else blockingConnect(timeout, TimeUnit.SECONDS)
