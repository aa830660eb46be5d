/*
 * Builds one of several debug screens, chosen by the integer "type" extra. Type 1 runs a
 * data-integrity report on the game database on a background thread and prints it to a scrolling
 * text console. Type 2 adjusts the player's coin balance, type 3 picks a level number and a star
 * selection for GameDataWorker or deletes data, and type 4 edits the analytics logging host; any
 * other value shows the console with an error line. Save and reset show a progress dialog and
 * store a code in mWaitedCode, and a local "com.lanrevio.threadDone" broadcast whose "thread_id"
 * matches that code dismisses it. Console text collects in one StringBuilder, locked on itself,
 * because the check thread appends to it while the UI thread reads it.
 */
package com.lanrevio.ninetyfour.percent.debug;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrevio.ninetyfour.percent.BaseActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.ProfileManager;
import com.lanrevio.ninetyfour.percent.save.service.GameDataWorker;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.Typefaces;
import com.gardenor.analytics.logging.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugActivity extends BaseActivity {

    /**
     * Created only by the check-data and default modes; the console methods lock on
     * mDebugStringBuilder, so it must be assigned before any console text is added.
     */
    private TextView mDebugTextView;
    private StringBuilder mDebugStringBuilder;

    /**
     * Stays -1 when the launching intent has no "type" extra, which routes onCreate to the error
     * console.
     */
    private int mTypeDebug = -1;

    /**
     * Star selections for the level screen; all start unselected and each flips on a tap of its
     * star image.
     */
    private boolean mFirstStar;
    private boolean mSecondStar;
    private boolean mThirdStar;
    /**
     * True exactly when no star is selected, kept in step by updateRandomStarsCheckbox; save then
     * sends null instead of a bitmask.
     */
    private boolean mRandomStars;

    private TextView mLevelTextView;
    /**
     * Starts at the int default 0 until a button changes it, so the first inc gives 1.
     */
    private int mLevel;

    /**
     * Code of the worker job the dialog is waiting for: 13 after save, 12 after reset, and -1 once
     * the dialog has been dismissed.
     */
    private int mWaitedCode;
    private ProgressDialog mWaitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered until onDestroy, so a completion broadcast sent while the
        // activity is stopped still dismisses the dialog.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mDeleteFinishedReceiver, new IntentFilter("com.lanrevio.threadDone"));

        // containsKey is checked first so a missing extra leaves mTypeDebug at -1 rather than
        // relying on getIntExtra's default.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
            mTypeDebug = getIntent().getIntExtra("type", -1);
        }

        switch (mTypeDebug) {
            case 1:
                initUICheckData();
                break;
            case 2:
                initUIManageCoins();
                break;
            case 3:
                initUIManageLevels();
                break;
            case 4:
                initForAnalyticsLogServer();
                break;
            default:
                setContentView(R.layout.debug_activity);
                mDebugTextView = (TextView) findViewById(R.id.debug_text);
                mDebugTextView.setMovementMethod(new ScrollingMovementMethod());

                mDebugStringBuilder = new StringBuilder();

                addConsoleText(String.format("/!\\ ERROR /!\\ type debug: %d", mTypeDebug));
                break;
        }
    }

    /**
     * The checkbox is disabled by the level screen, so it only mirrors state: it is checked when
     * none of the three stars is selected and unchecked otherwise.
     */
    private void updateRandomStarsCheckbox(CheckBox randomStars) {
        if (!mFirstStar && !mSecondStar && !mThirdStar) {
            mRandomStars = true;
            randomStars.setChecked(true);
        } else {
            mRandomStars = false;
            randomStars.setChecked(false);
        }
    }

    /**
     * Sets up the level screen: three star toggles that are greyed when off, level counter
     * buttons, a save that sends level and stars to GameDataWorker, and a reset that deletes data.
     */
    private void initUIManageLevels() {
        setContentView(R.layout.debug_manage_levels);

        final ImageView firstStarImageView = (ImageView) findViewById(R.id.first_star);
        final ImageView secondStarImageView = (ImageView) findViewById(R.id.second_star);
        final ImageView thirdStarImageView = (ImageView) findViewById(R.id.third_star);

        final CheckBox randomStars = (CheckBox) findViewById(R.id.random_level);
        mRandomStars = true;
        randomStars.setChecked(true);
        randomStars.setEnabled(false);
        randomStars.setTypeface(Typefaces.get(this, "font/Bryant Regular.otf"));

        // mutate() gives each image its own drawable state, so greying one star with the black_25
        // multiply filter does not tint other views that share the same drawable resource.
        firstStarImageView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.black_25), PorterDuff.Mode.MULTIPLY);
        secondStarImageView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.black_25), PorterDuff.Mode.MULTIPLY);
        thirdStarImageView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.black_25), PorterDuff.Mode.MULTIPLY);

        firstStarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting clears the grey filter and deselecting reapplies it; invalidate forces
                // the star to redraw with the new filter.
                if (!mFirstStar) {
                    mFirstStar = true;
                    firstStarImageView.getDrawable().mutate().clearColorFilter();
                    firstStarImageView.invalidate();
                } else {
                    mFirstStar = false;
                    firstStarImageView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.black_25), PorterDuff.Mode.MULTIPLY);
                    firstStarImageView.invalidate();
                }
                updateRandomStarsCheckbox(randomStars);
            }
        });

        secondStarImageView.setOnClickListener(v -> {
            if (!mSecondStar) {
                mSecondStar = true;
                secondStarImageView.getDrawable().mutate().clearColorFilter();
                secondStarImageView.invalidate();
            } else {
                mSecondStar = false;
                secondStarImageView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.black_25), PorterDuff.Mode.MULTIPLY);
                secondStarImageView.invalidate();
            }
            updateRandomStarsCheckbox(randomStars);
        });

        thirdStarImageView.setOnClickListener(v -> {
            if (!mThirdStar) {
                mThirdStar = true;
                thirdStarImageView.getDrawable().mutate().clearColorFilter();
                thirdStarImageView.invalidate();
            } else {
                mThirdStar = false;
                thirdStarImageView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.black_25), PorterDuff.Mode.MULTIPLY);
                thirdStarImageView.invalidate();
            }
            updateRandomStarsCheckbox(randomStars);
        });

        mLevelTextView = (TextView) findViewById(R.id.levels);

        // Stops at 1 once the level is 1 or more; from the initial 0 the button leaves it at 0.
        findViewById(R.id.dec).setOnClickListener(v -> {
            if (mLevel > 1) {
                mLevel--;
            }
            mLevelTextView.setText(String.valueOf(mLevel));
        });

        findViewById(R.id.inc).setOnClickListener(v -> {
            mLevel++;
            mLevelTextView.setText(String.valueOf(mLevel));
        });

        // Clamps at 1: 7 becomes 2, while 6 and 3 both become 1 because 6 - 5 = 1 is not greater
        // than 1.
        findViewById(R.id.dec5).setOnClickListener(v -> {
            if (mLevel - 5 > 1) {
                mLevel -= 5;
            } else {
                mLevel = 1;
            }
            mLevelTextView.setText(String.valueOf(mLevel));
        });

        findViewById(R.id.inc5).setOnClickListener(v -> {
            mLevel += 5;
            mLevelTextView.setText(String.valueOf(mLevel));
        });

        findViewById(R.id.save).setOnClickListener(v -> {
            // The dialog is indeterminate and not cancelable, so only mDeleteFinishedReceiver
            // receiving thread_id 13 closes it.
            mWaitingDialog = ProgressDialog.show(this, "", "Please wait", true, false);
            mWaitedCode = 13;
            // null means random stars, otherwise a bitmask of the selected stars
            Integer stars = null;
            // Bits 1, 2 and 4 stand for the first, second and third star; for example, first and
            // third selected gives 1 | 4 = 5.
            if (!mRandomStars) {
                stars = 0;
                if (mFirstStar) {
                    stars |= 1;
                }
                if (mSecondStar) {
                    stars |= 2;
                }
                if (mThirdStar) {
                    stars |= 4;
                }
            }
            GameDataWorker.manageLevels(this, mLevel, stars);
        });

        // Shows the level as 1 straight away, then waits on the dialog for the broadcast with
        // thread_id 12 from GameDataWorker.deleteData.
        findViewById(R.id.reset).setOnClickListener(v -> {
            mLevel = 1;
            mLevelTextView.setText(String.valueOf(mLevel));
            mWaitingDialog = ProgressDialog.show(this, "", "Please wait", true, false);
            mWaitedCode = 12;
            GameDataWorker.deleteData(this);
        });
    }

    /**
     * Each button changes the balance through PlayerManager and then reads it back with getCoins
     * to refresh the label, so the label always shows the stored value rather than a local count.
     */
    private void initUIManageCoins() {
        setContentView(R.layout.debug_manage_coins);

        TextView coinsCountTextView = (TextView) findViewById(R.id.coins_count);
        coinsCountTextView.setText(String.valueOf(PlayerManager.getCoins()));

        findViewById(R.id.decrease_10_coins).setOnClickListener(v -> {
            PlayerManager.debitCoins(10);
            coinsCountTextView.setText(String.valueOf(PlayerManager.getCoins()));
        });

        findViewById(R.id.increase_10_coins).setOnClickListener(v -> {
            PlayerManager.creditCoins(10);
            coinsCountTextView.setText(String.valueOf(PlayerManager.getCoins()));
        });

        findViewById(R.id.decrease_all_coins).setOnClickListener(v -> {
            // Debits exactly the current balance, whatever it is at the moment of the tap.
            PlayerManager.debitCoins(PlayerManager.getCoins());
            coinsCountTextView.setText(String.valueOf(PlayerManager.getCoins()));
        });

        findViewById(R.id.increase_1000_coins).setOnClickListener(v -> {
            PlayerManager.creditCoins(1000);
            coinsCountTextView.setText(String.valueOf(PlayerManager.getCoins()));
        });

        findViewById(R.id.reset_to_initCoinsCount).setOnClickListener(v -> {
            // Moves the balance to the profile's initial count by the difference: with 150 coins
            // and an initial count of 100 it debits 50; with 30 coins it credits 70; with equal
            // values it changes nothing.
            if (PlayerManager.getCoins() > ProfileManager.getInitCoinsCount()) {
                PlayerManager.debitCoins(PlayerManager.getCoins() - ProfileManager.getInitCoinsCount());
            } else if (PlayerManager.getCoins() < ProfileManager.getInitCoinsCount()) {
                PlayerManager.creditCoins(ProfileManager.getInitCoinsCount() - PlayerManager.getCoins());
            }
            coinsCountTextView.setText(String.valueOf(PlayerManager.getCoins()));
        });
    }

    /**
     * The string builder is created before the first addConsoleText, which locks on it, and
     * checkData then appends its report below the header and two blank lines.
     */
    private void initUICheckData() {
        setContentView(R.layout.debug_activity);
        mDebugTextView = (TextView) findViewById(R.id.debug_text);
        mDebugTextView.setMovementMethod(new ScrollingMovementMethod());

        mDebugStringBuilder = new StringBuilder();

        addConsoleText(String.format("Debug type >> %d", mTypeDebug));
        addConsoleNewLine(2);

        checkData();
    }

    /**
     * Runs five checks in order on a new thread, each printing a "***" heading, any problems
     * found, or "No error", followed by a blank line. Every query sends raw SQL as the path after
     * "/debug/" on the contract's base content URI.
     */
    private void checkData() {
        Thread checkThread = new Thread(() -> {
            addConsoleText("*** List Localization(s) with no Theme ***", 1, false);
            EntityLocalizationDB entity = EntityLocalizationDB.THEME;
            // Selects localizations whose _id never appears as LOCALIZATION_ID in the theme
            // localization table, that is, languages with no theme at all.
            String query = "SELECT * FROM LOCALIZATION LO " +
                    "WHERE LO._id NOT IN " +
                    "(SELECT " + entity.getAlias() + ".LOCALIZATION_ID " +
                    "FROM " + entity.getLocalizationTableName() + " " + entity.getAlias() + ") " +
                    "ORDER BY POSITION ASC";

            Cursor localizationWithoutTheme = getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/debug/" + query), null, null, null, null);
            if (localizationWithoutTheme.getCount() == 0) {
                addConsoleText("  >> No error", 1, false);
            } else {
                while (localizationWithoutTheme.moveToNext()) {
                    addConsoleText(String.format("%s (%s) - %d",
                            localizationWithoutTheme.getString(localizationWithoutTheme.getColumnIndexOrThrow("LANGUAGE")),
                            localizationWithoutTheme.getString(localizationWithoutTheme.getColumnIndexOrThrow("REGION")),
                            localizationWithoutTheme.getLong(localizationWithoutTheme.getColumnIndexOrThrow("_id"))
                    ), 1, false);
                }
            }
            localizationWithoutTheme.close();
            addConsoleNewLine(1);

            addConsoleText(String.format("*** List Level(s) with no %d Themes ***", 3), 1, false);
            entity = EntityLocalizationDB.THEME;
            // Left outer joins keep every level in the result even when it has no theme or no
            // theme localization; such rows come back with empty theme, localization, language and
            // region columns.
            query = "SELECT L.NUM_LEVEL" +
                    ", L._id AS idLevel " +
                    ", T._id AS idTheme" +
                    ", " + entity.getAlias() + ".LOCALIZATION_ID" +
                    ", LO.LANGUAGE" +
                    ", LO.REGION" +
                    " FROM LEVEL L " +
                    "LEFT OUTER JOIN THEME T " +
                    "ON L._id = T.LEVEL_ID " +
                    "LEFT OUTER JOIN " + entity.getLocalizationTableName() + " " + entity.getAlias() + " " +
                    "ON T._id = " + entity.getAlias() + "." + entity.getEntityIdColumn() + " " +
                    "LEFT OUTER JOIN LOCALIZATION LO " +
                    "ON LO._id = " + entity.getAlias() + ".LOCALIZATION_ID " +
                    "ORDER BY L.NUM_LEVEL, " + entity.getAlias() + ".LOCALIZATION_ID";

            AppLog.d("sql: " + query);

            Cursor levelsWithoutTheme = getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/debug/" + query), null, null, null, null);
            boolean foundError = false;
            int level = 0;
            // All previous-row values start at 0, which the loop uses as its "no row seen yet"
            // marker.
            long idLevel = 0l;
            long idTheme = 0l;
            long idLocalization = 0l;
            String language = "";
            String region = "";
            int themeCount = 0;
            // Rows are grouped by level and localization; count the themes of each group
            while (levelsWithoutTheme.moveToNext()) {
                int levelNum = levelsWithoutTheme.getInt(levelsWithoutTheme.getColumnIndexOrThrow("NUM_LEVEL"));
                long idTemp = levelsWithoutTheme.getLong(levelsWithoutTheme.getColumnIndexOrThrow("idLevel"));
                long idThemeTemp = levelsWithoutTheme.getLong(levelsWithoutTheme.getColumnIndexOrThrow("idTheme"));
                long idLocalizationTemp = levelsWithoutTheme.getLong(levelsWithoutTheme.getColumnIndexOrThrow("LOCALIZATION_ID"));
                String languageTemp = levelsWithoutTheme.getString(levelsWithoutTheme.getColumnIndexOrThrow("LANGUAGE"));
                String regionTemp = levelsWithoutTheme.getString(levelsWithoutTheme.getColumnIndexOrThrow("REGION"));
                // The first row, or a further row of the same level and localization with a new
                // theme id, adds one to the count. A row repeating the previous theme id in the
                // same group matches neither branch, so it is not counted twice.
                if (((idLevel == idTemp && idLocalization == idLocalizationTemp && idTheme != idThemeTemp) || (idLevel == 0l && idLocalization == 0l && idTheme == 0l))) {
                    themeCount++;
                } else if (idLevel != idTemp || (idLevel == idTemp && idLocalization != idLocalizationTemp)) {
                    if (themeCount != 3) {
                        foundError = true;
                        if (idLocalization != 0l) {
                            addConsoleText(String.format("Level %d (%d) - %s/%s (%d) --> %d theme(s)", level, idLevel, language, region, idLocalization, themeCount), 1, false);
                        } else {
                            addConsoleText(String.format("Level %d (%d) - No Theme", level, idLevel), 1, false);
                        }
                    }
                    themeCount = 1;
                }
                idTheme = idThemeTemp;
                idLevel = idTemp;
                level = levelNum;
                idLocalization = idLocalizationTemp;
                language = languageTemp;
                region = regionTemp;
            }
            // The last group is never closed inside the loop, so it is checked here; themeCount >
            // 0 skips the case where the query returned no rows.
            if (themeCount > 0 && themeCount != 3) {
                foundError = true;
                if (idLocalization != 0l) {
                    addConsoleText(String.format("Level %d (%d) - %s/%s (%d) --> %d theme(s)", level, idLevel, language, region, idLocalization, themeCount), 1, false);
                } else {
                    addConsoleText(String.format("Level %d (%d) - No Theme", level, idLevel), 1, false);
                }
            }
            levelsWithoutTheme.close();
            if (!foundError) {
                addConsoleText("   >> No error", 1, false);
            }
            addConsoleNewLine(1);

            addConsoleText("*** List Theme(s) with no Answer or no Primary Answer or no 94% Answer ***", 1, false);
            // For each theme, loads its answers and reports three kinds of problem: no answers, no
            // primary answer (ANSWER_ID 0 with a non-zero PERCENT), and percentages that do not
            // add up to 94.
            Cursor cursor = getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/debug/SELECT * FROM THEME ORDER BY _id"), null, null, null, null);
            foundError = false;
            while (cursor.moveToNext()) {
                query = "SELECT * FROM ANSWER WHERE THEME_ID = " + cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                Cursor answerCursor = getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/debug/" + query), null, null, null, null);
                if (answerCursor.getCount() == 0) {
                    foundError = true;
                    addConsoleText(String.format("No Answer for Theme (%d)", cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), 1, false);
                } else {
                    boolean hasPrimary = false;
                    int sum = 0;
                    while (answerCursor.moveToNext()) {
                        int percent = answerCursor.getInt(answerCursor.getColumnIndexOrThrow("PERCENT"));
                        sum += percent;
                        if (answerCursor.getInt(answerCursor.getColumnIndexOrThrow("ANSWER_ID")) == 0 && percent != 0) {
                            hasPrimary = true;
                        }
                    }
                    if (!hasPrimary) {
                        addConsoleText(String.format("No Primary Answer for Theme (%d)", cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), 1, false);
                        foundError = true;
                    }
                    // The PERCENT values of all a theme's answers must total exactly 94; for
                    // example, 50 + 30 + 14 passes, while 50 + 30 + 10 prints the "No 94% Answer"
                    // line.
                    if (sum != 94) {
                        addConsoleText(String.format("No %d%% Answer for Theme (%d)", 94, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), 1, false);
                        foundError = true;
                    }
                }
                answerCursor.close();
            }
            cursor.close();
            if (!foundError) {
                addConsoleText("   >> No error", 1, false);
            }
            addConsoleNewLine(1);

            addConsoleText("*** List Synonymous Answer(s) with no Primary Answer ***", 1, false);
            // Sorts every answer into primaries (ANSWER_ID 0) or synonyms (ANSWER_ID holding a
            // primary's _id), keeping each synonym's theme only for the report.
            cursor = getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/debug/SELECT * FROM ANSWER ORDER BY _id"), null, null, null, null);
            List<Long> answersPrimary = new ArrayList<>();

            Map<Long, Long> answersSynonymous = new HashMap<>();
            Map<Long, Long> themeAnswer = new HashMap<>();

            long id;
            long answerId;
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                answerId = cursor.getLong(cursor.getColumnIndexOrThrow("ANSWER_ID"));
                if (answerId == 0) {
                    answersPrimary.add(id);
                } else {
                    answersSynonymous.put(id, answerId);
                    themeAnswer.put(id, cursor.getLong(cursor.getColumnIndexOrThrow("THEME_ID")));
                }
            }
            cursor.close();

            foundError = false;
            // A synonym is reported when its ANSWER_ID is not the _id of any primary answer; the
            // list lookup is linear, so the check grows with the product of the two counts.
            for (Long current : answersSynonymous.keySet()) {
                Long primary = answersSynonymous.get(current);

                if (!answersPrimary.contains(primary)) {
                    foundError = true;
                    addConsoleText(String.format("Synonymous Answer (%d) link invalid Primary Answer (%d) (Theme: %d)", current, primary, themeAnswer.get(current)), 1, false);
                }
            }
            if (!foundError) {
                addConsoleText("   >> No error", 1, false);
            }
            addConsoleNewLine(1);

            addConsoleText("*** List bad Answer(s) for joker ***", 1, false);
            // Checks only primary answers against the joker display limits: at most 40 characters
            // in total, no word over 20 characters, and a text that fits two lines of 20.
            cursor = getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/debug/SELECT * FROM ANSWER WHERE ANSWER_ID = 0 ORDER BY THEME_ID"), null, null, null, null);
            foundError = false;
            while (cursor.moveToNext()) {
                String answer = cursor.getString(cursor.getColumnIndexOrThrow("ANSWER_STR"));
                long theme = cursor.getLong(cursor.getColumnIndexOrThrow("THEME_ID"));
                // Tracks whether this answer has already been reported, so one answer gives at
                // most one message from these checks.
                boolean foundSameError = false;
                if (answer.length() > 40) {
                    addConsoleText(String.format("Answer \"%s\" is longer than %d characters with space (Theme: %d)", answer, 40, theme), 1, false);
                    foundError = true;
                    foundSameError = true;
                }
                if (!foundSameError) {
                    // Splits on single spaces, so each run of characters between two spaces counts
                    // as one word for the 20-character limit.
                    String[] words = answer.split(" ");
                    for (String word : words) {
                        if (word.length() > 20) {
                            addConsoleText(String.format("Answer \"%s\" have word longer than %d characters (Theme: %d)", answer, 20, theme), 1, false);
                            foundError = true;
                            foundSameError = true;
                            break;
                        }
                    }
                }
                // The answer must wrap on two lines of 20 characters, breaking only between words
                if (!foundSameError && answer.length() > 20 && answer.charAt(20) != ' ') {
                    String[] wordsByLine = answer.split(" ");
                    // Adds each word's length plus one space until the total passes 20;
                    // indexEndLine then points at the first word that no longer fits on line one.
                    // For example, "abcdefghij klmnopqrst uvw" reaches 11, then 22, so
                    // indexEndLine is 1.
                    int currentPosition = 0;
                    int indexEndLine = 0;
                    for (String currentWord : wordsByLine) {
                        currentPosition = currentPosition + currentWord.length() + 1;
                        if (currentPosition > 20) {
                            break;
                        }
                        indexEndLine++;
                    }
                    // Steps back over that word and its space to get the start of line two: 22 -
                    // 10 - 1 = 11, giving "klmnopqrst uvw", whose 14 trimmed characters fit within
                    // 20.
                    int currentIndex = currentPosition - wordsByLine[indexEndLine].length() - 1;
                    String endLine = answer.substring(currentIndex);
                    endLine = endLine.trim();
                    if (endLine.length() > 20) {
                        addConsoleText(String.format("Answer \"%s\" is too long to fill two lines of %d characters without space (Theme: %d)", answer, 20, theme), 1, false);
                        foundError = true;
                    }
                }
            }
            cursor.close();
            if (!foundError) {
                addConsoleText("   >> No error", 1, false);
            }
        });
        checkThread.start();
    }

    /**
     * Appends the text with no line breaks after it and refreshes the console.
     */
    private void addConsoleText(String text) {
        addConsoleText(text, 0, false);
    }

    /**
     * Uses the platform line separator, locking on the same builder as the text appends so breaks
     * and text from different threads do not interleave mid-append.
     */
    private void addConsoleNewLine(int numberLine) {
        synchronized (mDebugStringBuilder) {
            for (int i = 0; i < numberLine; i++) {
                mDebugStringBuilder.append(System.getProperty("line.separator"));
            }
        }
    }

    /**
     * numberCodeReturnMiddle is how many line breaks to add: before the text when isFirst is true,
     * after it otherwise. Each call posts a UI-thread task that copies the whole builder into the
     * text view, so the console fills in while checkData is still running.
     */
    private void addConsoleText(final Object text, final int numberCodeReturnMiddle, boolean isFirst) {
        if (isFirst) {
            addConsoleNewLine(numberCodeReturnMiddle);
        }
        synchronized (mDebugStringBuilder) {
            mDebugStringBuilder.append(text);
        }
        if (!isFirst) {
            addConsoleNewLine(numberCodeReturnMiddle);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text view exists only in console modes; without it the text is still logged.
                if (mDebugTextView != null) {
                    synchronized (mDebugStringBuilder) {
                        mDebugTextView.setText(mDebugStringBuilder.toString());
                    }
                }

                // Percent signs are doubled before logging, so "No 94% Answer" is passed to
                // AppLog.d as "No 94%% Answer".
                AppLog.d(text.toString().replace("%", "%%"));
            }
        });
    }

    /**
     * Shows the analytics host currently set in Logging; save applies the typed value at once and
     * also stores it under "analytics_server" in the app preferences.
     */
    private void initForAnalyticsLogServer() {
        setContentView(R.layout.debug_select_tag_log);

        final EditText analyticsServer = (EditText) findViewById(R.id.log_server);
        analyticsServer.setText(Logging.getHost());
        findViewById(R.id.save_button).setOnClickListener(view -> {
            String serverStr = analyticsServer.getText().toString();
            Logging.setHost(serverStr);
            // apply() writes the preference asynchronously, so the button does not wait for the
            // disk write.
            AppPrefs.getEditorApp().putString("analytics_server", serverStr).apply();
        });
    }

    /**
     * Dismisses the waiting dialog only when the broadcast's thread_id equals the code of the job
     * last started from this screen; other codes are ignored.
     */
    private BroadcastReceiver mDeleteFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("thread_id", -1);
            if (code == mWaitedCode) {
                // Setting mWaitedCode to -1 means a second broadcast with the same code finds
                // nothing to dismiss; the isShowing check covers a dialog that is already gone.
                if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                    mWaitedCode = -1;
                    mWaitingDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not keep a reference to a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mDeleteFinishedReceiver);
    }

}
