package com.lanrevio.ninetyfour.percent.utils

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Hands an OkHttp response body over as a String. Non-2xx codes go to onFailure.
 */
abstract class StringCallback : Callback {

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            onResponse(call, response.body()?.string())
        } else {
            response.body()?.close()
            onFailure(call, HttpException(response.code(), response.message()))
        }
    }

    abstract fun onResponse(call: Call, response: String?)
}
