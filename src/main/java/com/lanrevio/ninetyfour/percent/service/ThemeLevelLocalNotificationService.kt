/*
 * Does background work that grants a free joker on a theme answer and then posts a local
 * notification about it. onHandleWork reads a theme level id and a theme id from app preferences.
 * It loads them with getThemeLevel and getLastThemePlayed, then picks an answer with
 * getBestAnswer. It stops silently as soon as any of these returns null. Otherwise it updates the
 * joker state, saves it to the answer_progression table through the app's content provider, and
 * calls createNotification. That call relies on the jokerLettersManager field having been set
 * first.
 */
package com.lanrevio.ninetyfour.percent.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcelable
import android.provider.BaseColumns

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.main.MainActivity
import com.lanrevio.ninetyfour.percent.manager.JokerLettersManager
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemePicture
import com.lanrevio.ninetyfour.percent.model.ThemeText
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel
import com.lanrevio.ninetyfour.percent.utils.extension.jobId
import com.gardenor.analytics.TagManager

class ThemeLevelLocalNotificationService : JobIntentService() {

    /**
     * Set on each run of onHandleWork before createNotification reads it. Reading it earlier would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var jokerLettersManager: JokerLettersManager

    override fun onHandleWork(intent: Intent) {
        // A default of 0, or a null prefsApp giving a null Long, both make getThemeLevel return
        // null, so no work is done.
        val themeLevel: ThemeLevel? =  getThemeLevel(AppPrefs.prefsApp?.getLong("notification_theme_level_tl_id", 0))
        if (themeLevel != null) {
            val theme: Theme? = getLastThemePlayed(AppPrefs.prefsApp?.getLong("notification_theme_level_t_id", 0))
            if (theme != null) {
                val answerPrimary: AnswerPrimary? = getBestAnswer(theme)
                if (answerPrimary != null) {
                    // Built with a null first argument and initialised before any letter counting
                    // below.
                    jokerLettersManager = JokerLettersManager(null, answerPrimary, theme)
                    jokerLettersManager.init()

                    // An answer that already used a joker gets one more letter revealed, and its
                    // JSON_JOKER state is saved. A first-time answer is only flagged with
                    // USED_JOKER. Both branches write only when more than one letter remains. For
                    // example, with 1 letter left nothing is saved, but the notification is still
                    // sent.
                    if (answerPrimary.isUsedJoker) {
                        if (jokerLettersManager.countRemainingLetterToFind() > 1) {
                            jokerLettersManager.useAddLetterJoker()
                            val values = ContentValues()
                            values.put("JSON_JOKER", jokerLettersManager.toJson().toString())
                            // This is an update-then-insert: update returns the number of rows
                            // changed. With 0, the key columns are added to the same values, so
                            // the inserted row carries JSON_JOKER together with ANSWER_ID and
                            // LOCALIZATION_ID.
                            if (contentResolver.update(
                                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer_progression"),
                                values,
                                "ANSWER_ID = ? AND LOCALIZATION_ID = ?",
                                arrayOf(jokerLettersManager.answerToFind.id.toString(), SettingsManager.getLocalizationSelected().id.toString())
                            ) == 0) {
                                // No progression row yet: create it
                                values.put("ANSWER_ID", jokerLettersManager.answerToFind.id)
                                // The localization is looked up again here. It must match the one
                                // used in the update's selection arguments, or the inserted row
                                // would belong to another localization.
                                values.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().id)
                                contentResolver.insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer_progression"), values)
                            }
                        }
                    } else {
                        if (jokerLettersManager.countRemainingLetterToFind() > 1) {
                            answerPrimary.isUsedJoker = true
                            val values = ContentValues()
                            // The Boolean is always true at this point, since it was set on the
                            // line above.
                            values.put("USED_JOKER", answerPrimary.isUsedJoker)
                            if (contentResolver.update(
                                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer_progression"),
                                values,
                                "ANSWER_ID = ? AND LOCALIZATION_ID = ?",
                                arrayOf(answerPrimary.id.toString(), SettingsManager.getLocalizationSelected().id.toString())
                            ) == 0) {
                                // No progression row yet: create it
                                values.put("ANSWER_ID", answerPrimary.id)
                                values.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().id)
                                contentResolver.insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer_progression"), values)
                            }
                        }
                    }

                    // Runs whenever all three lookups succeeded, whether or not either joker
                    // branch changed anything.
                    createNotification(intent, themeLevel, theme, answerPrimary)
                    // Analytics
                    TagManager.loca().event("LocalPushSent").attribute("PushType", "joker_themes").tag()
                }
            }
        }
    }

    /**
     * Builds an intent to MainActivity carrying the level, theme and answer, and a message chosen
     * by theme type. It then posts the notification with either a picture style or a big-text
     * style.
     */
    private fun createNotification(intent: Intent, themeLevel: ThemeLevel, theme: Theme, answerPrimary: AnswerPrimary) {
        val intentLocalNotification = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The action is the literal ".Intent.FROM_NOTIFICATION", while the key_action extra
            // carries the same suffix prefixed with the package name.
            action = ".Intent.FROM_NOTIFICATION"
        }.putExtra("key_action", "$packageName.Intent.FROM_NOTIFICATION")
                .putExtra("local", true)
                .putExtra("extra_notif_type", 2)
                .putExtra("notification_level", themeLevel as Parcelable)
                .putExtra("notification_theme", theme as Parcelable)
                .putExtra("notification_answer_primary", answerPrimary)

        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification reuses the same
        // PendingIntent and replaces its extras with the latest ones.
        val pendingIntent = TaskStackBuilder.create(this).run {
            addNextIntent(intentLocalNotification)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // A message resource id can be supplied through the incoming intent. A value of 0, which
        // is also the default when the extra is absent, selects the global text description.
        val stringIdText = if (intent.getIntExtra("extra_notification_message_text", 0) != 0)
            intent.getIntExtra("extra_notification_message_text", 0)
        else
            R.string.global_notification_description_text
        val stringIdImage = if (intent.getIntExtra("extra_notification_message_image", 0) != 0)
            intent.getIntExtra("extra_notification_message_image", 0)
        else
            R.string.global_notification_description_picture
        var bitmap: Bitmap? = null
        // Text themes are formatted with the theme description and the player's letters. Picture
        // themes use only the letters plus a drawable looked up by name. Any other theme type
        // gives an empty text.
        val contentDescription = when (theme) {
            is ThemeText -> {
                getString(stringIdText, theme.description, jokerLettersManager.getAnswerPlayerLettersString())
            }
            is ThemePicture -> {
                // If decodeResource yields null for this drawable name, the bitmap check below
                // falls back to the big-text style.
                bitmap = BitmapFactory.decodeResource(resources,
                        resources.getIdentifier(theme.getCacheDrawableString(), "drawable",
                                packageName))
                getString(stringIdImage, jokerLettersManager.getAnswerPlayerLettersString())
            }
            else -> {
               ""
            }
        }
        val title = getString(R.string.push_title_free_joker)
        val builder = NotificationCompat.Builder(this, "94PC_NOTIF")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(contentDescription)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        // The picture style is used only when a bitmap was decoded, which can happen only for
        // picture themes.
        if (bitmap == null) {
            builder.setStyle(NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(contentDescription))
        } else {
            builder.setStyle(NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(contentDescription))
        }

        // Uses the fixed id 1, so each post replaces this app's previous notification that has the
        // same id.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.notify(1, builder.build())
    }

    /**
     * Returns null without querying for a null or 0 id. The projection uses table prefixes, but
     * the columns are read back by unqualified name, and getColumnIndexOrThrow throws if a name is
     * missing. Only the first matching row is used.
     */
    private fun getThemeLevel(themeLevelId: Long?): ThemeLevel? {
        var themeLevel: ThemeLevel? = null
        if (themeLevelId == null || themeLevelId == 0L)
            return themeLevel

        val cursor = AppController.getInstance().contentResolver.query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/theme_level"),
                arrayOf("THL." + BaseColumns._ID,
                        "THLP.BITMASK_STAR",
                        "THL.TITLE",
                        "THL.FINISH_DATE",
                        "THL.START_DATE"),
                BaseColumns._ID + "= ?",
                arrayOf(themeLevelId.toString()),
                null)
        // A null cursor leaves the result null. Otherwise the cursor is closed whether or not a
        // row was found.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                themeLevel = ThemeLevel(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow("BITMASK_STAR")))
                themeLevel.title = cursor.getString(cursor.getColumnIndexOrThrow("TITLE"))
            }
            cursor.close()
        }

        return themeLevel
    }

    /**
     * Loads one theme by id and builds a ThemeText when TYPE is 2, or a ThemePicture for any other
     * type. It then sets the theme's reward and adds its found percent.
     */
    private fun getLastThemePlayed(themeId: Long?): Theme? {
        var theme: Theme? = null
        if (themeId == null || themeId == 0L)
            return theme

        val cursor = AppController.getInstance().contentResolver.query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/theme_of_theme_level"),
                arrayOf("T." + BaseColumns._ID, "T.TYPE", "T.TEXT", "T.REWARD_COLUMN", "T.COPYRIGHT",
                        "TP.PERCENT_FIND"),
                BaseColumns._ID + " = ?",
                arrayOf(themeId.toString()),
                "T.TYPE ASC, T." + BaseColumns._ID + " ASC")
        if (cursor != null) {
            // With no matching row, the cursor is closed here and null is returned.
            if (!cursor.moveToNext()) {
                cursor.close()
                return theme
            }
            val tid = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID))
            val text = cursor.getString(cursor.getColumnIndex("TEXT"))
            theme = if (cursor.getInt(cursor.getColumnIndex("TYPE")) == 2)
                ThemeText(tid, text)
            else ThemePicture(tid, text, cursor.getString(cursor.getColumnIndex("COPYRIGHT")))
            theme.reward = cursor.getInt(cursor.getColumnIndexOrThrow("REWARD_COLUMN"))
            // A stored PERCENT_FIND different from the max_percent resource is recomputed. The
            // PERCENT values of found primary answers are summed instead: for example, found
            // answers of 30 and 12 add 42. A stored value equal to the maximum is used directly.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND"))
                    != AppController.getInstance().resources.getInteger(R.integer.max_percent)) {
                // Sum the percents of the primary answers already found
                val answerCursor = AppController.getInstance().contentResolver.query(
                        Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer"),
                        arrayOf("A.PERCENT"),
                        "THEME_ID = ? AND A.ANSWER_ID = 0 AND FIND = 1",
                        arrayOf(theme.id.toString()),
                        "A.ANSWER_ID ASC, A." + BaseColumns._ID + " ASC")
                var percentFind = 0
                // The !! throws a NullPointerException if the provider returns a null cursor for
                // the answer query.
                while (answerCursor!!.moveToNext()) {
                    percentFind += answerCursor.getInt(answerCursor.getColumnIndexOrThrow("PERCENT"))
                }
                answerCursor.close()
                theme.addPercent(percentFind)
            } else {
                theme.addPercent(cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")))
            }
            cursor.close()
        }

        return theme
    }

    /**
     * Returns the unfound primary answer with the highest percent, or null when there are no rows
     * or every answer is found. A null cursor throws because of the !! on the query.
     */
    private fun getBestAnswer(theme: Theme): AnswerPrimary? {
        val cursor = AppController.getInstance().contentResolver.query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/answer"),
                arrayOf("A." + BaseColumns._ID,
                        "A.ANSWER_STR",
                        "A.PERCENT",
                        "A.ANSWER_ID",
                        "A.CLUE",
                        "AP.FIND",
                        "AP.USED_JOKER",
                        "AP.JSON_JOKER",
                        "AP.USED_CLUE"),
                "THEME_ID = ? AND A.ANSWER_ID = 0",
                arrayOf(theme.id.toString()),
                "A.ANSWER_ID ASC, A." + BaseColumns._ID + " ASC")!!
        val answerPrimaryList = ArrayList<AnswerPrimary>(cursor.count)
        while (cursor.moveToNext()) {
            val answerId = cursor.getLong(cursor.getColumnIndexOrThrow("ANSWER_ID"))
            // This repeats the ANSWER_ID = 0 filter already in the selection, so only primary
            // answers are built.
            if (answerId == 0L) {
                val answerPrimary = AnswerPrimary(
                        cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow("ANSWER_STR")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("FIND")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("USED_JOKER")) == 1,
                        cursor.getString(cursor.getColumnIndexOrThrow("JSON_JOKER"))
                )
                // Answers already found are also marked for display as found.
                if (answerPrimary.isFind) {
                    answerPrimary.isDisplayFind = true
                }
                answerPrimaryList.add(answerPrimary)
            }
        }
        cursor.close()

        // best answer: the unfound answer with the highest percent
        var bestAnswer: AnswerPrimary? = null
        for (aP in answerPrimaryList) {
            if (!aP.isFind) {
                // The comparison is strict, so ties keep the earliest row in the sort order. For
                // example, unfound percents of 25, 40 and 40 select the first 40.
                if (bestAnswer == null || (aP.percent > bestAnswer.percent)) {
                    bestAnswer = aP
                }
            }
        }
        return bestAnswer
    }

    companion object {
        /**
         * Derived from this class through the jobId extension.
         */
        private val JOB_ID = jobId(ThemeLevelLocalNotificationService::class.java)
    }
}
