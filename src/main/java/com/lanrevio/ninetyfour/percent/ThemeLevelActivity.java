/*
 * Shows a bonus level made of three themes. onCreate reads a ThemeLevel parcelable from the
 * launching intent, finishing at once if it is missing, then builds the layout and starts a
 * FetchThemeForThemeLevelThread. The thread's reply arrives in mHandler, which replaces the
 * level's themes, records stars, may launch a game straight from notification extras, and fills
 * the three level views. The theme views are also filled once after the first layout pass, and
 * again after each game returns, because onActivityResult starts a new fetch. While the activity
 * is started, a local broadcast naming deleted theme ids opens a dialog whose positive button
 * closes the screen.
 */
package com.lanrevio.ninetyfour.percent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.customview.LevelView;
import com.lanrevio.ninetyfour.percent.customview.NativeAdThemeLevelView;
import com.lanrevio.ninetyfour.percent.dialog.GeneralDialog;
import com.lanrevio.ninetyfour.percent.game.GameActivity;
import com.lanrevio.ninetyfour.percent.manager.AchievementManager;
import com.lanrevio.ninetyfour.percent.manager.GameManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel;
import com.lanrevio.ninetyfour.percent.thread.FetchThemeForThemeLevelThread;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.gardenor.analytics.TagManager;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function2;

public class ThemeLevelActivity extends GoogleGameServiceActivity implements ViewTreeObserver.OnGlobalLayoutListener, GeneralDialog.ButtonGeneralDialogOnClick {
    private static final String TAG = "ThemeLevelActivity";

    /**
     * Extra key for the number of the last unlocked level, written by openMe.
     */
    private static final String NUM_LAST_LEVEL_UNLOCK = "num_last_level_unlock";

    /**
     * Level shown by this screen; its theme list is overwritten by every fetch result, and a null
     * value makes onCreate finish before any view exists.
     */
    private ThemeLevel mThemeLevel;

    private LevelView mLevelView1;
    private LevelView mLevelView2;
    private LevelView mLevelView3;
    private NativeAdThemeLevelView mNativeAdThemeLevelView;

    /**
     * True only when the launch intent carried both notification keys; the handler clears it on
     * the first fetch result, so the automatic game launch happens at most once per activity
     * instance.
     */
    private boolean mFromNotification = false;

    /**
     * Set to true when showing the rate dialog throws, so onResumeFragments tries
     * displayIncentiveRateDialog again; each attempt clears it first.
     */
    private boolean mDisplayIncentiveRate;
    /**
     * Gates the pause and resume of the analytics duration measure in onPause and onResume.
     */
    private boolean isOpeningGameActivity = false;
    private ConstraintLayout mRootView;

    /**
     * Current fetch worker; a new one is created on each fetch, and onPause, onResume and
     * onDestroy are forwarded to it.
     */
    private FetchThemeForThemeLevelThread mFetchThemeForThemeLevelThread;

    /**
     * setupThemesUI runs after the first layout and after every fetch, so this keeps the
     * level-start event to one per activity instance.
     */
    private boolean alreadyLogged = false;

    private BroadcastReceiver mThemeDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long[] deletedThemeIds = intent.getLongArrayExtra("deletedThemeIds");
            if(mThemeLevel == null || mThemeLevel.getThemes() == null) {
                return;
            }

            for(Theme theme : mThemeLevel.getThemes()){
                // A single matching id is enough; the loop breaks after showing the dialog, so one
                // broadcast never stacks several dialogs.
                if(ArraysKt.contains(deletedThemeIds, theme.getId())){

                    // The tag given to show() is what positiveOnClick matches to finish the
                    // activity.
                    GeneralDialog dialog = GeneralDialog.newInstance(ThemeLevelActivity.this,
                                    mThemeLevel.getPalette().getBackgroundColor(),
                                    getString(R.string.bonus_level_deleted_dialog_message),
                                    false);
                    dialog.show(getSupportFragmentManager(), "deleted_bonus_level_dialog");
                    break;
                }
            }

        }
    };

    /**
     * Launch the {@link ThemeLevelActivity}
     *
     *
     * @param from_activity
     */
    public static void openMe(Activity from_activity,
                              ThemeLevel theme_level,
                              Level lastUnlockedLevel,
                              Theme notification_theme_primary,
                              AnswerPrimary notification_answer_primary,
                              boolean displayRateIncentive) {

        // The answer extra is written here unconditionally and written again below under a
        // condition.
        Intent intent = new Intent(from_activity, ThemeLevelActivity.class)
                .putExtra("EXTRA_KEY_THEME_LEVEL", theme_level)
                .putExtra(NUM_LAST_LEVEL_UNLOCK, lastUnlockedLevel.getNumLevel())
                .putExtra("notification_answer_primary", notification_answer_primary);

        // With displayRateIncentive true, the key is written even when the value is null; onCreate
        // checks only that the keys are present, so this alone can set mFromNotification, and the
        // handler then skips the null theme.
        if (notification_theme_primary != null || displayRateIncentive) {
            intent.putExtra("notification_theme", notification_theme_primary);
        }
        if (notification_answer_primary != null || displayRateIncentive) {
            intent.putExtra("notification_answer_primary", notification_answer_primary);
        }

        // The caller receives this screen's result under request code 9; onActivityResult may set
        // display_interstitial_from_level in it.
        from_activity.startActivityForResult(intent, 9);
    }

    /* ================================================================================ *
     * ANDROID FRAMEWORK
     * ================================================================================ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RETRIEVE INTENTS
        Bundle extras = getIntent().getExtras();

        /*
         * -----------------------------------------
         * GET ALL DATA FROM DATA FROM EXTRA BUNDLE
         * -----------------------------------------
         */

        if (extras != null) {
            // -----------
            // THEME LEVEL
            // -----------
            mThemeLevel = extras.getParcelable("EXTRA_KEY_THEME_LEVEL");

            // -----------
            // INTENTS
            // -----------
            if (extras.containsKey("notification_theme") && extras.containsKey("notification_answer_primary")
                    && null != mThemeLevel) {
                // Both keys must be present and a level must have been read; a single key is not
                // enough.
                mFromNotification = true;
            }
        }

        // Returning before setContentView means setupUI and the fetch never run without a level.
        if(mThemeLevel == null){
            Log.w(TAG, "Level not set");
            finish();
            return;
        } else {
            TagManager.log("Theme level : " + mThemeLevel.getTitle());
        }

        // Order matters: setupUI finds the views and registers the layout listener, and only then
        // does the fetch start, whose reply touches those views.
        setContentView(R.layout.activity_theme_level);

        setupUI();

        fetchThemeForCurrentLevel();
    }

    private void setupUI() {
        mRootView = findViewById(R.id.rootview);

        // Fixed color, not taken from the level palette.
        int backgroundColor = Color.parseColor("#1A2960");
        mRootView.setBackgroundColor(backgroundColor);

        // COLOR STATUS BAR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar color is derived from the same background color through ColorUtils with a
            // factor of 0.2F, on API levels that allow setting it.
            getWindow().setStatusBarColor(ColorUtils.setColorBrightness(backgroundColor, 0.2F));
        }

        TextView title = findViewById(R.id.hte_title_text_view);
        title.setText(mThemeLevel.getTitle());

        mLevelView1 = findViewById(R.id.level_item_1);
        mLevelView2 = findViewById(R.id.level_item_2);
        mLevelView3 = findViewById(R.id.level_item_3);

        mNativeAdThemeLevelView = findViewById(R.id.native_ad_view);

        // Theme views are filled only once the hierarchy has been laid out; onGlobalLayout removes
        // this listener after its first call.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void setupThemesUI() {

        // Anything other than exactly three themes skips everything below, including reward texts,
        // the ad load and the level-start event.
        if (mThemeLevel.getThemes().size() != 3) {
            return;
        }

        TextView reward1TextView = findViewById(R.id.coins_info_100_percent_find);
        reward1TextView.setText(getString(R.string.tl_coins_info, mThemeLevel.getThemes().get(0).getReward()));

        TextView reward2TextView = findViewById(R.id.coins_info_60_percent_find);
        reward2TextView.setText(getString(R.string.tl_coins_info, mThemeLevel.getThemes().get(1).getReward()));

        TextView reward3TextView = findViewById(R.id.coins_info_25_percent_find);
        reward3TextView.setText(getString(R.string.tl_coins_info, mThemeLevel.getThemes().get(2).getReward()));

        // Positions 0 to 2 passed here come back through mOnThemeClick as the step index.
        mLevelView1.setup(mThemeLevel.getThemes().get(0), 0, mOnThemeClick);
        mLevelView2.setup(mThemeLevel.getThemes().get(1), 1, mOnThemeClick);
        // The third view uses the setup overload with an extra false argument.
        mLevelView3.setup(mThemeLevel.getThemes().get(2),  2, mOnThemeClick, false);

        // The native ad is tinted with the third theme's small cell color.
        mNativeAdThemeLevelView.load(mThemeLevel.getThemes().get(2).getPalette().getSmallCellColor());
        if(mThemeLevel != null){
            if(!alreadyLogged){
                // Sends the three themes' percentFind values as the level-start event.
                FirebaseAnalyticsManager.INSTANCE.logLovelStart(
                        "bonus",
                        null,
                        mThemeLevel.getTitle(),
                        mThemeLevel.getThemes().get(0).getPercentFind(),
                        mThemeLevel.getThemes().get(1).getPercentFind(),
                        mThemeLevel.getThemes().get(2).getPercentFind());
                alreadyLogged = true;
            }
        }

    }

    /**
     * Used for the notification launch, so the game opens with the answer carried in the intent.
     */
    private void startGameActivity(Theme theme, AnswerPrimary answerPrimary) {
        GameActivity.openMeForResult(this, theme, mThemeLevel, answerPrimary);
    }

    /**
     * Used by the theme click callback, which sends no answer.
     */
    private void startGameActivity(Theme theme) {
        GameActivity.openMeForResult(this, theme, mThemeLevel);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so deletions broadcast while the screen is
        // stopped are never seen here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeDeletedReceiver, new IntentFilter("com.lanrevio.DELETED_THEMES"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeDeletedReceiver);
    }

    private void displayIncentiveRateDialog() {
        mDisplayIncentiveRate = false;
        try {
            // All four conditions must hold: the preference not yet set, extras present, the key
            // present and its value true.
            boolean displayIncentiveRateDialog = !AppPrefs.getPrefsApp().getBoolean("incentive_rate_displayed", false)
                    && getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("display_rate_incentive")
                    && getIntent().getExtras().getBoolean("display_rate_incentive");

            if (displayIncentiveRateDialog) {
                // The preference is committed before the dialog is shown, which marks the dialog
                // as shown across launches.
                AppPrefs.getEditorApp().putBoolean("incentive_rate_displayed", true).commit();

                GeneralDialog generalDialog = GeneralDialog.newInstance(this, mThemeLevel.getCellBackgroundColor(), mThemeLevel.getCellBackgroundColor(),
                        String.format(getString(R.string.rate_incentive_popup_explanation)), getResources().getInteger(R.integer.coins_rate_reward), true, true, 0);
                // The user has to answer the dialog; it cannot simply be dismissed.
                generalDialog.setCanExitPopup(false);
                generalDialog.show(getSupportFragmentManager(), "incentive_rate_dialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Retry at "onResumeFragments"
            this.mDisplayIncentiveRate = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the level end with the integer mean of the first three percentFind values; for
        // 100, 60 and 25 that is 185 / 3 = 61.
        if(mThemeLevel != null && mThemeLevel.getThemes().size() >= 3){
            int level = (mThemeLevel.getThemes().get(0).getPercentFind() +
                    mThemeLevel.getThemes().get(1).getPercentFind() +
                    mThemeLevel.getThemes().get(2).getPercentFind()) / 3;
            FirebaseAnalyticsManager.INSTANCE.logLevelEnd(
                    level,
                    mThemeLevel.getThemes().get(0).getPercentFind(),
                    mThemeLevel.getThemes().get(1).getPercentFind(),
                    mThemeLevel.getThemes().get(2).getPercentFind());
        }

        if (null != mFetchThemeForThemeLevelThread) {
            // Lets the worker release its resources so it does not post to the handler of a
            // destroyed activity.
            mFetchThemeForThemeLevelThread.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // PAUSE ANALYTICS ACTIVITY MEASURE
        if(!isOpeningGameActivity){
            FirebaseAnalyticsManager.INSTANCE.pauseDuration();
        }

        if (null != mFetchThemeForThemeLevelThread) {
            mFetchThemeForThemeLevelThread.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // RESUME ANALYTICS ACTIVITY MEASURE
        if(!isOpeningGameActivity){
            FirebaseAnalyticsManager.INSTANCE.resumeDuration();
        }

        // Screen tracking
        TagManager.loca().tagScreen(getString(R.string.screen_theme_level_activity));

        // Resumes the worker that onPause paused.
        if (null != mFetchThemeForThemeLevelThread) {
            mFetchThemeForThemeLevelThread.onResume();
        }

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (mDisplayIncentiveRate) {
            displayIncentiveRateDialog();
        }
    }

    /* ================================================================================ *
     * ON GLOBAL LAYOUT CHANGE LISTENER
     * ================================================================================ */

    @Override
    public void onGlobalLayout() {
        // The first layout pass fills the views from the themes that came with the intent, before
        // any fetch reply; removing the listener keeps later layouts from setting them up again.
        setupThemesUI();
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /* ================================================================================ *
     * ON ACTIVITY RESULT
     * ================================================================================ */

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:

                // A resultCode of 0 equals RESULT_CANCELED; a cancelled result with goHome true
                // closes this screen as well, so the user lands back home.
                if (resultCode == 0 && data != null && data.getBooleanExtra("goHome", false)) {
                    // SEND FINISH DUE TO GOING BACK TO HOME BUT FROM ANOTHER OPTION THAN BACK
                    finish();
                } else {
                    // Unless the game reports theme_completed, the result asks the caller to show
                    // an interstitial; then a new fetch refreshes progress and stars.
                    if (data == null || data.getExtras() == null || !data.getExtras().getBoolean("theme_completed", false)) {
                        /* DISPLAY INTERSTITIAL ONLY IF THE USER EXIT THE GAME */
                        Intent intentResponse = new Intent();
                        intentResponse.putExtra("display_interstitial_from_level", true);
                        setResult(RESULT_OK, intentResponse);
                    }
                    fetchThemeForCurrentLevel();
                }
                break;
            default:
                break;
        }
    }

    /* ================================================================================ *
     * BUTTON GENERAL DIALOG ON CLICK LISTENER
     * ================================================================================ */

    @Override
    public void positiveOnClick(String tag) {
        // Tags are compared ignoring case; the rate reward opens the rating, credits the
        // configured coins and passes the same amount to the coin achievement.
        if ("incentive_rate_dialog".equalsIgnoreCase(tag)) {
            rateApp();
            PlayerManager.creditCoins(getResources().getInteger(R.integer.coins_rate_reward));
            AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, getResources().getInteger(R.integer.coins_rate_reward));
        } else if("deleted_bonus_level_dialog".equalsIgnoreCase(tag)){
            // Deleted level dialog: the level can no longer be played, so the screen closes.
            finish();
        }
    }

    @Override
    public void negativeOnClick(String tag) {

    }

    private Function2<Theme, Integer, Unit> mOnThemeClick = (theme, position) -> {
        // Opens the game for the clicked theme, then stores its position (0, 1 or 2) as
        // GameManager's step index.
        startGameActivity(theme);
        GameManager.Companion.setStepIndex(position);
        return null;
    };

    @Override
    public void backOnClick(View view) {
        // Keeps the parent back behavior and adds a click sound.
        super.backOnClick(view);
        SoundManager.getInstance().playClicWoosh3();
    }

    /* ================================================================================ *
     * THREAD
     * ================================================================================ */

    public void fetchThemeForCurrentLevel() {
        // Creates and starts a fresh worker on each call; its reply returns through mHandler with
        // thread id 3.
        AppLog.d("mThemeLevel count theme finished: " + mThemeLevel.getTotalStarsUnlocked());

        /* FETCH THEME FOR THEME LEVEL */
        mFetchThemeForThemeLevelThread = new FetchThemeForThemeLevelThread(mHandler, mThemeLevel);
        mFetchThemeForThemeLevelThread.start();
    }

    /* ================================================================================ *
     * SEND MESSAGE METHODS
     * ================================================================================ */

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message inputMessage) {
            // Runs on the thread that created the handler; each fetch worker reports through it
            // with a "thread_id" in the message bundle.
            super.handleMessage(inputMessage);

            Bundle bundle = inputMessage.getData();

            // -------------------
            // HANDLER THREAD ID
            // -------------------

            int threadId = bundle.getInt("thread_id");

            // Only id 3 is handled; any other id throws, so a new worker type must add its own
            // case.
            switch (threadId) {
                case 3:

                    // Replies are applied only while the worker's running flag is set.
                    if (mFetchThemeForThemeLevelThread.getIsThreadRunnning().get()) {

                        // RETRIEVE RETURNED THEMES
                        mThemeLevel.setThemes(bundle.getParcelableArrayList("theme_list"));

                        // The flag is cleared before the loop, so later fetches never launch a
                        // game again.
                        if(mFromNotification){
                            mFromNotification = false;
                            for(Theme theme : mThemeLevel.getThemes() ){
                                // Matches by theme id, not by object identity, because the fetched
                                // themes are new instances; a null notification theme is skipped.
                                if(getIntent().getExtras().get("notification_theme") != null
                                        && theme.getId() == ((Theme)getIntent().getExtras().get("notification_theme")).getId()){
                                    // START GAME ACTIVITY
                                    startGameActivity(theme, (AnswerPrimary) getIntent().getExtras().get("notification_answer_primary"));
                                    break;
                                }
                            }
                        }

                        // Position index within the theme list, counted for finished and
                        // unfinished themes alike.
                        int i = 0;

                        // Each finished step adds its star flag
                        for(Theme theme : mThemeLevel.getThemes()){
                            if(theme.isFinished()){
                                // Positions 0, 1 and 2 add 1, 2 and 4; with the first and third
                                // themes finished, addStar gets 1 and 4, and any fourth theme only
                                // logs a warning.
                                switch (i) {
                                    case 0:
                                        mThemeLevel.addStar(1);
                                        break;
                                    case 1:
                                        mThemeLevel.addStar(2);
                                        break;
                                    case 2:
                                        mThemeLevel.addStar(4);
                                        break;
                                    default:
                                        AppLog.w("Theme not found in level!");
                                        break;
                                }
                            }
                            i++;
                        }
                        // Redraws the views with the fetched themes; the start event is not logged
                        // again because of alreadyLogged.
                        setupThemesUI();
                    }

                    break;

                default:
                    // Unknown ids fail loudly rather than being ignored.
                    throw new UnsupportedOperationException("Unknown thread id: " + threadId);
            }
        }
    };

}
