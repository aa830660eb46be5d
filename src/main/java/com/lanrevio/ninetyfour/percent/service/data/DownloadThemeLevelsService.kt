/*
 * Downloads dated theme levels for the weeks since the last download and passes them to
 * ImportThemeLevelsTask. The url getter turns lastDownloadTimestamp into week/year query
 * parameters. onHandleData imports the parsed list, writes the timestamp through the tags editor
 * and sends the imported levels under serviceId. importTask is only set in onCreate, so data can
 * be handled only after that.
 */
package com.lanrevio.ninetyfour.percent.service.data

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.toWeekYear
import com.lanrevio.ninetyfour.percent.main.fragments.themelevels.LanguageRedirectionHelper
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevelDataDated
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.application.longPref
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

/**
 * The TypeToken keeps the list's element type for Gson, which a plain class literal loses to
 * erasure.
 */
internal val LIST_THEME_LEVELS_TYPE: Type = object : TypeToken<List<ThemeLevelDataDated>>() {}.type

class DownloadThemeLevelsService : AbstractSpecialThemesDownloadService<ThemeLevelDataDated>("DownloadThemeLevelsService") {
    override val serviceId: Int = 5
    override val dataType: Type = LIST_THEME_LEVELS_TYPE

    /**
     * Created on access under filesDir; null when the directory neither exists nor can be made.
     */
    override val saveDir: File?
        get() = File(
            this.filesDir,
            "themeLevels"
        ).takeIf { it.exists() || it.mkdirs() }

    private lateinit var importTask: ImportThemeLevelsTask

    override fun onCreate() {
        super.onCreate()
        importTask = ImportThemeLevelsTask(this)
    }

    override val url: String
        get() {
            // On a first run the request covers only the current week.
            val lastDownload = if (lastDownloadTimestamp == 0L) System.currentTimeMillis() else lastDownloadTimestamp

            // Both ends are reduced to week and year; on a first run they match.
            val startWeekYear = lastDownload.toWeekYear()
            val endWeekYear = System.currentTimeMillis().toWeekYear()

            return BASE_URI.buildUpon()
                .appendQueryParameter("l", LanguageRedirectionHelper.localizationIso)
                .apply {
                    // When the last download falls in the current week, only that week is
                    // requested, as a single t parameter.
                    if (startWeekYear == endWeekYear) {
                        val (week, year) = endWeekYear
                        appendQueryParameter("t", "{'week':$week,'year':$year}")
                    } else {
                        // Each value is passed to add as an offset from the start week, and 0 is
                        // skipped: with a last download three weeks back, offsets 1, 2 and 3
                        // request the three following weeks.
                        for (weekYear in startWeekYear..endWeekYear) {
                            if (weekYear == 0) {
                                // Skip the start week itself
                                continue
                            }
                            val (week, year) = startWeekYear.add(weekYear)
                            appendQueryParameter("t", "{'week':$week,'year':$year}")
                        }
                    }
                }
                .build()
                .toString()
        }

    override fun onPreDownload() {
        TagManager.fp().startTrace("thematic_level_download")
    }

    override fun onNoDownload() {
        sendResultMessage(serviceId, Bundle().apply {
            putParcelableArrayList("downloaded_theme_levels", arrayListOf())
        })
    }

    override fun onHandleWork(intent: Intent) {
        intent.getIntExtra("week", 0)
        intent.getIntExtra("year", 0)

        super.onHandleWork(intent)
    }

    override fun onHandleData(data: List<ThemeLevelDataDated>) {
        // Counts theme levels across all downloaded items, not the items themselves; this closes
        // the download trace opened in onPreDownload.
        TagManager.fp().putAttribute("thematic_level_download", "levels_count", data.sumBy { it.theme.themeLevelsList.size }.toString())
        TagManager.fp().stopTrace("thematic_level_download")
        TagManager.fp().startTrace("thematic_level_loaded")

        val themeLevels = importTask.handleData(data)

        val prefs = AppPrefs.editorTags
        if (prefs != null) {
            // Writes the current lastDownloadTimestamp under the same key the delegate below uses;
            // nothing is written when editorTags is null.
            prefs.putLong("datetime_last_download_theme_level", lastDownloadTimestamp)?.apply()
        }

        sendResultMessage(serviceId, Bundle().apply {
            putParcelableArrayList("downloaded_theme_levels", ArrayList(themeLevels))
        })
        TagManager.fp().putAttribute("thematic_level_loaded", "levels_count", themeLevels.size.toString())
        TagManager.fp().stopTrace("thematic_level_loaded")
    }

    override var lastDownloadTimestamp: Long by longPref("datetime_last_download_theme_level", 0L, "tagsPrefs")

    companion object {
        private val BASE_URI: Uri = Uri.parse("https://backend.example/webservices/levelsthemathics")
    }
}
