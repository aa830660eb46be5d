/*
 * Reloads theme-level bundles saved as JSON files under the app's private themeLevels directory
 * and hands them to the import task. Each file is parsed with a shared Gson instance into a list
 * of dated bundles. Files that fail are logged and skipped, and all parsed bundles go to
 * handleData in one call.
 */
package com.lanrevio.ninetyfour.percent.service.data

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.lanrevio.ninetyfour.percent.model.Answer
import com.lanrevio.ninetyfour.percent.model.AnswerGsonAdapter
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemeGsonAdapter
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevelDataDated

import java.io.File
import java.io.FileReader

class RestoreThemeLevelsTask(context: Context) {

    companion object {
        /**
         * Built once on first use and shared by every instance, with custom adapters for Theme and
         * Answer.
         */
        private val gson by lazy {
            GsonBuilder()
                    .setPrettyPrinting()
                    .registerTypeAdapter(Theme::class.java, ThemeGsonAdapter())
                    .registerTypeAdapter(Answer::class.java, AnswerGsonAdapter())
                    .create()
        }
    }

    /**
     * Null when the directory neither exists nor can be created; doWork then does nothing.
     */
    private val saveDir: File? = run {
        val dir = File(context.filesDir, "themeLevels")
        if (dir.exists() || dir.mkdirs()) dir
        else null
    }

    private val importTask = ImportThemeLevelsTask(context)

    fun doWork() {
        saveDir?.let {
            // walk also descends into subdirectories, so files in nested folders are read too.
            val allData = it.walk()
                    .filter { it.isFile }
                    .map { FileReader(it) }
                    .flatMap {
                        // use closes the reader whether parsing succeeds or throws. A failing file
                        // contributes no bundles instead of stopping the restore.
                        try {
                            @Suppress("RemoveExplicitTypeArguments")
                            it.use { reader -> gson.fromJson<List<ThemeLevelDataDated>>(reader, LIST_THEME_LEVELS_TYPE) }.asSequence()
                        } catch (ex: Exception) {
                            Log.w("RestoreTask", ex)
                            return@flatMap emptySequence<ThemeLevelDataDated>()
                        }
                    }
                    .toList()

            importTask.handleData(allData)
        }
    }
}
