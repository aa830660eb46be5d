/*
 * Parses the downloaded JSON into one dataClass object with a shared Gson and passes it to
 * onHandleData. The download time is recorded only after handling succeeds. Failures are logged
 * and reported to Crashlytics, and a result message with serviceId is sent on every path.
 */
package com.lanrevio.ninetyfour.percent.service.data

import android.content.OperationApplicationException
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.lanrevio.ninetyfour.percent.model.Answer
import com.lanrevio.ninetyfour.percent.model.AnswerGsonAdapter
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemeGsonAdapter
import com.lanrevio.ninetyfour.percent.thread.BackendLoadingException
import java.io.IOException
import java.io.Reader

abstract class AbstractSpecialThemeDownloadService<T>(tag: String) : AbstractDownloadService(tag) {
    protected abstract val dataClass: Class<T>

    override fun deserialize(reader: Reader) {
        var data: T? = null
        try {
            try {
                data = gson.fromJson(reader, dataClass)
            } catch (exception: Exception) {
                // Stream failures are only logged and leave data null, so nothing is handled and
                // the timestamp stays unchanged, letting a later run retry; other parse errors go
                // to the outer catch.
                if (exception is IOException || exception is JsonIOException) {
                    Log.w("SaveService", exception)
                } else {
                    throw exception
                }
            }

            data?.also {
                onHandleData(it)
                lastDownloadTimestamp = System.currentTimeMillis()
            }
        } catch (exception: Exception) {
            Log.w("SaveService", exception)
            FirebaseCrashlytics.getInstance()
                .recordException(BackendLoadingException(url, gson.toJson(data), exception))
        }
        sendResultMessage(serviceId, Bundle())
    }

    @Throws(OperationApplicationException::class, RemoteException::class)
    abstract fun onHandleData(data: T)

    companion object {
        private val gson by lazy {
            GsonBuilder().setPrettyPrinting().registerTypeAdapter(Theme::class.java, ThemeGsonAdapter())
                .registerTypeAdapter(Answer::class.java, AnswerGsonAdapter()).create()
        }
    }
}
