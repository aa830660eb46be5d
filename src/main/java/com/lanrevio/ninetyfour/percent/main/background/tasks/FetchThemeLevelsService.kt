/*
 * Loads the theme levels whose themes are localized in the current language and sends them to the
 * receiver, as an Android background service started through startMe. doWork queries the
 * theme_level URI with a localization filter and builds one ThemeLevel per row. It then reads
 * theme_level_state_table into a map keyed by id and marks the states of levels available for the
 * current date. The list goes out reversed with result code 6.
 */
package com.lanrevio.ninetyfour.percent.main.background.tasks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.BaseColumns

import androidx.collection.LongSparseArray

import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB
import com.lanrevio.ninetyfour.percent.main.fragments.themelevels.LanguageRedirectionHelper
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevelState
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver
import com.lanrevio.ninetyfour.percent.thread.BaseResultIntentService
import com.gardenor.analytics.TagManager

class FetchThemeLevelsService : BaseResultIntentService("FetchThemeLevelsService") {

    override fun doWork(intent: Intent?) {
        val themeLevelList = ArrayList<ThemeLevel>()

        val marketLocaBuilder = TagManager.loca().profileAttributes()

        // Theme levels having 3 themes localized in the current language
        val contentResolver = AppController.getInstance().contentResolver
        // Columns carry THL and THLP prefixes, so the provider's query for this URI must expose
        // those aliases. The selection is a correlated subquery: it counts joined rows for themes
        // in the level that have a localization row whose LOCALIZATION_ID equals the current id,
        // and keeps the level only when the count is exactly 3. Example: a level with 3 localized
        // themes passes; one with 2 or 4 does not.
        val cursor =
                contentResolver.query(Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/theme_level"),
                        arrayOf("THL." + BaseColumns._ID,
                                "THLP." + "BITMASK_STAR",
                                "THL." + "TITLE",
                                "THL." + "FINISH_DATE",
                                "THL." + "START_DATE"),
                        "(SELECT COUNT(*) FROM THEME T, ${EntityLocalizationDB.THEME.localizationTableName} ${EntityLocalizationDB.THEME.alias} " +
                                "ON T.${BaseColumns._ID} = ${EntityLocalizationDB.THEME.alias}.${EntityLocalizationDB.THEME.entityIdColumn} AND T.THEME_LEVEL_ID = THL.${BaseColumns._ID} AND ${EntityLocalizationDB.THEME.alias}.LOCALIZATION_ID = ?) = 3",
                        arrayOf(LanguageRedirectionHelper.getLocalizationId().toString()),
                        null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // ThemeLevel is built from the id and the star bitmask; title and dates
                        // are set afterwards.
                        val themeLevel = ThemeLevel(
                                cursor.getLong(
                                        cursor.getColumnIndexOrThrow(
                                                BaseColumns._ID
                                        )
                                ),
                                cursor.getInt(
                                        cursor.getColumnIndexOrThrow(
                                                "BITMASK_STAR")
                                )
                        )

                        themeLevel.title = cursor.getString(cursor.getColumnIndexOrThrow("TITLE"))
                        themeLevel.finishDate = cursor.getString(cursor.getColumnIndexOrThrow("FINISH_DATE"))
                        themeLevel.startDate = cursor.getString(cursor.getColumnIndexOrThrow("START_DATE"))
                        themeLevelList.add(themeLevel)
                    }
                    cursor.close()
                }

        val states = AppController.getInstance().contentResolver.query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/theme_level_state_table"),
                arrayOf(
                        BaseColumns._ID,
                        "TITLE",
                        "FINISHED",
                        "STARTED"
                ),
                null,
                null,
                null
        )
        if (states != null) {
            // The map is sized from the cursor count; a later row with the same id replaces an
            // earlier one.
            val stateMap = LongSparseArray<ThemeLevelState>(states.count)
            while (states.moveToNext()) {
                val themeLevelId = states.getLong(states.getColumnIndex(BaseColumns._ID))
                val title = states.getString(states.getColumnIndex("TITLE"))
                val isStarted = states.getInt(states.getColumnIndex("STARTED")) == 1
                val isFinished = states.getInt(states.getColumnIndex("FINISHED")) == 1
                stateMap.put(themeLevelId, ThemeLevelState(themeLevelId, title, isStarted, isFinished, false))
            }
            states.close()

            // Only levels available for the current date flag their state. Levels with no state
            // row are skipped, and every other state keeps the false it was created with.
            for (themeLevel in themeLevelList) {
                if (themeLevel.isAvailableForCurrentDate) {
                    val state = stateMap.get(themeLevel.themeLevelId)
                    if (state != null) {
                        state.available = true
                    }
                }
            }
        }

        marketLocaBuilder.send()

        //reverse the level list
        themeLevelList.reverse()

        // With no sort order given, the list is in the provider's order before it is reversed. It
        // is sent with code 6 under "KEY_THEME_LEVEL_LIST", even when empty.
        val bundleMessage = Bundle()
        bundleMessage.putParcelableArrayList("KEY_THEME_LEVEL_LIST", themeLevelList)
        sendResultMessage(6, bundleMessage)
    }

    companion object {
        /**
         * Starts the service with the given receiver, possibly null, under the "receiverTag"
         * extra.
         */
        fun startMe(context: Context, serviceResultReceiver: ServicesResultReceiver?) {
            context.startService(Intent(context, FetchThemeLevelsService::class.java).putExtra("receiverTag", serviceResultReceiver))
        }
    }
}
