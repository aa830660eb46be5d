/*
 * Adapts OkHttp's Callback so subclasses receive a parsed JSONObject. A successful, non-blank body
 * is parsed and passed to the abstract onResponse overload. Blank bodies and unparsable JSON go to
 * onFailure wrapped in an IOException, and non-2xx responses go to onFailure as an HttpException.
 */
package com.lanrevio.ninetyfour.percent.utils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

abstract class JsonObjectCallback : Callback {
    abstract fun onResponse(call: Call, json: JSONObject)

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            val body = response.body()?.string()
            if (body.isNullOrBlank()) {
                onFailure(call, IOException(JSONException("Empty response")))
            } else {
                val json = try {
                    JSONObject(body)
                } catch (e: JSONException) {
                    onFailure(call, IOException(e))
                    return
                }
                onResponse(call, json)
            }
        } else {
            val code = response.code()
            val message = response.message()
            // Closed before onFailure because the body is never read on this path.
            response.close()
            onFailure(call, HttpException(code, message))
        }
    }
}
