/*
 * Builds the theme list for the tutorial level and records stars earned on it. doWork first reads
 * a tutorial level id into the tutorialLevel field. It then walks the tutorial themes in TYPE
 * order, taking each theme's found percent from its stored PERCENT_FIND or by summing its found
 * primary answers. When one of the first three themes reaches max_percent, a star is added and the
 * level's star bitmask is written to tutorial_level_progression for the selected localization.
 * Both exits send result code 9 with a "theme_list" bundle, and startMe launches the service with
 * the caller's receiver.
 */
package com.lanrevio.ninetyfour.percent.main.background.tasks

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemePicture
import com.lanrevio.ninetyfour.percent.model.ThemeText
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevel
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver
import com.lanrevio.ninetyfour.percent.thread.BaseResultIntentService

class FetchThemesForTutorialLevelService : BaseResultIntentService(FetchThemesForTutorialLevelService::class.java.simpleName) {

    /**
     * Holds the level read at the start of doWork; the star checks and progression writes below
     * read and update it.
     */
    private var tutorialLevel : TutorialLevel? = null

    override fun doWork(intent: Intent?) {
        // on fetch le level tag, dans tuto_level !
        var cursor: Cursor? = AppController.instance.contentResolver.query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/tutorial_level"),
                arrayOf("TUL._id"),
                null, null, null)

        cursor?.let {
            // Each row overwrites the field, so the last tutorial_level row wins; a null or empty
            // cursor leaves the field unchanged.
            while (it.moveToNext()) {
                tutorialLevel = TutorialLevel(it.getLong(it.getColumnIndexOrThrow("_id")), 0)
            }
            it.close()
        }

        // Without a level there is nothing to score, but the caller still gets result 9 with an
        // empty theme_list.
        if (tutorialLevel == null) {
            val bundle = Bundle()
            bundle.putParcelableArrayList("theme_list", ArrayList<Theme>())
            sendResultMessage(9, bundle)
            return
        }

        // Only themes tied to a tutorial level are read, sorted by TYPE; that order decides which
        // rows count as first, second and third for the stars below.
        cursor = AppController.instance.contentResolver.query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/theme"),
                arrayOf("T._id", "T.TYPE", "T.TEXT", "T.REWARD_COLUMN", "T.COPYRIGHT", "TP.PERCENT_FIND"),
                "TUTORIAL_LEVEL_ID <> 0",
                null, "T.TYPE ASC")

        // Generate ArrayList (can be empty)
        val themeList = ArrayList<Theme>(if (cursor != null) cursor.count else 0)
        if (cursor != null) {
            var index : Int = 0
            while (cursor.moveToNext()) {

                // index is 1-based after this increment, so the first row has index 1.
                index++
                val id = cursor.getLong(cursor.getColumnIndex("_id"))
                val themeText = cursor.getString(cursor.getColumnIndex("TEXT"))
                var currentTheme: Theme
                if (cursor.getInt(cursor.getColumnIndex("TYPE")) == Theme.TYPE_TEXT) {
                    currentTheme = ThemeText(id, themeText)
                } else {
                    currentTheme = ThemePicture(id, themeText, cursor.getString(cursor.getColumnIndex("COPYRIGHT")))
                }

                currentTheme.reward =  cursor.getInt(cursor.getColumnIndexOrThrow("REWARD_COLUMN"))

                val storedPercentFind = cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND"))
                // A stored PERCENT_FIND equal to max_percent is used as is; any other stored value
                // is ignored and the percent is rebuilt from the answers.
                if (storedPercentFind == AppController.instance.resources.getInteger(R.integer.max_percent)) {
                    currentTheme.addPercent(cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")))
                } else {
                    // Additionne les pourcentages des réponses primaires trouvées
                    val foundAnswersCursor = AppController.instance.contentResolver.query(
                            Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer"),
                            arrayOf("A.PERCENT"),
                            "THEME_ID = ? AND A.ANSWER_ID = 0 AND FIND = 1",
                            arrayOf(currentTheme.id.toString()),
                            "A.ANSWER_ID ASC, A._id ASC")

                    // Sums PERCENT over this theme's primary answers (ANSWER_ID 0) marked FIND =
                    // 1; for example, found answers of 40, 25 and 10 give 75, and a null cursor
                    // leaves 0.
                    var totalPercent = 0
                    while (foundAnswersCursor != null && foundAnswersCursor.moveToNext()) {
                        totalPercent += foundAnswersCursor.getInt(foundAnswersCursor.getColumnIndexOrThrow("PERCENT"))
                    }
                    foundAnswersCursor?.close()
                    currentTheme.addPercent(totalPercent)
                }

                val percentFind = currentTheme.percentFind
                var starAwarded = 0
                // Stars need the theme fully found. Each of the first three themes unlocks its own
                // star once, passing 1, 2 or 4 to addStar, and themes past the third never award
                // one.
                if (percentFind >= AppController.instance.resources.getInteger(R.integer.max_percent)) {
                    when {
                        index == 1 && !tutorialLevel!!.firstStarUnlock() -> {
                            tutorialLevel?.addStar(1)
                            starAwarded = 1
                        }
                        index == 2 && !tutorialLevel!!.secondStarUnlock() -> {
                            tutorialLevel?.addStar(2)
                            starAwarded = 1
                        }
                        index == 3 && !tutorialLevel!!.thirdStarUnlock() -> {
                            tutorialLevel?.addStar(4)
                            starAwarded = 1
                        }
                    }
                }

                // Updates the bitmask row for this level and localization. If no row matched, the
                // two ids are added to the same values and a row is inserted, so the first star
                // creates the row and later stars update it.
                if (starAwarded != 0) {
                    val progressionValues = ContentValues()
                    progressionValues.put("BITMASK_STAR", tutorialLevel?.bitMaskStar)
                    val updated = AppController.instance.contentResolver.update(
                            Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/tutorial_level_progression"),
                            progressionValues,
                            "TUTORIAL_LEVEL_ID = ? AND LOCALIZATION_ID = ?",
                            arrayOf(tutorialLevel?.tutorialLevelId.toString(), SettingsManager.getLocalizationSelected().id.toString()))
                    if (updated == 0) {
                        // On insère la progression de niveau !
                        progressionValues.put("TUTORIAL_LEVEL_ID", tutorialLevel?.tutorialLevelId)
                        progressionValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().id)
                        AppController.instance.contentResolver.insert(
                                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/tutorial_level_progression"),
                                progressionValues)
                    }
                }

                themeList.add(currentTheme)
            }
            cursor.close()
        }

        val bundle = Bundle()
        bundle.putParcelableArrayList("theme_list", themeList)
        sendResultMessage(9, bundle)
    }

    companion object {
        /**
         * Passes the optional receiver under the receiverTag extra.
         */
        fun startMe(context: Context, receiver: ServicesResultReceiver?) {
            val intent = Intent(context, FetchThemesForTutorialLevelService::class.java)
            intent.putExtra("receiverTag", receiver)
            context.startService(intent)
        }
    }
}
