/*
 * Posts a local reminder notification that offers a joker hint on the player's current game.
 * onHandleWork reads the notification type from the intent and checks the send conditions kept in
 * app preferences. It then goes from the last unlocked level to that level's theme with the
 * highest found percent, and from there to the theme's best unfound primary answer. Before
 * notifying, it advances the joker state for that answer in the answer_progression table, updating
 * the row or inserting one. mJokerLettersManager is set in onHandleWork and read later by
 * createNotification, so a notification can only be built after that step.
 */
package com.lanrevio.ninetyfour.percent.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.manager.JokerLettersManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Palette;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.receiver.AlarmReceiver;
import com.lanrevio.ninetyfour.percent.receiver.AlarmReceiverKt;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.extension.ExtensionsKt;
import com.gardenor.analytics.TagManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LocalNotificationService extends JobIntentService {

    static {
        // Runs once, when the class is first loaded, passing this class to the jobId extension.
        ExtensionsKt.jobId(LocalNotificationService.class);
    }

    /**
     * Replaced for each handled intent in onHandleWork. createNotification and its error log read
     * it to get the player's letters, so it is null until a work item first reaches that point.
     */
    private JokerLettersManager mJokerLettersManager;

    @Override
    protected void onHandleWork(Intent paramIntent) {
        AppLog.d("[PUSH] onHandleWork");

        // Type 0 is the two-day reminder and type 1 the Monday push, and a missing extra counts as
        // 0. Any other value skips both gates and still updates the joker state, but posts no
        // notification.
        int extraTypeNotif = paramIntent.getIntExtra("extra_notif_type", 0);

        // The two-day reminder is checked against the current date and the preference flags.
        if (extraTypeNotif == 0 && !LocalNotificationService.canSendLocalNotification(new Date())) {
            return;
        }

        // The Monday push is gated only by the user's push switch.
        if (extraTypeNotif == 1 && !LocalNotificationService.canSendMondayPush()) {
            return;
        }

        final AnswerPrimary answerPrimary;
        // Each lookup below returns null when nothing fits. Any null stops the work before a
        // database write or a notification.
        final Level level = getLastLevelUnlocked();
        if (level == null) {
            return;
        }
        final Theme theme = getThemeMostAdvanced(level);
        if (theme == null) {
            return;
        }
        answerPrimary = getBestAnswer(theme);
        if (answerPrimary == null) {
            // All answers are already found, do nothing
            return;
        }
        // The manager is initialised before its letters are counted or changed below.
        mJokerLettersManager = new JokerLettersManager(null, answerPrimary, theme);
        mJokerLettersManager.init();
        // Joker already used: reveal one more letter, otherwise activate the joker
        if (answerPrimary.isUsedJoker()) {
            // A letter is revealed only while more than one remains, so this step never supplies
            // the last letter. With exactly one letter left, nothing is written.
            if (mJokerLettersManager.countRemainingLetterToFind() > 1) {
                mJokerLettersManager.useAddLetterJoker();
                final ContentValues contentValuesAnswerProgression = new ContentValues();
                // The serialised joker state replaces the stored JSON_JOKER, so the stored
                // progress includes the newly revealed letter.
                contentValuesAnswerProgression.put("JSON_JOKER",
                        mJokerLettersManager.toJson().toString());
                // The progress row is keyed by answer id and the selected localization, so the
                // same answer keeps separate progress per language.
                final int result = this.getContentResolver().update(
                        Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"),
                        contentValuesAnswerProgression, "ANSWER_ID = ? AND LOCALIZATION_ID = ?",
                        new String[]{String.valueOf(mJokerLettersManager.getAnswerToFind().getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});
                if (result == 0) {
                    // No existing row, insert it
                    contentValuesAnswerProgression.put("ANSWER_ID", mJokerLettersManager.getAnswerToFind().getId());
                    // The key columns are added only for the insert, because the update above
                    // matched on them through its selection.
                    contentValuesAnswerProgression.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    this.getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"), contentValuesAnswerProgression);
                }
            }
        } else {
            // This is the first joker for this answer, so only the USED_JOKER flag is set and no
            // letter is revealed yet. The same more-than-one-letter rule applies, so an answer
            // with one letter left is not touched.
            if (mJokerLettersManager.countRemainingLetterToFind() > 1) {
                answerPrimary.setUsedJoker(true);
                final ContentValues contentValuesAnswerProgression = new ContentValues();
                // The value is read from the answer that was just set to true, so this column is
                // always written as true.
                contentValuesAnswerProgression.put("USED_JOKER",
                        answerPrimary.isUsedJoker());
                final int result = this.getContentResolver().update(
                        Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"),
                        contentValuesAnswerProgression, "ANSWER_ID = ? AND LOCALIZATION_ID = ?",
                        new String[]{String.valueOf(answerPrimary.getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});
                if (result == 0) {
                    // No existing row, insert it
                    contentValuesAnswerProgression.put("ANSWER_ID", answerPrimary.getId());
                    contentValuesAnswerProgression.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    this.getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"), contentValuesAnswerProgression);
                }
            }
        }

        AppLog.d("Level : " + level.getNumLevel() + " - theme: " + theme.getId() + " - answerPrimary: " + answerPrimary.getPercent() + " (" + answerPrimary.getAnswer() + ")");
        // Type 0 posts the reminder and marks it done. Type 1 posts the Monday push and schedules
        // the next one.
        if (extraTypeNotif == 0) {
            createNotificationNext2Days(paramIntent, level, theme, answerPrimary);
        } else if (extraTypeNotif == 1) {
            checkFirebaseConfigForMondayPush(paramIntent, level, theme, answerPrimary);
        }
    }


    @Nullable
    private Level getLastLevelUnlocked() {
        Level result = null;
        try {
            // The subquery keeps only levels that have exactly three themes with a localization
            // row in the selected language. Rows come back in NUM_LEVEL order, and the unlock walk
            // below depends on that order.
            Cursor cursor = AppController.getInstance().getContentResolver().query(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level"),
                    new String[]{
                            "L._id",
                            "L.NUM_LEVEL",
                            "LP.BITMASK_STAR"},
                    //WHERE
                    "(SELECT COUNT(*) FROM THEME T, " +
                            EntityLocalizationDB.THEME.getLocalizationTableName() + " " + EntityLocalizationDB.THEME.getAlias() +
                            " ON T._id = " + EntityLocalizationDB.THEME.getAlias() + "." + EntityLocalizationDB.THEME.getEntityIdColumn() +
                            " AND T.LEVEL_ID = L._id" +
                            " AND " + EntityLocalizationDB.THEME.getAlias() + ".LOCALIZATION_ID = ?" +
                            ") = 3",
                    new String[]{String.valueOf(SettingsManager.getLocalizationSelected().getId())},
                    "L.NUM_LEVEL ASC");
            List<Level> listLevelDAO;
            if (cursor != null) {
                listLevelDAO = new ArrayList<>(cursor.getCount());
                // The level number passed in is the row's position in the result (1, 2, 3…), not
                // the NUM_LEVEL column. The palette cycling below uses this position.
                int count = 0;

                while (cursor.moveToNext()) {
                    Level level = new Level(
                            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                            ++count,
                            cursor.getInt(cursor.getColumnIndexOrThrow("BITMASK_STAR")));

                    // The first level is always unlocked. Each later level is unlocked when the
                    // previous level's BITMASK_STAR is non-zero.
                    if (listLevelDAO.size() == 0 ||
                            listLevelDAO.get(listLevelDAO.size() - 1).getBitMaskStar() > 0) {
                        level.setIsUnlock(true);
                    }
                    // The first locked level that follows an unlocked one ends the walk, and the
                    // previous level becomes the result. The list is never empty here because the
                    // first row is always unlocked. Example: bitmasks 3, 1, 0, 0 give levels 1–3
                    // unlocked and level 4 locked, so level 3 is returned.
                    if (!level.isUnlock() && listLevelDAO.get(listLevelDAO.size() - 1).isUnlock()) {
                        listLevelDAO.get(listLevelDAO.size() - 1).setIsLastUnlocked(true);
                        result = listLevelDAO.get(listLevelDAO.size() - 1);
                        break;
                    }
                    // When every level is unlocked, the last one is flagged here and becomes the
                    // result.
                    if (cursor.isLast() && level.isUnlock()) {
                        level.setIsLastUnlocked(true);
                        result = level;
                    }
                    // A level is added only after the checks, so get(size - 1) above always refers
                    // to the previous row.
                    listLevelDAO.add(level);
                }

            } else {
                listLevelDAO = new ArrayList<>();
            }
            cursor.close();

            // Load the palettes of the level
            if (result != null) {
                // All palettes are read without a filter and ordered by POSITION.
                final Cursor cursorPaletteLevel = AppController.getInstance().getContentResolver().query(
                        Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/palette"),
                        new String[]{
                                "P._id",
                                "P.BACKGROUND",
                                "P.SMALL_CELL",
                                "P.MEDIUM_CELL",
                                "P.LARGE_CELL",
                                "P.XLARGE_CELL",
                                "PP.POSITION"},
                        //WHERE
                        null,
                        null,
                        //ORDER BY
                        "POSITION ASC");
                SparseArray<Palette> listPalette = new SparseArray<>(cursorPaletteLevel.getCount());
                while (cursorPaletteLevel.moveToNext()) {
                    final Palette palette = new Palette(
                            cursorPaletteLevel.getLong(cursorPaletteLevel.getColumnIndexOrThrow("_id")),
                            cursorPaletteLevel.getString(cursorPaletteLevel.getColumnIndexOrThrow("BACKGROUND")),
                            cursorPaletteLevel.getString(cursorPaletteLevel.getColumnIndexOrThrow("SMALL_CELL")),
                            cursorPaletteLevel.getString(cursorPaletteLevel.getColumnIndexOrThrow("MEDIUM_CELL")),
                            cursorPaletteLevel.getString(cursorPaletteLevel.getColumnIndexOrThrow("LARGE_CELL")),
                            cursorPaletteLevel.getString(cursorPaletteLevel.getColumnIndexOrThrow("XLARGE_CELL")));
                    // Palettes are keyed by their POSITION value, so the lookups below work by
                    // position, not by row index.
                    listPalette.append(cursorPaletteLevel.getInt(cursorPaletteLevel.getColumnIndexOrThrow("POSITION")), palette);
                }
                cursorPaletteLevel.close();
                ////// Get the palette instances with cycling
                int nbPalette = listPalette.size();
                // Each level takes three consecutive palette positions, starting at (level*3 - 3)
                // modulo the palette count. Example: level 3 with positions 0–6 stored gives 6 % 7
                // = 6, so positions 6, 7 and 8 are requested.
                int paletteFrom = ((result.getNumLevel() * 3 - 3) % nbPalette);
                int paletteTo = paletteFrom + 3;

                int i = paletteFrom;
                while (i < paletteTo) {
                    Palette instance = listPalette.get(i);
                    // A position with no stored palette falls back to the palette keyed by size
                    // minus one. This value is a key, not an index. In the example above,
                    // positions 7 and 8 both get the palette at key 6.
                    if (instance == null) {
                        instance = listPalette.get(listPalette.size() - 1);
                    }
                    result.addPalette(instance);
                    i++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get the theme that has advanced the furthest
     */
    @Nullable
    private Theme getThemeMostAdvanced(Level level) {
        // Themes are ordered by TYPE and then _id. This order decides which theme wins a tie
        // below.
        Cursor cursor = AppController.getInstance().getContentResolver().query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme"),
                new String[]{
                        "T._id",
                        "T.TYPE",
                        "T.TEXT",
                        "T.COPYRIGHT",
                        "TP.PERCENT_FIND"},
                //WHERE
                "LEVEL_ID = ?",
                new String[]{String.valueOf(level.getId())},
                //ORDER BY
                "T.TYPE ASC, T._id ASC");

        List<Theme> listTheme = new ArrayList<>(cursor.getCount());
        Theme theme;
        while (cursor.moveToNext()) {
            final long themeId = cursor.getLong(cursor.getColumnIndex("_id"));
            final String themeText = cursor.getString(cursor.getColumnIndex("TEXT"));
            if (cursor.getInt(cursor.getColumnIndex("TYPE")) == 2) {
                theme = new ThemeText(themeId, themeText);

            } else {
                theme = new ThemePicture(themeId,
                        themeText,
                        cursor.getString(cursor.getColumnIndex("COPYRIGHT")));
            }

            // A complete theme keeps its stored percent, otherwise the found answers are summed
            if (cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")) == AppController.getInstance().getResources().getInteger(R.integer.max_percent)) {
                // A theme at the maximum percent takes the stored value as it is.
                theme.addPercent(cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT_FIND")));

            } else {
                // Otherwise the percent is the sum of PERCENT over found primary answers
                // (ANSWER_ID = 0, FIND = 1). Example: found answers worth 30 and 12 give 42.
                int percentCompute = 0;
                final Cursor cursorPrimary = AppController.getInstance().getContentResolver().query(
                        Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"),
                        new String[]{"A.PERCENT"},
                        //WHERE
                        "THEME_ID = ? AND A.ANSWER_ID = 0 AND FIND = 1",
                        new String[]{String.valueOf(theme.getId())},
                        //ORDER BY
                        "A.ANSWER_ID ASC, A._id ASC");
                while (cursorPrimary.moveToNext()) {
                    percentCompute += cursorPrimary.getInt(cursorPrimary.getColumnIndexOrThrow("PERCENT"));
                }
                cursorPrimary.close();
                //Add the value to the theme
                theme.addPercent(percentCompute);
            }

            listTheme.add(theme);
        }
        cursor.close();

        Theme result = null;
        for (Theme themeItem : listTheme) {
            // The strict comparison keeps the earliest theme in TYPE/_id order when percents tie.
            // An empty list returns null, which stops onHandleWork.
            if (result == null || themeItem.getPercentFind() > result.getPercentFind()) {
                result = themeItem;
            }
        }
        return result;
    }

    /**
     * Get the unfound primary answer of the theme with the highest percent
     */
    @Nullable
    private AnswerPrimary getBestAnswer(Theme theme) {
        // Only primary answers (ANSWER_ID = 0) of the theme are read, with their progress columns
        // for the found flag and joker state.
        Cursor cursor = AppController.getInstance().getContentResolver().query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"),
                new String[]{"A._id",
                        "A.ANSWER_STR",
                        "A.PERCENT",
                        "A.ANSWER_ID",
                        "A.CLUE",
                        "AP.FIND",
                        "AP.USED_JOKER",
                        "AP.JSON_JOKER",
                        "AP.USED_CLUE"},
                //WHERE
                "THEME_ID = ? AND A.ANSWER_ID = 0",
                new String[]{String.valueOf(theme.getId())},
                //ORDER BY
                "A.ANSWER_ID ASC, A._id ASC");
        List<AnswerPrimary> listAnswerPrimary = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            // This repeats the WHERE filter, so every row read here is a primary answer.
            if (cursor.getLong(cursor.getColumnIndexOrThrow("ANSWER_ID")) == 0) {
                final AnswerPrimary answerPrimary = new AnswerPrimary(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ANSWER_STR")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("PERCENT")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("FIND")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("USED_JOKER")) == 1,
                        cursor.getString(cursor.getColumnIndexOrThrow("JSON_JOKER")));
                // Found answers are displayed as found
                if (answerPrimary.isFind()) {
                    // The display flag mirrors the found flag for answers already found.
                    answerPrimary.setDisplayFind(true);
                }
                listAnswerPrimary.add(answerPrimary);
            }
        }
        cursor.close();

        AnswerPrimary result = null;
        //Get the highest percent of remaining answer to find
        for (AnswerPrimary answerItem : listAnswerPrimary) {
            // Only unfound answers compete. The strict comparison keeps the first in _id order on
            // ties. Example: unfound 25, 40, 40 returns the first 40. If all answers are found,
            // null is returned.
            if (!answerItem.isFind()) {
                if (result == null || answerItem.getPercent() > result.getPercent()) {
                    result = answerItem;
                }
            }
        }
        return result;

    }

    /**
     * Management of the push notification
     */
    private void createNotificationNext2Days(Intent paramIntent, Level level, Theme theme, AnswerPrimary answerPrimary) {
        // Type 0 is placed in the click intent so the opened screen can tell which reminder was
        // tapped.
        createNotification(paramIntent, level, theme, answerPrimary, 0);
        // Once done is true and clicked is false, canSendLocalNotification refuses further two-day
        // reminders. This lasts until setPushClicked(0) sets clicked and clearPushDone resets
        // done.
        AppPrefs.getEditorApp().putBoolean("push_next_2_days_done", true);
        //wait for the user to click on the push notification received
        AppPrefs.getEditorApp().putBoolean("push_next_2_days_clicked", false).commit();

        // Records the send for analytics with the joker push type.
        TagManager.loca().event("LocalPushSent")
                .attribute("PushType", "joker")
                .tag();
    }

    private void createMondayNotification(Intent paramIntent, Level level, Theme theme, AnswerPrimary answerPrimary) {
        // Type 1 is placed in the click intent so a tap is told apart from the two-day reminder.
        createNotification(paramIntent, level, theme, answerPrimary, 1);
        TagManager.loca().event("LocalPushSent")
                .attribute("PushType", "joker_monday")
                .tag();
    }

    /**
     * Create and display the notification
     *
     * @param extraTypeNotif, the type of push notification extra
     *                        - 0 is two days
     *                        - 1 is monday
     */

    private void createNotification(Intent paramIntent, Level level, Theme theme, AnswerPrimary answerPrimary, int extraTypeNotif) {
        String title;
        String bigText;
        // CLEAR_TOP and the extras let MainActivity open on the chosen level, theme and answer
        // when the notification is tapped.
        Intent intent = new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setAction(".Intent.FROM_NOTIFICATION")
                .putExtra("key_action", this.getPackageName() + ".Intent.FROM_NOTIFICATION")
                .putExtra("extra_notif_type", extraTypeNotif)
                .putExtra("local", true)
                .putExtra("notification_level", level)
                .putExtra("notification_theme", theme)
                .putExtra("notification_answer_primary", answerPrimary);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        // With request code 0 and FLAG_UPDATE_CURRENT, a new notification replaces the extras of
        // the earlier pending intent instead of creating a second one.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            Bitmap bitmapPicture = null;
            if (theme instanceof ThemeText) {
                // A non-zero string resource id in the incoming intent overrides the default
                // message. Text themes are formatted with the theme description and the player's
                // letters.
                bigText = this.getString(paramIntent.getIntExtra("extra_notification_message_text", 0) != 0 ? paramIntent.getIntExtra("extra_notification_message_text", 0) : R.string.notification_content_help_joker_text, theme.getDescription(), mJokerLettersManager.getAnswerPlayerLettersString());

            } else if (theme instanceof ThemePicture) {
                // Picture themes format only the player's letters. The same override rule applies
                // with the image message extra.
                bigText = this.getString(paramIntent.getIntExtra("extra_notification_message_image", 0) != 0 ? paramIntent.getIntExtra("extra_notification_message_image", 0) : R.string.notification_content_help_joker_picture, mJokerLettersManager.getAnswerPlayerLettersString());
                // The picture is looked up by drawable name. If nothing decodes, the bitmap stays
                // null and the big-text style is used below.
                bitmapPicture = BitmapFactory.decodeResource(getResources(),
                        getResources().getIdentifier(((ThemePicture) theme).getCacheDrawableString(), "drawable", this.getPackageName()));
            } else {
                bigText = "";
            }
            title = this.getString(R.string.app_name);


            // On Android 8 and later, the notification appears only if a channel with this id
            // exists.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "94PC_NOTIF");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle(title);
            builder.setContentText(bigText);
            // -1 is DEFAULT_ALL, which turns on the default sound, vibration and lights.
            builder.setDefaults(-1);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            // A notification without a picture shows the full message as big text. A picture
            // notification shows the message as its summary under the image.
            if (bitmapPicture == null) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText(bigText);
                builder.setStyle(bigTextStyle);
            } else {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(bitmapPicture);
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(bigText);
                builder.setStyle(bigPictureStyle);
            }
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 makes each new reminder replace the previous one instead of stacking.
            nm.notify(1, builder.build());

        } catch (Exception e) {
            // Any failure while building the notification is logged with the language, theme,
            // letters and message template, and no notification is posted.
            FirebaseCrashlytics.getInstance().log(e.getMessage() + "\n" + SettingsManager.getLocalizationSelected().getIso() + "\n" + theme.getDescription() + "\n" + mJokerLettersManager.getAnswerPlayerLettersString() + " " + this.getString(paramIntent.getIntExtra("extra_notification_message_text", 0) != 0 ? paramIntent.getIntExtra("extra_notification_message_text", 0) : R.string.notification_content_help_joker_text));
        }
    }

    /**
     * Reset the two-day push done flag
     */
    public static void clearPushDone() {
        // The flag is reset only when the key exists, so a key that was never written stays
        // absent. canSendLocalNotification treats an absent key as allowed.
        if (AppPrefs.getPrefsApp().contains("push_next_2_days_done")) {
            AppPrefs.getEditorApp().putBoolean("push_next_2_days_done", false).commit();
        }
    }

    /**
     * Mark the two-day push as clicked
     */
    public static void setPushClicked(int type) {
        // Only type 0 records a click, so tapping the Monday push changes no flags.
        if (type == 0) {
            AppPrefs.getEditorApp().putBoolean("push_next_2_days_clicked", true).commit();
        }
    }

    public static boolean canSendLocalNotification(Date paramDate) {
        Calendar lCalendar = new GregorianCalendar();
        lCalendar.setTime(paramDate);

        // DAY_OF_WEEK 2 is Monday, so Mondays pass only in odd weeks. The reminder must also never
        // have been sent, or have been clicked with done cleared afterwards, and push must be
        // enabled. Example: a Monday in an even week always returns false.
        return ((lCalendar.get(Calendar.DAY_OF_WEEK) != 2 || AlarmReceiverKt.isAnOddWeek(lCalendar))) && (!AppPrefs.getPrefsApp().contains("push_next_2_days_done") || (
                AppPrefs.getPrefsApp().getBoolean("push_next_2_days_clicked", false)
                        && !AppPrefs.getPrefsApp().getBoolean("push_next_2_days_done", false))) && isPushActivate();

    }

    public static boolean canSendMondayPush() {
        // The Monday push checks only the user's push switch, not the two-day flags.
        return isPushActivate();
    }


    public void checkFirebaseConfigForMondayPush(Intent paramIntent, Level level, Theme theme, AnswerPrimary answerPrimary) {
        // This is reached only after every lookup in onHandleWork succeeded, so an early return
        // there also skips scheduling the next Monday alarm.
        createMondayNotification(paramIntent, level, theme, answerPrimary);
        AlarmReceiver.setAlarmNextMondayPush();
    }

    public static boolean isPushActivate() {
        // Push stays enabled until the user turns it off, because the default is true.
        return AppPrefs.getPrefsApp().getBoolean("push_activate", true);
    }

    public static void setPushActivate(boolean paramBoolean) {
        // commit writes the value synchronously, so later checks in this process see it at once.
        AppPrefs.getEditorApp().putBoolean("push_activate", paramBoolean).commit();
    }
}
