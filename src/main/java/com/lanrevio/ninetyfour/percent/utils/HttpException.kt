/*
 * IOException naming the HTTP status code and message; a null message reads "empty".
 */
package com.lanrevio.ninetyfour.percent.utils

import java.io.IOException

class HttpException(code: Int, message: String?) : IOException("HTTP error, code $code and message ${message
        ?: "empty"}")
