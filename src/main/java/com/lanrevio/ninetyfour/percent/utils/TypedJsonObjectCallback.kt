/*
 * OkHttp callback that parses a successful response body with Gson into the given class and passes
 * the typed value to the subclass. Blank bodies, parse errors and unsuccessful statuses all reach
 * onFailure as IOExceptions.
 */
package com.lanrevio.ninetyfour.percent.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

abstract class TypedJsonObjectCallback<T>(private val clazz: Class<out T>) : Callback {

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // string() reads the whole body, which OkHttp then closes.
            val responseData = response.body()?.string()
            if (responseData.isNullOrBlank()) {
                onFailure(call, IOException(JSONException("Empty response")))
            } else {
                val value = try {
                    Gson().fromJson(responseData, clazz)
                } catch (e: JsonParseException) {
                    onFailure(call, IOException(e))
                    // Returns so a failed parse never reaches the typed onResponse.
                    return
                }
                onResponse(call, value)
            }
        } else {
            // The body is never read here, so the response is closed explicitly.
            response.close()
            onFailure(call, HttpException(response.code(), response.message()))
        }
    }

    abstract fun onResponse(call: Call, value: T)
}
