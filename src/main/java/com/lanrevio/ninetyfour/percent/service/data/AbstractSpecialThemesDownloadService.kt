/*
 * Runs the same parse, handle and report steps as the single-object variant, but reads a JSON list
 * using the generic dataType and passes the whole list to onHandleData.
 */
package com.lanrevio.ninetyfour.percent.service.data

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
import java.lang.reflect.Type

abstract class AbstractSpecialThemesDownloadService<T>(tag: String) : AbstractDownloadService(tag) {
    /**
     * Must be a full generic type, such as one from a Gson TypeToken, because a plain Class cannot
     * carry the element type of List<T>.
     */
    protected abstract val dataType: Type

    override fun deserialize(reader: Reader) {
        var data: List<T>? = null
        try {
            try {
                data = gson.fromJson(reader, dataType)
            } catch (exception: Exception) {
                if (exception is IOException || exception is JsonIOException) {
                    Log.w("SaveService", exception)
                } else {
                    throw exception
                }
            }

            if (data != null) {
                onHandleData(data)
                // Set only after onHandleData returns, so a list that fails to be handled is
                // downloaded again on the next run.
                lastDownloadTimestamp = System.currentTimeMillis()
            }
        } catch (exception: Exception) {
            Log.w("SaveService", exception)
            FirebaseCrashlytics.getInstance()
                .recordException(BackendLoadingException(url, gson.toJson(data), exception))
        }
    }

    abstract fun onHandleData(data: List<T>)

    companion object {
        // Each service class keeps its own lazily built Gson with the Theme and Answer adapters
        // registered.
        private val gson by lazy {
            GsonBuilder().setPrettyPrinting().registerTypeAdapter(Theme::class.java, ThemeGsonAdapter())
                .registerTypeAdapter(Answer::class.java, AnswerGsonAdapter()).create()
        }
    }

}
