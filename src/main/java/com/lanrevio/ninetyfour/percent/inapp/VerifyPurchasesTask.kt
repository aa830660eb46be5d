/*
 * Verifies in-app purchases against a remote validator and reports a numeric status. execute runs
 * verifyPurchases on a new thread and hands the result to the listener through postInMainThread.
 * verifyPurchases turns each purchase into an entry of a receipts JSON array, POSTs it with the
 * bearer token kept in preferences, and maps the outcome to statuses 0 to 4. On a 401 it checks in
 * again, which stores a fresh token in the same preferences, then calls itself so the retry sends
 * that new token.
 */
package com.lanrevio.ninetyfour.percent.inapp

import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils
import com.gardenor.kutil.thread.postInMainThread
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class VerifyPurchasesTask(private val purchases: Map<String, Purchase>, private val managed: Boolean, private val restore: Boolean) {
    fun execute(listener: OnVerifyPurchasesFinishListener) {
        Thread(Runnable {
            val responseWrapper = verifyPurchases()
            postInMainThread { listener.onVerifyPurchasesFinish(responseWrapper) }
        }).start()
    }

    // status: 0 body error, 1 network error, 2 check-in failed, 3 empty response, 4 success
    fun verifyPurchases(): VerifyPurchaseResponseWrapper {
        val jsonBody: JSONObject
        try {
            jsonBody = createJsonBody()
        } catch (e: JSONException) {
            return VerifyPurchaseResponseWrapper(0)
        }

        val requestBody = RequestBody.create(NetworkUtils.JSON_MEDIA_TYPE, jsonBody.toString())
        // The token is read from preferences each time this runs, which is why the recursive retry
        // after a check-in sends the refreshed token.
        val request = Request.Builder()
                .url(URL)
                .post(requestBody)
                .header("Authorization", "Bearer " + AppPrefs.prefsApp?.getString("PREF_ACCESS_TOKEN", "")!!)
                .build()

        var response: Response? = null

        Log.d("PurchaseTask", "Before call")
        try {
            // Any exception from the call leaves response null, which is reported as status 1.
            response = FirebasePerfOkHttpClient.execute(NetworkUtils.getHttpClient().newCall(request))
        } catch (e: Exception) {
        }

        Log.d("PurchaseTask", "After call")
        // if we received no response, just return the error
        if (response == null) {
            return VerifyPurchaseResponseWrapper(1)
        }

        // error at the backend
        if (!response.isSuccessful) {
            // Only a 401 triggers a check-in; any other non-2xx code gives status 1. For example,
            // a 401 followed by a successful check-in reruns the whole request, while a 401
            // followed by a failed check-in returns 2.
            if (response.code() == 401) {
                if (checkInWithValidatorServer()) {
                    // retry after checkin
                    return verifyPurchases()
                } else {
                    return VerifyPurchaseResponseWrapper(2)
                }
            }
            return VerifyPurchaseResponseWrapper(1)
        }

        // Reading the body consumes it; a missing body gives null here and so falls into status 3.
        val body = response.body()?.string()

        // the backend may return no error yet no body
        if (TextUtils.isEmpty(body)) {
            return VerifyPurchaseResponseWrapper(3)
        }

        return VerifyPurchaseResponseWrapper(4, body, purchases, managed, restore)
    }

    private fun createJsonBody(): JSONObject {
        val jsonObject = JSONObject()
        val receiptArray = JSONArray()
        try {
            // Each purchase becomes an object whose id is the sku and whose receipt is another
            // JSON object, holding originalJson and signature, serialized to a string. An empty
            // map yields an empty receipts array.
            for (purchase in purchases.values) {
                val errorObject = JSONObject()
                errorObject.put("data", purchase.originalJson)
                errorObject.put("signature", purchase.signature)

                val receiptObject = JSONObject()
                receiptObject.put("id", purchase.sku)
                receiptObject.put("receipt", errorObject.toString())
                receiptArray.put(receiptObject)
            }
            jsonObject.put("receipts", receiptArray)
            return jsonObject
        } catch (e: JSONException) {
            // Rethrown with a fixed message; verifyPurchases turns it into status 0.
            throw JSONException("Error creating the body")
        }

    }

    // checks in again with the validator server and stores the new access token
    @Throws(IOException::class)
    private fun checkInWithValidatorServer(): Boolean {
        val paramsJsonObject = JSONObject()
        try {
            // The Android ID is read from Settings.Secure only when none is stored, then saved so
            // later check-ins reuse it.
            var androidId: String? = AppPrefs.prefsApp?.getString("PREF_ANDROID_ID", null)
            if (androidId == null) {
                androidId = Settings.Secure.getString(AppController.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
                AppPrefs.editorApp?.putString("PREF_ANDROID_ID", androidId)?.commit()
            }

            paramsJsonObject.put("applicationKey", "APPLICATION_KEY_PLACEHOLDER")
                    .put("deviceId", AppPrefs.prefsApp?.getString("localytics_advertising_info_is_tagged", ""))
                    .put("uuid", androidId)

        } catch (e: JSONException) {
            return false
        }

        // A non-2xx response or a body without a token field gives false, which verifyPurchases
        // reports as status 2.
        val response = NetworkUtils.executeJsonObjectRequest(URL_CHECKIN, paramsJsonObject)
        if (response.isSuccessful) {
            try {
                val json = JSONObject(response.body()?.string())
                val token = json.getString("token")
                // The retried verifyPurchases reads this stored token for its Authorization
                // header.
                AppPrefs.editorApp?.putString("PREF_ACCESS_TOKEN", token)?.apply()
                return true
            } catch (e: JSONException) {
                return false
            }

        }

        return false
    }

    companion object {
        private const val URL = "https://api.validator.example/api/1/iap/validates"
        private const val URL_CHECKIN = "https://api.validator.example/api/1/account/checkIn"
    }
}
