/*
 * Runs one round of the word game: the player types words for a theme, GameManager checks each
 * one, and the result updates the answer grid, the percent gauge, the coin count and the
 * content-provider progression tables. Answers are loaded by a background thread started on the
 * first layout pass and come back through mHandler, which hands them to the scroll view, the joker
 * button, the ads helper and the tutorial. Found-answer animations run one at a time: while the
 * percent gauge is enlarged, answer ids wait in mAnimQueue and are replayed once the gauge shrinks
 * back. A joker hint goes through a confirmation dialog, a rewarded video or the premium shortcut
 * into useJokerLetter and JokerLettersActivity, and that screen's result goes back into checkWord
 * in onActivityResult. Finishing the theme opens a completed screen, and its result closes this
 * activity.
 */
package com.lanrevio.ninetyfour.percent;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.customview.ProgressPercentView;
import com.lanrevio.ninetyfour.percent.customview.TouchImageView;
import com.lanrevio.ninetyfour.percent.customview.answer.AnswerGridView;
import com.lanrevio.ninetyfour.percent.customview.answer.AnswerHorizontalScrollView;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.dialog.ConfirmJokerDialog;
import com.lanrevio.ninetyfour.percent.dialog.GeneralDialog;
import com.lanrevio.ninetyfour.percent.dialog.HighLightAppIncentiveDialog;
import com.lanrevio.ninetyfour.percent.dialog.IncentiveDialog;
import com.lanrevio.ninetyfour.percent.dialog.StartCampaignDialog;
import com.lanrevio.ninetyfour.percent.manager.AchievementManager;
import com.lanrevio.ninetyfour.percent.manager.AppManager;
import com.lanrevio.ninetyfour.percent.manager.GameManager;
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.ProfileManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.Answer;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign;
import com.lanrevio.ninetyfour.percent.model.nativeaction.AppNativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction;
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel;
import com.lanrevio.ninetyfour.percent.save.service.GameDataJobService;
import com.lanrevio.ninetyfour.percent.tag.database.model.ThemeSummary;
import com.lanrevio.ninetyfour.percent.tag.service.ThemeSummaryTaggingService;
import com.lanrevio.ninetyfour.percent.thread.FetchAnswerForCampaignThread;
import com.lanrevio.ninetyfour.percent.thread.FetchAnswerForThemeThread;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.lanrevio.ninetyfour.percent.utils.GameNativeHelper;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;
import com.lanrevio.ninetyfour.percent.utils.ShareUtils;
import com.lanrevio.ninetyfour.percent.utils.Typefaces;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.thread.ThreadUtil;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import kotlin.collections.ArraysKt;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;

/**
 * The activity works in one of three modes, chosen in onCreate. When mCampaign is non-null it is a
 * campaign. When mIsThemeLevel is set it is a theme level. Otherwise it is a regular level backed
 * by mLevel. Most persistence and navigation code branches on these two fields in that order, with
 * the campaign tested first. The listener interfaces let the answer scroll view, the grid and the
 * dialogs call back into this class.
 */
public class GameActivity extends GoogleGameServiceActivity implements ViewTreeObserver.OnGlobalLayoutListener, AnswerGridView.OnFindAnimationListener, AnswerHorizontalScrollView.OnClickListener, AnswerHorizontalScrollView.OnScrollListener, ConfirmJokerDialog.DialogListener, GeneralDialog.ButtonGeneralDialogOnClick, IncentiveDialog.ButtonIncentiveDialogOnClick {

    /**
     * Global layout fires many times, including on every keyboard show or hide. This flag limits
     * the game-view sizing and the answer fetch to the first pass.
     */
    private boolean mFirstOnGlobalLayoutDone = false;

    private GameManager mGameManager;
    private Level mLevel;
    /**
     * Taken from the launching intent. When it is true and the theme gets finished, the
     * level-finished coins are credited and the result intent also asks for the level-completed
     * animation.
     */
    private boolean mIsLastThemeUncompleted = false;
    /**
     * This is true only when the intent carries a non-null "themeLevel" parcelable. It is assigned
     * only inside the extras block, so it stays false when the intent has no extras.
     */
    private boolean mIsThemeLevel;
    /**
     * Set in onResume and reset by every tagTimeSpent call, so each time-spent tag covers only the
     * span since the last resume or tag.
     */
    private long mTimestamp;

    /**
     * This handler is kept separate from mHandler so that stopReturnToFirstItemGridView can drop
     * all of its callbacks without cancelling tutorial or navigation posts.
     */
    private Handler mScrollAnimatorHandler = new Handler();
    /**
     * This flag is true from the start of scalePercentView until downscalePercentView ends. While
     * it is set, animFoundAnswer stores ids in mAnimQueue instead of animating them, and the queue
     * is drained in arrival order once the gauge is back to normal size.
     */
    private boolean mPercentAnimationRunning = false;
    private Queue<Long> mAnimQueue = new ArrayDeque<>();

    private View mRootView;
    private View mGameView;
    private View mActionBarView;
    private View mBackgroundActionBarView;
    private AnswerHorizontalScrollView mScrollView;
    private TextView mCountCoinsTextView;
    private TextView mThemeTextTextView;
    private TextView mCopyrightTextView;
    private ImageView mThemePictureImageView;
    private FrameLayout mPercentProgressionFrameLayout;
    private ProgressPercentView mProgressPercentView;
    /**
     * The frame animation is taken from the joker button's drawable. stopJokerLettersAnimation
     * sets it back to null so the next start reads the drawable again.
     */
    private AnimationDrawable mJokerFrameAnimation;
    private ImageButton mJokerLettersImageButton, mAddWordImageButton;
    private EditText mAddWordEditText;
    private View mAddWordRelativeLayout;
    /**
     * Set when the launch extras contain "notification_answer_primary". It is used once, when the
     * answers arrive, to open the letters screen for that answer.
     */
    private boolean mFromNotification = false;

    /**
     * Holds the coins credited by a rewarded video that did not come from the joker dialog.
     * onResume shows them in a toast and then resets the value to 0, so the toast appears once.
     */
    private int mAmountReward = 0;

    private View mContainerTutorial;
    private TextView mTextTutorial;

    /**
     * Loaded from theme_progression only for first-level, non-campaign games, and 0 otherwise.
     * showTutorial increments it and writes it back each time the bubble appears, and it is passed
     * on to ThemeCompletedActivity.
     */
    private int helpDisplayedCount;
    /**
     * Only initializeTutorial sets this. While it is false, startTutorial, stopTutorial and
     * hideTutorial do nothing.
     */
    private boolean showTutorial;

    /**
     * Posted on mHandler by startTutorial, so the hint bubble appears after 20 seconds without a
     * correct word.
     */
    private final Runnable tutorialTask = new Runnable() {
        @Override
        public void run() {
            showTutorial();
        }
    };

    /**
     * The receiver is registered in onStart and unregistered in onStop, so it reacts only while
     * the screen is visible. A campaign exits if its campaign theme id is in the deleted list. A
     * theme level exits if its current theme id is in the list. Regular levels never exit here.
     * The dialog tag matters: positiveOnClick finishes the activity with "goHome" when it sees
     * "deleted_bonus_level_dialog".
     */
    private BroadcastReceiver mDeletedThemesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long[] deletedThemeIds = intent.getLongArrayExtra("deletedThemeIds");

            boolean needsExit = false;
            int exitMessageRes = 0;

            // The campaign test comes first, so a campaign always gets the bonus-level message
            // even if the theme-level flag were also set.
            if (mCampaign != null) {
                exitMessageRes = R.string.home_bonus_level_expired;
                needsExit = ArraysKt.contains(deletedThemeIds, mCampaign.getThemeId());
            } else if (mIsThemeLevel) {
                exitMessageRes = R.string.home_thematic_level_expired;
                needsExit = ArraysKt.contains(deletedThemeIds, mGameManager.getTheme().getId());
            }

            if (needsExit) {
                GeneralDialog.newInstance(
                    GameActivity.this,
                    GameActivity.this.mGameManager.getTheme().getPalette().getBackgroundColor(),
                    GameActivity.this.getString(exitMessageRes),
                    false
                ).show(getSupportFragmentManager(), "deleted_bonus_level_dialog");
            }
        }
    };

    /**
     * The last horizontal offset reported by the scroll view. onScrollEnded reads it to scale the
     * gauge only when the list is back at its start.
     */
    private int mScrollX;
    /**
     * The coins passed to checkWord for each find. A theme level uses the theme's own reward; the
     * other modes use ProfileManager's theme-finished amount.
     */
    private int mReward;
    private Campaign mCampaign;
    private AnimatorSet mAnimationSetCopyright;
    /**
     * Counts consecutive wrong words to trigger the incentive dialogs at exactly 3 (joker) and 5
     * (share). A correct word resets it to 0. The joker dialog sets it to 6, and countErrorInARow
     * never increments past 5, so 6 matches neither trigger again until a correct answer.
     */
    private int mCountErrorInARow;
    /**
     * The fetch thread objects are kept so the lifecycle callbacks can forward pause, resume and
     * destroy to them, and so mHandler can check whether a fetch is still running.
     */
    private FetchAnswerForThemeThread mFetchAnswerForThemeThread;
    private FetchAnswerForCampaignThread mFetchAnswerForCampaignThread;
    private GameNativeHelper mGameNativeHelper;
    /**
     * Holds the dialog tag when a rewarded video is launched from the joker dialog. When it is
     * null, the video counts as a plain coin reward ("sublevel") in onVideoAdClosed and
     * onVideoAdRewarded. It is cleared after each video closes.
     */
    private String mConfirmTagForReward;

    /**
     * Recomputed on every global layout as the window's root height minus this activity's root
     * height. goToThemeCompletedActivity adds it back to give the next screen the full height.
     */
    private int mHeightKeyboard;
    /**
     * The base theme color. Scroll darkening is always computed from this value, not from the
     * current color, so repeated scroll events do not darken the view further and further.
     */
    private int mBackgroundColor;
    private boolean longClickDone;
    /**
     * Makes the first keyboard-visible layout resize the game view even when its height does not
     * exceed the root height.
     */
    private boolean mFirstSetHeightGameViewDone = false;

    /**
     * The main-thread handler that receives fetch results and runs the delayed navigation and
     * tutorial posts. Fetch threads tell their messages apart by the "thread_id" int in the
     * message data.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int threadId = data.getInt("thread_id");
            switch (threadId) {
                // Results are applied only while one of the fetch threads still reports itself
                // running; otherwise the message is dropped.
                case 4:
                    if ((mFetchAnswerForThemeThread != null && mFetchAnswerForThemeThread.getIsThreadRunnning().get())
                            || (mFetchAnswerForCampaignThread != null && mFetchAnswerForCampaignThread.getIsThreadRunnning().get())) {
                        List<Answer> answers = data.getParcelableArrayList("answer_list");
                        mGameManager.setAnswers(answers);
                        // The joker button state depends on the answer list, so it is refreshed
                        // right after the answers are set.
                        updateJokerLettersState();
                        // The word count is tagged from the primary answer list that GameManager
                        // builds from the loaded answers.
                        ThemeSummaryTaggingService.update(GameActivity.this, mGameManager.getTheme().getId(), "nbWords", mGameManager.getAnswerPrimaryList().size());
                        if (mFromNotification) {
                            mFromNotification = false;
                            // This consumes the notification answer exactly once, because the flag
                            // is cleared before the screen is opened.
                            goToJokerLettersActivity((AnswerPrimary) getIntent().getExtras().get("notification_answer_primary"), true);
                        }
                        // The grid gets the answers first, then ads start loading into it. A
                        // campaign refreshes its gauge now without the scale effect, since its
                        // percent depends on the answers just loaded.
                        if (mScrollView != null) {
                            mScrollView.setAnswers(mGameManager.getAnswerPrimaryList());
                            if(mGameNativeHelper != null) {
                                mGameNativeHelper.loadAds();
                            }
                            if (mCampaign != null) {
                                updateProgressPercentView(false);
                            }
                        }

                        // The tutorial is set up only after the answers arrive, because
                        // findAnswerWithHighestValue needs the answer list.
                        initializeTutorial();
                    }
                    break;
                default:
                    // Any other id throws, so a new background task posting to this handler needs
                    // its own case.
                    throw new UnsupportedOperationException("Unknown thread id: " + threadId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TagManager.loca().event("GamePlayed").tag();
        Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));

        mGameManager = new GameManager();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("theme")) {
                mGameManager.setTheme((Theme) extras.getParcelable("theme"));
            }
            if (extras.containsKey("level")) {
                mLevel = extras.getParcelable("level");
            }
            if (extras.containsKey("isLastThemeUncompleted")) {
                mIsLastThemeUncompleted = extras.getBoolean("isLastThemeUncompleted");
            }

            if (extras.containsKey("notification_answer_primary")) {
                mFromNotification = true;
            }

            if (extras.containsKey("campaign")) {
                mCampaign = extras.getParcelable("campaign");
                mGameManager.setCampaign(mCampaign);
            }
            mIsThemeLevel = getIntent().getParcelableExtra("themeLevel") != null;
        }

        // Without a theme the activity calls finish and logs a warning; otherwise the level code
        // is logged for crash reports.
        if (!mGameManager.themeIsSetted()) {
            Log.w("GameActivity", "Theme not set");
            finish();
        } else {
            TagManager.log("Theme : " + getLevelCode());
        }

        // HELP_DISPLAYED is read only for level 1 outside campaigns, the same condition
        // initializeTutorial uses. In every other case helpDisplayedCount stays 0.
        if (mCampaign == null && mLevel != null && mLevel.getNumLevel() == 1) {
            Cursor cursor = getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_progression"), new String[]{"HELP_DISPLAYED"}, "THEME_ID = ? AND LOCALIZATION_ID = ?", new String[]{String.valueOf(mGameManager.getTheme().getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())}, null);
            // With no row found, the count stays 0. The cursor is closed on both the found and the
            // empty branch.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                helpDisplayedCount = cursor.getInt(cursor.getColumnIndex("HELP_DISPLAYED"));
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // For example, a theme level whose theme reward is 10 gives every correct word 10 coins
        // through checkWord, whatever the profile's standard amount is.
        mReward = mIsThemeLevel ? mGameManager.getTheme().getReward() : ProfileManager.getCoinsCountThemeFinished();

        // A null savedInstanceState means a first launch, so a configuration change does not reset
        // the theme summary being built up.
        if (savedInstanceState == null) {
            initThemeTagging();
        }

        setContentView(R.layout.activity_game);
        setupUI();
        mGameNativeHelper = new GameNativeHelper(this, mCampaign);
        setThemeLevelStarted();

        TagManager.fp().stopTrace("game_screen");
    }

    /**
     * Builds the first ThemeSummary record. A campaign uses its title as the level name and an
     * empty level number. Other modes use the theme description as the name, and as the number
     * either the theme level's title or the regular level number as text. Any exception is sent to
     * Crashlytics instead of stopping the screen.
     */
    private void initThemeTagging() {
        try {
            Theme theme = mGameManager.getTheme();
            String levelName;
            String levelNumber;
            if (mCampaign == null) {
                levelName = theme.getDescription();
                if (mIsThemeLevel) {
                    ThemeLevel themeLevel = getIntent().getParcelableExtra("themeLevel");
                    levelNumber = themeLevel == null ? "" : themeLevel.getTitle();
                } else {
                    levelNumber = mLevel == null ? "" : Integer.toString(mLevel.getNumLevel());
                }
            } else {
                levelName = mCampaign.getTitle();
                levelNumber = "";
            }

            ThemeSummary initialData = new ThemeSummary(theme.getId(), mCampaign != null, mIsThemeLevel, levelName, getThemeNumber(), levelNumber, getLevelCode(), PlayerManager.getCoins(), theme.getPercentFind());
            ThemeSummaryTaggingService.init(this, initialData);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The ads helper calls this when a native ad is ready. The null check covers calls that come
     * in before setupUI has bound the scroll view.
     */
    public void onAdLoaded(Object nativeAd){
        if (mScrollView != null) {
            mScrollView.setNativeAd(nativeAd);
        }
    }

    /**
     * For a video started from the joker dialog, a completed view validates the joker with
     * debitCoins false, so no coins are charged. A skipped view takes the same path as closing the
     * dialog, which tags the refusal and clears the selection. The tag is cleared at the end so
     * the next video is treated as a coin reward.
     */
    public void onVideoAdClosed(boolean reward) {
        if(mConfirmTagForReward != null) {
            if(reward) {
                onJokerDialogValidate(mConfirmTagForReward, false);
            }
            else {
                onJokerDialogClose(mConfirmTagForReward);
            }
        }

        TagManager.loca().event("RewardVideo")
            .attribute("RewardCompleted", reward ? "yes" : "no")
            .attribute("RewardFrom", mConfirmTagForReward == null ? "sublevel" : "joker")
            .attribute("RewardContext", getLevelCode())
            .tag();

        mConfirmTagForReward = null;
    }

    /**
     * Coins are credited only for videos outside the joker flow; there the free joker is the
     * reward, given in onVideoAdClosed. The amount is stored so onResume can announce it.
     */
    public void onVideoAdRewarded(int amount) {
        if(mConfirmTagForReward == null) {
            // Not started from the joker dialog
            NativeActionManager.setIncentiveUser();

            PlayerManager.creditCoins(amount);
            AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, amount);
            updateCountCoins();
            mAmountReward = amount;
        }
    }

    /**
     * Removes any native ad slot from the grid when no ad could be loaded.
     */
    public void onNoAdLoaded(){
        if(mScrollView != null) {
            mScrollView.setNativeAd(null);
        }
    }

    /**
     * Returns the 1-based position of the current theme in the theme level's or level's theme
     * list. For example, a theme at index 2 gives 3. Campaigns and missing data keep the default
     * 1. A theme absent from the list gives indexOf -1, and so 0.
     */
    private int getThemeNumber() {
        int themeNumber = 1;
        if (mCampaign == null) {
            if (mIsThemeLevel) {
                ThemeLevel themeLevel = getIntent().getParcelableExtra("themeLevel");
                if (themeLevel != null && themeLevel.getThemes() != null) {
                    themeNumber = themeLevel.getThemes().indexOf(mGameManager.getTheme()) + 1;
                }
            } else {
                if (mLevel != null && mLevel.getThemes() != null && mGameManager.themeIsSetted()) {
                    themeNumber = mLevel.getThemes().indexOf(mGameManager.getTheme()) + 1;
                }
            }
        }
        return themeNumber;
    }

    /**
     * Builds the analytics level code. A campaign gives its title. A theme level gives "title-n".
     * A regular level gives "level-theme", so the second theme of level 12 gives "12-2". Anything
     * else gives "none". JokerLettersActivity gets this value too.
     */
    private String getLevelCode() {
        String levelCode = "none";
        if (mCampaign != null) {
            levelCode = mCampaign.getTitle();
        } else if (mIsThemeLevel) {
            ThemeLevel themeLevel = getIntent().getParcelableExtra("themeLevel");
            if (themeLevel != null && themeLevel.getThemes() != null) {
                int themeNumber = themeLevel.getThemes().indexOf(mGameManager.getTheme()) + 1;
                levelCode = themeLevel.getTitle() + "-" + themeNumber;
            }
        } else if (mLevel != null && mLevel.getThemes() != null && mGameManager.themeIsSetted()) {
            int levelNumber = mLevel.getNumLevel();
            int themeNumber = mLevel.getThemes().indexOf(mGameManager.getTheme()) + 1;

            levelCode = levelNumber + "" +
                "-" +
                themeNumber;
        }
        return levelCode;
    }

    /**
     * Binds the views and registers this activity as the global layout listener; that listener
     * later does the one-time sizing and fetch. Then it sets the colors, the coin and keyboard
     * handlers and the first gauge value. It must run after mGameManager has its theme.
     */
    private void setupUI() {
        // INIT UI
        mRootView = findViewById(R.id.ll_root);
        mGameView = findViewById(R.id.rl_game);
        mActionBarView = findViewById(R.id.fl_action_bar);
        mBackgroundActionBarView = findViewById(R.id.fl_bg_fl_action_bar);
        mScrollView = (AnswerHorizontalScrollView) findViewById(R.id.scrollView);
        mScrollView.setClickListener(this);
        mScrollView.setScrollListener(this);
        mScrollView.setFindAnimationListener(this);
        mCountCoinsTextView = (TextView) findViewById(R.id.tv_count_coins);
        mPercentProgressionFrameLayout = (FrameLayout) findViewById(R.id.fl_percent_progression);
        mProgressPercentView = (ProgressPercentView) findViewById(R.id.custom_progress_percent_view);
        mAddWordEditText = (EditText) findViewById(R.id.et_add_word);
        mThemeTextTextView = (TextView) findViewById(R.id.tv_theme);
        mThemePictureImageView = (ImageView) findViewById(R.id.iv_bg_fl_action_bar);
        mAddWordImageButton = (ImageButton) findViewById(R.id.ib_add_word);
        mAddWordRelativeLayout = findViewById(R.id.rl_add_word);
        mTextTutorial = (TextView) findViewById(R.id.text_tutorial);
        mContainerTutorial = findViewById(R.id.container_tutorial);
        ViewTreeObserver vto = mRootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);

        // Focus starts in the word field so the keyboard can open; keyboard-driven layout changes
        // are then handled in onGlobalLayout.
        mAddWordEditText.requestFocus();

        // Only regular levels and campaigns that have a palette use the theme background color.
        // Theme levels and themes without a palette get a fixed dark gray.
        if (!mIsThemeLevel && mGameManager.getTheme() != null && mGameManager.getTheme().getPalette() != null) {
            mBackgroundColor = mGameManager.getTheme().getPalette().getBackgroundColor();
        } else {
            mBackgroundColor = Color.parseColor("#3f3f3f");
        }

        mRootView.setBackgroundColor(mBackgroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Type 3 themes get a black status bar. The others get the background color darkened
            // by 0.2.
            if (mGameManager.getTheme() != null && mGameManager.getTheme().getType() == 3) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(ColorUtils.setColorMinusBrightness(mBackgroundColor, 0.2f));
            }
        }

        // Tapping the coin counter opens the store with "sublevel" as its source.
        mCountCoinsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playClic();
                goToStore("sublevel");
            }
        });

        // The custom font is applied to the word field for every localization except Russian.
        if (!SettingsManager.isRussian()) {
            mAddWordEditText.setTypeface(Typefaces.get(GameActivity.this, "font/Bryant Regular.otf"));
        }

        // The keyboard's Done action submits the word the same way the add button does. Returning
        // true consumes only that action and leaves other editor actions to the default handling.
        mAddWordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addWordOnClick(null);
                    handled = true;
                }
                return handled;
            }
        });

        // The first gauge update passes haveScale false, so no gauge sound plays and the downscale
        // chain is not started.
        updateProgressPercentView(false);
        updateCountCoins();
        setBubbleColor(mBackgroundColor);
    }

    /**
     * A new user scroll cancels any pending automatic scroll back to the first item.
     */
    @Override
    public void onScrollStarted() {
        // Stop animation to return to first item
        stopReturnToFirstItemGridView();
    }

    /**
     * The header and the gauge move left with the list. Math.min(-scrollX, 0) stops them from
     * moving right when the offset is negative. The dimming ratio is the header offset divided by
     * minus the root width, clamped to 0..1. For example, a width of 1080 and a scroll of 540 give
     * a ratio of 0.5, so type 2 darkens by 0.15. Type 3 inverts the ratio, so the picture backdrop
     * goes from alpha 1 at rest to 0 after a full screen width.
     */
    @Override
    public void onScrollChanged(int scrollX) {
        mScrollX = scrollX;

        mActionBarView.setTranslationX(Math.min(-scrollX, 0));
        mPercentProgressionFrameLayout.setTranslationX(Math.min(-scrollX, 0));

        if (mGameManager.getTheme().getType() == 2) {
            mThemeTextTextView.setTranslationX(Math.min(-scrollX, 0));

            float ratio = clamp(mActionBarView.getTranslationX() / (-1 * mRootView.getWidth()), 0, 1);
            int color = ColorUtils.setColorMinusBrightness(mBackgroundColor, 0.3f * ratio);

            // Theme levels keep their fixed gray, so only other modes recolor the root, the bubble
            // and the status bar while scrolling.
            if (!mIsThemeLevel) {
                mRootView.setBackgroundColor(color);
                setBubbleColor(color);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorUtils.setColorMinusBrightness(ColorUtils.setColorMinusBrightness(mBackgroundColor, 0.2f), 0.3f * ratio));
                }
            }
        } else if (mGameManager.getTheme().getType() == 3) {
            float ratio = clampInverse(mActionBarView.getTranslationX() / (-1 * mRootView.getWidth()), 0, 1);
            mBackgroundActionBarView.setAlpha(ratio);

            if (!mIsThemeLevel) {
                int color = ColorUtils.setColorMinusBrightness(mBackgroundColor, 0.3f * ratio);
                setBubbleColor(color);
            }
        }

        cancelCopyrightAnimation();
    }

    /**
     * The gauge grows only when the list is back at its start. scalePercentView also checks for
     * new progress, so a scroll that ends without a new find does not animate.
     */
    @Override
    public void onScrollEnded() {
        if (mScrollX <= 0) {
            scalePercentView();
        }
    }

    /**
     * Routes header taps to the picture dialog, except the tap that follows a long press.
     */
    @Override
    public void onHeaderClick() {
        if(longClickDone){
            longClickDone = false;
        } else {
            pictureOnClick(null);
        }
    }

    @Override
    public void onHeaderLongClick() {
        pictureOnLongClick(null);
        longClickDone = true;
    }

    @Override
    public void onGridClick(final AnswerPrimary answer) {
        if (!answer.isFind()) {
            mGameManager.setSelectedPrimaryAnswerForJoker(answer);

            if (answer.isUsedJoker()) {
                mGameManager.clearSelectedPrimaryAnswerForJoker();
                goToJokerLettersActivity(answer);
            } else {
                final AnswerPrimary answerPrimaryForJoker = mGameManager.getPrimaryAnswerForJoker();
                AppLog.d("[BUG] answerPrimaryForJoker: " + answerPrimaryForJoker.getAnswer());

                if (PlayerManager.isPremium()) {
                    mGameManager.clearSelectedPrimaryAnswerForJoker();
                    useJokerLetter(answerPrimaryForJoker);
                } else {
                    displayConfirmationJoker();
                }
            }
        }
    }

    /**
     * Limits a value to the range min..max; for example, clamp(1.4, 0, 1) gives 1 and clamp(-0.2,
     * 0, 1) gives 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Gives 1 minus the clamped value, so 0.25 maps to 0.75; used for fading that runs opposite to
     * the scroll.
     */
    public static float clampInverse(float value, float min, float max) {
        return 1 - clamp(value, min, max);
    }

    /**
     * Runs once from the first global layout. If no keyboard height has been stored yet, the game
     * view gets half the root height. Otherwise it gets the window root height minus the stored
     * keyboard height; for example, 1920 - 800 = 1120. The visible-frame and display values are
     * only logged. Then the header is set up for the theme type: type 2 shows the description, and
     * type 3 casts the theme to ThemePicture and loads its picture.
     */
    private void setGameViewHeight() {
        FrameLayout.LayoutParams layoutParamsGame = (FrameLayout.LayoutParams) mGameView.getLayoutParams();

        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;

        int actionBarHeight = rect.bottom;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int heightScreen = size.y;

        AppLog.d("actionBarHeight: " + actionBarHeight);
        AppLog.d("heightScreen: " + heightScreen);

        if (AppPrefs.getPrefsApp().getInt("height_keyboard", 0) == 0) {
            layoutParamsGame.height = (int) (mRootView.getHeight() * 0.5f);
        } else {
            layoutParamsGame.height = mRootView.getRootView().getHeight() - AppPrefs.getPrefsApp().getInt("height_keyboard", 0);
        }

        mGameView.setLayoutParams(layoutParamsGame);

        if (mGameManager.getTheme().getType() == 2) {
            ((TextView) findViewById(R.id.tv_theme)).setText(mGameManager.getTheme().getDescription());
        } else if (mGameManager.getTheme().getType() == 3) {
            ImageView pictureImageView = (ImageView) findViewById(R.id.iv_bg_fl_action_bar);
            findViewById(R.id.fl_bg_fl_action_bar).setBackgroundResource(R.drawable.bg_action_bar_game_picture);
            // The bottom padding is the sum of two dimension resources, which keeps the grid clear
            // of the picture header area.
            mScrollView.setPadding(0, 0, 0, (int) (getResources().getDimension(2131165382) + getResources().getDimension(2131165437)));

            if (mCampaign == null && !mIsThemeLevel) {
                // getIdentifier returns 0 when no drawable has that name, so a placeholder is set
                // only for a picture that exists as a bundled drawable. Campaigns and theme levels
                // load the remote picture with no placeholder.
                int placeholderId = getResources().getIdentifier(((ThemePicture) mGameManager.getTheme()).getCacheDrawableString(), "drawable", getPackageName());
                com.squareup.picasso.RequestCreator request = Picasso.get().load(((ThemePicture) mGameManager.getTheme()).getPictureUrl());
                if (placeholderId != 0) {
                    request.placeholder(placeholderId);
                }
                request.into(pictureImageView);
            } else if (mIsThemeLevel) {
                Picasso.get().load(((ThemePicture) mGameManager.getTheme()).getPictureUrl()).
                        into(pictureImageView);

            } else {
                Picasso.get().load(((ThemePicture) mGameManager.getTheme()).getPictureUrl()).
                        into(pictureImageView);
            }
        }
    }

    /**
     * A null answer means the word was wrong. For a correct word, the progression rows are saved
     * with an update-then-insert pattern: update the matching row, and if no row changed, add the
     * key columns and insert. Regular games write answer, theme and level tables; campaigns write
     * answer_campaign and campaign rows. After the shared handling, the field is cleared, the
     * tutorial timer restarts and the right answer is tagged. For a wrong word, the feedback
     * animations run and the error count feeds the incentive dialogs.
     */
    private void updateUIAndDataAfterAnswer(AnswerPrimary answerPrimaryFind) {
        if (answerPrimaryFind != null) { // Answer found correctly
            AchievementManager.followingAnswers10Achievement(mGoogleApiClient, true);
            AchievementManager.followingAnswers50Achievement(mGoogleApiClient, true);
            // A correct word resets the error streak, so the incentive triggers at 3 and 5 count
            // again from zero.
            mCountErrorInARow = 0;
            updateJokerLettersState();
            stopJokerLettersAnimation();

            // This either animates the cell now or queues its id while the gauge is enlarged.
            animFoundAnswer(answerPrimaryFind.getId());
            if (mCampaign == null) {
                // Update database for answer_progression
                ContentValues contentValues = new ContentValues();
                contentValues.put("FIND", answerPrimaryFind.isFind());
                contentValues.put("FIND_WITH_JOKER", answerPrimaryFind.isFindWithJoker());
                // The stored joker JSON is reset to an empty string once the answer is found.
                contentValues.put("JSON_JOKER", "");
                int n = getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"), contentValues, "ANSWER_ID = ? AND LOCALIZATION_ID = ?", new String[]{String.valueOf(answerPrimaryFind.getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});
                if (n == 0) {
                    contentValues.put("ANSWER_ID", answerPrimaryFind.getId());
                    contentValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"), contentValues);
                }

                // Update database for theme_progression
                contentValues = new ContentValues();
                contentValues.put("PERCENT_FIND", mGameManager.getTheme().getPercentFind());
                n = getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_progression"), contentValues, "THEME_ID = ? AND LOCALIZATION_ID = ?", new String[]{String.valueOf(mGameManager.getTheme().getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});
                if (n == 0) {
                    contentValues.put("THEME_ID", mGameManager.getTheme().getId());
                    contentValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_progression"), contentValues);
                }

                // Finishing a theme also turns off the level-one tutorial bubble for later
                // sessions, since initializeTutorial reads this preference with a default of true.
                if (mGameManager.getTheme().isFinished()) {
                    AppPrefs.getEditorApp().putBoolean("PREF_TUTO_BUBBLE_FIRST_LEVEL", false).commit();
                    PlayerManager.addThemeCompleted();
                    AchievementManager.completedThemes10Achievement(mGoogleApiClient);
                    AchievementManager.completedThemes50Achievement(mGoogleApiClient);
                    AchievementManager.completedThemes200Achievement(mGoogleApiClient);
                    AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, ProfileManager.getCoinsCountThemeFinished());

                    // Update star ratio
                    int indexTheme = 0;
                    // The star value depends on the theme's position in the level: index 0 gives
                    // 1, index 1 gives 2, index 2 gives 4. These three distinct powers of two are
                    // stored as BITMASK_STAR.
                    for (Theme theme : mLevel.getThemes()) {
                        if (theme.getId() == mGameManager.getTheme().getId()) {
                            // Theme found, the star depends on the position of the theme in the level
                            switch (indexTheme) {
                                case 0:
                                    mLevel.addStar(1);
                                    break;
                                case 1:
                                    mLevel.addStar(2);
                                    break;
                                case 2:
                                    mLevel.addStar(4);
                                    break;
                                default:
                                    AppLog.w("Theme not found in level!");
                                    break;
                            }
                        }
                        indexTheme++;
                    }

                    // Update database for level_progression
                    contentValues = new ContentValues();
                    // Theme levels save stars in theme_level_progression keyed by THEME_LEVEL_ID
                    // and may mark the level finished. Regular levels use level_progression keyed
                    // by LEVEL_ID.
                    if (mIsThemeLevel) {
                        contentValues.put("BITMASK_STAR", mLevel.getBitMaskStar());
                        n = getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_level_progression"), contentValues, "THEME_LEVEL_ID = ? AND LOCALIZATION_ID = ?", new String[]{String.valueOf(mLevel.getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});
                        if (n == 0) {
                            contentValues.put("THEME_LEVEL_ID", mLevel.getId());
                            contentValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                            getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_level_progression"), contentValues);
                        }
                        setThemeLevelFinished();
                    } else {
                        contentValues.put("BITMASK_STAR", mLevel.getBitMaskStar());
                        n = getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level_progression"), contentValues, "LEVEL_ID = ? AND LOCALIZATION_ID = ?", new String[]{String.valueOf(mLevel.getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});
                        if (n == 0) {
                            contentValues.put("LEVEL_ID", mLevel.getId());
                            contentValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                            getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level_progression"), contentValues);
                        }
                    }

                    // Only when this was the level's last unfinished theme does the player get the
                    // level-finished coins, and the result asks the caller for the level-completed
                    // animation. In both branches the result reports theme_completed.
                    if (mIsLastThemeUncompleted) {
                        sendAchievedLevelEventFb(mLevel.getNumLevel());

                        PlayerManager.creditCoins(ProfileManager.getCoinsCountLevelFinished());
                        AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, ProfileManager.getCoinsCountLevelFinished());

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("level_completed_animation", true);
                        resultIntent.putExtra("theme_completed", true);
                        setResult(RESULT_OK, resultIntent);

                        AchievementManager.completedLevels50Achievement(mGoogleApiClient);
                        AchievementManager.completedLevels100Achievement(mGoogleApiClient);

                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("theme_completed", true);
                        setResult(RESULT_OK, resultIntent);
                    }
                }
            } else {
                // Update database for answer_campaign
                ContentValues contentValues = new ContentValues();
                contentValues.put("FIND", answerPrimaryFind.isFind());
                contentValues.put("FIND_WITH_JOKER", answerPrimaryFind.isFindWithJoker());
                contentValues.put("JSON_JOKER", "");
                int n = getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_progression_table"), contentValues, "ANSWER_ID = ? AND LOCALIZATION_ID = ?", new String[]{String.valueOf(answerPrimaryFind.getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});
                if (n == 0) {
                    contentValues.put("ANSWER_ID", answerPrimaryFind.getId());
                    contentValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_progression_table"), contentValues);
                }

                AppLog.d("STATUS: " + (mGameManager.getTheme().isFinished() ? 2 : 1));

                contentValues = new ContentValues();
                // A campaign stores STATUS 2 once its theme is finished and 1 while it is still in
                // progress.
                contentValues.put("STATUS", mGameManager.getTheme().isFinished() ? 2 : 1);
                n = getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_progression_table"), contentValues, "CAMPAIGN_ID = ? AND LOCALIZATION_ID = ?", new String[]{String.valueOf(mCampaign.getCampaignId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});
                if (n == 0) {
                    contentValues.put("CAMPAIGN_ID", mCampaign.getCampaignId());
                    contentValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_progression_table"), contentValues);
                }

                // A finished campaign counts as a completed theme for achievements, but it has no
                // stars or level rows to update.
                if (mGameManager.getTheme().isFinished()) {
                    PlayerManager.addThemeCompleted();
                    AchievementManager.completedThemes10Achievement(mGoogleApiClient);
                    AchievementManager.completedThemes50Achievement(mGoogleApiClient);
                    AchievementManager.completedThemes200Achievement(mGoogleApiClient);
                    AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, ProfileManager.getCoinsCountThemeFinished());
                }
            }

            mAddWordEditText.setText("");

            // Each correct word hides the hint bubble and restarts the 20-second countdown.
            hideTutorial();
            startTutorial();

            String levelCode;
            if (mCampaign != null) {
                levelCode = mCampaign.getTitle();
            } else {
                if (mIsThemeLevel) {
                    ThemeLevel themeLevel = getIntent().getParcelableExtra("themeLevel");
                    levelCode = themeLevel == null ? "" : themeLevel.getTitle();
                } else {
                    levelCode = mLevel == null ? "" : Integer.toString(mLevel.getNumLevel());
                }
            }

            ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "rightAnswer");
        } else { // Wrong answer
            // A wrong word breaks the follow-up achievement streaks and feeds the error counter.
            // The counter is incremented before the incentive checks, so the third error itself
            // opens the joker dialog.
            AchievementManager.followingAnswers10Achievement(mGoogleApiClient, false);
            AchievementManager.followingAnswers50Achievement(mGoogleApiClient, false);

            countErrorInARow();
            displayIncentiveJokerDialog();
            displayIncentiveShareDialog();

            // The joker button is animated after a wrong word to draw attention to it.
            startJokerLettersAnimation();

            // The field shakes by 3% of its width. Each pass takes 75 ms, repeated 7 more times in
            // reverse, so 8 passes take 600 ms in total.
            ValueAnimator scaleAnswerViewAnim = ObjectAnimator.ofFloat(mAddWordRelativeLayout, "translationX", 0, mAddWordRelativeLayout.getWidth() * 0.03f);
            scaleAnswerViewAnim.setDuration(75);
            scaleAnswerViewAnim.setRepeatCount(7);
            scaleAnswerViewAnim.setRepeatMode(ValueAnimator.REVERSE);
            scaleAnswerViewAnim.start();

            // The add button turns to -45 degrees in 50 ms, holds there for 500 ms and turns back
            // in 50 ms, also 600 ms in total. It cannot be clicked during this, so a second word
            // cannot be submitted mid-animation. The wrong word stays visible until the end
            // listener clears it.
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(
                    ObjectAnimator.ofFloat(mAddWordImageButton, "rotation", 0, -45).setDuration(50),
                    ObjectAnimator.ofFloat(mAddWordImageButton, "rotation", -45, -45).setDuration(500),
                    ObjectAnimator.ofFloat(mAddWordImageButton, "rotation", -45, 0).setDuration(50)
            );
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    SoundManager.getInstance().playRumble();
                    mAddWordImageButton.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAddWordEditText.setText("");
                    mAddWordImageButton.setClickable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.start();

            String levelCode;
            if (mCampaign != null) {
                levelCode = mCampaign.getTitle();
            } else {
                if (mIsThemeLevel) {
                    ThemeLevel themeLevel = getIntent().getParcelableExtra("themeLevel");
                    levelCode = themeLevel == null ? "" : themeLevel.getTitle();
                } else {
                    levelCode = mLevel == null ? "" : Integer.toString(mLevel.getNumLevel());
                }
            }

            ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "wrongAnswer");
        }
    }

    /**
     * Cancels any pending return first, so only the latest request runs after its delay. The
     * scroll view null check covers a post that runs after the view is gone.
     */
    private void returnToFirstItemGridView(int delayBeforeReturnning) {
        stopReturnToFirstItemGridView();
        // Return to first item after a few seconds
        mScrollAnimatorHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mScrollView != null) {
                    mScrollView.smoothScrollTo(0, 0);
                }
            }
        }, delayBeforeReturnning);
    }

    /**
     * Passing null removes every callback and message on this handler, which holds only
     * return-to-start posts.
     */
    private void stopReturnToFirstItemGridView() {
        mScrollAnimatorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * After a find animation the list scrolls back to the start: after 1 second if the theme is
     * now finished, otherwise after 2 seconds.
     */
    @Override
    public void onFindAnimationFinished() {
        if (mGameManager.getTheme().isFinished()) {
            returnToFirstItemGridView(1000);
        } else {
            returnToFirstItemGridView(2000);
        }
    }

    /**
     * While the gauge animation runs, the id waits in the queue. If the grid is not ready, the
     * finish callback is called directly so the return scroll is still scheduled.
     */
    private void animFoundAnswer(long id) {
        if (mPercentAnimationRunning) {
            mAnimQueue.add(id);

        } else if (mScrollView != null && mScrollView.getGridView() != null) {
            stopReturnToFirstItemGridView();
            mScrollView.animateOnFind(id);
        } else {
            onFindAnimationFinished();
        }
    }

    /**
     * Runs only when the gauge's target is below the theme's current percent, which means there is
     * new progress to show. The gauge grows to 3.93 times its size while its frame grows from one
     * dimension to the game view height minus another, over 250 ms. The theme header fades out at
     * the start. At the end, updateProgressPercentView(true) fills the gauge and then either
     * shrinks it or opens the completed screen.
     */
    private void scalePercentView() {
        if (mProgressPercentView.getFinalPercent() < mGameManager.getTheme().getPercentFind()) {
            mPercentAnimationRunning = true;

            final RelativeLayout.LayoutParams layoutParamsPercentProgressionFrameLayout = (RelativeLayout.LayoutParams) mPercentProgressionFrameLayout.getLayoutParams();

            // We animate the height of the percent view
            ValueAnimator heightAnim = ValueAnimator.ofInt((int) getResources().getDimension(2131165258), mGameView.getHeight() - (int) getResources().getDimension(2131165389));
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    layoutParamsPercentProgressionFrameLayout.height = val;
                    mPercentProgressionFrameLayout.setLayoutParams(layoutParamsPercentProgressionFrameLayout);
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(mProgressPercentView, "scaleY", 1f, 3.93f),
                    ObjectAnimator.ofFloat(mProgressPercentView, "scaleX", 1f, 3.93f),
                    heightAnim);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dismissThemeWithAnimation();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateProgressPercentView(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.setDuration(250).start();
        }
    }

    /**
     * Reverses the enlargement after a 500 ms delay, starting from the frame's current height. At
     * the end the header fades back in, the running flag is cleared and the queue is drained. Each
     * queued id goes back through animFoundAnswer, which now animates it at once because the flag
     * is false, so the loop cannot queue the id again.
     */
    private void downscalePercentView() {
        final RelativeLayout.LayoutParams layoutParamsPercentProgressionFrameLayout = (RelativeLayout.LayoutParams) mPercentProgressionFrameLayout.getLayoutParams();

        // We animate the height of the percent view
        ValueAnimator heightAnim = ValueAnimator.ofInt(layoutParamsPercentProgressionFrameLayout.height, (int) getResources().getDimension(2131165258));
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                layoutParamsPercentProgressionFrameLayout.height = val;
                mPercentProgressionFrameLayout.setLayoutParams(layoutParamsPercentProgressionFrameLayout);
            }
        });

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(mProgressPercentView, "scaleY", 3.93f, 1f),
                ObjectAnimator.ofFloat(mProgressPercentView, "scaleX", 3.93f, 1f),
                heightAnim);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                displayThemeWithAnimation();
                mPercentAnimationRunning = false;
                while (true) {
                    Long waitingAnimation = mAnimQueue.poll();
                    if (waitingAnimation == null) {
                        break;
                    } else {
                        animFoundAnswer(waitingAnimation);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.setStartDelay(500);
        set.setDuration(250).start();
    }

    private void dismissThemeWithAnimation() {
        if (mGameManager.getTheme().getType() == 2) {
            ObjectAnimator.ofFloat(mThemeTextTextView, "alpha", 1, 0).setDuration(250).start();
        } else if (mGameManager.getTheme().getType() == 3) {
            cancelCopyrightAnimation();
            ObjectAnimator.ofFloat(mThemePictureImageView, "alpha", 1, 0).setDuration(250).start();
            ObjectAnimator.ofFloat(mBackgroundActionBarView, "alpha", 1, 0).setDuration(250).start();
        }
    }

    /**
     * Brings back what dismissThemeWithAnimation faded out, for the same theme types, over 250 ms.
     */
    private void displayThemeWithAnimation() {
        if (mGameManager.getTheme().getType() == 2) {
            ObjectAnimator.ofFloat(mThemeTextTextView, "alpha", 0f, 1f).setDuration(250).start();
        } else if (mGameManager.getTheme().getType() == 3) {
            ObjectAnimator.ofFloat(mThemePictureImageView, "alpha", 0f, 1f).setDuration(250).start();
            ObjectAnimator.ofFloat(mBackgroundActionBarView, "alpha", 0f, 1f).setDuration(250).start();
        }
    }

    private void cancelCopyrightAnimation() {
        if (mAnimationSetCopyright != null) {
            mAnimationSetCopyright.cancel();
        }
    }

    /**
     * The null check is there because the coin text view is bound only in setupUI.
     */
    @Override
    protected void updateCountCoins() {
        super.updateCountCoins();
        if (mCountCoinsTextView != null) {
            mCountCoinsTextView.setText(String.valueOf(PlayerManager.getCoins()));
        }
    }

    /**
     * Sets the gauge target to the theme's percent and starts the fill after 250 ms. haveScale is
     * true only when called from scalePercentView; then the gauge sound plays, and when the fill
     * ends GameManager decides between the completed screen and shrinking the gauge. Without
     * scale, the end listener does nothing. If the gauge view or the theme is missing, the
     * completed screen is opened directly when GameManager allows it.
     */
    private void updateProgressPercentView(final boolean haveScale) {
        if (mProgressPercentView != null && mGameManager.getTheme() != null) {
            mProgressPercentView.setFinalPercent(mGameManager.getTheme().getPercentFind());
            if (haveScale) SoundManager.getInstance().playJauge();
            mProgressPercentView.startAnimationWithDelay(250);
            mProgressPercentView.setAnimatorProgressPercentViewListener(new ProgressPercentView.AnimatorProgressPercentViewListener() {
                @Override
                public void onAnimationEnd() {
                    AppLog.d("onAnimationEnd");
                    if (haveScale) {
                        SoundManager.getInstance().stopJauge();
                        if (mGameManager.canGoToThemeCompletedActivity()) {
                            goToThemeCompletedActivity();
                        } else {
                            downscalePercentView();
                        }
                    }
                }
            });
        } else {
            if (mGameManager.canGoToThemeCompletedActivity()) {
                goToThemeCompletedActivity();
            }
        }
    }

    /**
     * Puts the animated joker image back on the button and restarts its animation. If GameManager
     * reports no joker available while the button is still enabled, the button is dimmed to 0.5
     * and disabled. The isEnabled check makes this happen only once; nothing in this method
     * enables the button again.
     */
    private void updateJokerLettersState() {
        if (mJokerLettersImageButton == null) {
            mJokerLettersImageButton = (ImageButton) findViewById(R.id.ib_joker);
        }

        mJokerLettersImageButton.setImageResource(R.drawable.bt_joker_anim);
        stopJokerLettersAnimation();
        mJokerLettersImageButton.setVisibility(View.VISIBLE);

        if (!mGameManager.jokerLettersIsAvailable() && mJokerLettersImageButton.isEnabled()) {
            mJokerLettersImageButton.setAlpha(0.5f);
            mJokerLettersImageButton.setEnabled(false);

            if (mJokerFrameAnimation != null) {
                mJokerFrameAnimation.stop();
            }
        }
    }

    /**
     * Premium players get a static image and any running frame animation is stopped. Others get
     * the button's drawable as a frame animation, set up once with the button as its callback and
     * made visible so its frames advance, then started if it is not already running.
     */
    private void startJokerLettersAnimation() {
        if (mJokerLettersImageButton == null) {
            mJokerLettersImageButton = (ImageButton) findViewById(R.id.ib_joker);
        }
        if (PlayerManager.isPremium()) {
            // stop animation
            if (mJokerFrameAnimation != null && mJokerFrameAnimation.isRunning()) {
                mJokerFrameAnimation.stop();
            }
            mJokerLettersImageButton.setImageResource(R.drawable.bt_joker_premium);
        } else {
            if (mJokerFrameAnimation == null) {
                mJokerFrameAnimation = (AnimationDrawable) mJokerLettersImageButton.getDrawable();
                mJokerFrameAnimation.setCallback(mJokerLettersImageButton);
                mJokerFrameAnimation.setVisible(true, true);
            }

            if (!mJokerFrameAnimation.isRunning()) {
                mJokerFrameAnimation.start();
            }
        }
    }

    /**
     * Premium players are left unchanged. For others, the current frame animation is stopped and
     * its reference dropped, and startJokerLettersAnimation is called at once. That call reads the
     * drawable again and restarts it, so the sequence resets the animation rather than leaving it
     * stopped.
     */
    private void stopJokerLettersAnimation() {
        if (!PlayerManager.isPremium()) {
            mJokerLettersImageButton = (ImageButton) findViewById(R.id.ib_joker);
            if (mJokerFrameAnimation == null) {
                mJokerFrameAnimation = (AnimationDrawable) mJokerLettersImageButton.getDrawable();
            }
            mJokerFrameAnimation.stop();
            mJokerFrameAnimation = null;
            startJokerLettersAnimation();
        }
    }

    /**
     * The dialog gets the price and whether a rewarded video is ready. The dialog is added with
     * commitAllowingStateLoss so it can be added even after the activity state was saved. An
     * IllegalStateException is sent to Crashlytics instead of crashing.
     */
    private void displayConfirmationJoker() {
        // display confirm used joker letter
        try {
            final ConfirmJokerDialog confirmDialogFragment = ConfirmJokerDialog.newInstance(mGameManager.getTheme().getPalette().getBackgroundColor(), getString(R.string.popup_msg_used_joker), ProfileManager.getPriceJokerLetters(), mGameNativeHelper != null && mGameNativeHelper.hasVideoAd());
            getSupportFragmentManager().beginTransaction().add(confirmDialogFragment, "dialog_used_joker").commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs on every layout where the keyboard is visible, so preference flags limit each dialog to
     * one showing. The first game ever shows the general tutorial, also marks the image tutorial
     * as shown when the theme is type 3, and logs the conversion and tutorial events. Later, the
     * first type 3 theme shows the image tutorial once.
     */
    private void displayTutoFirstTimeGameDialog() {
        if (!AppPrefs.getPrefsApp().getBoolean("tuto_first_time_game_displayed", false)) {
            AppPrefs.getEditorApp().putBoolean("tuto_first_time_game_displayed", true).commit();
            if (mGameManager.getTheme().getType() == 3) {
                AppPrefs.getEditorApp().putBoolean("tuto_image_game_displayed", true).commit();
            }
            final GeneralDialog generalDialog = GeneralDialog.newInstance(this, mGameManager.getTheme().getPalette().getBackgroundColor(), String.format(getString(R.string.popup_msg_first_time_game_tutorial)), false);
            generalDialog.setCanExitPopup(false);
            getSupportFragmentManager().beginTransaction().add(generalDialog, "tuto_first_time_game").commitAllowingStateLoss();

            // LOG ADS
            AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(), "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL", "0.00", true);

            // Log facebook tutorial Completion
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("fb_mobile_tutorial_completion");
        } else {
            if (!AppPrefs.getPrefsApp().
                    getBoolean("tuto_image_game_displayed", false) &&
                    mGameManager.getTheme().getType() == 3) {
                {
                    AppPrefs.getEditorApp().putBoolean("tuto_image_game_displayed", true).commit();
                    final GeneralDialog generalDialog = GeneralDialog.newInstance(this, mGameManager.getTheme().getPalette().getBackgroundColor(), String.format(getString(R.string.popup_msg_first_time_image_theme_tutorial)), false);
                    generalDialog.setCanExitPopup(false);
                    generalDialog.show(getSupportFragmentManager(), "tuto_first_time_game");
                }
            }
        }
    }

    /**
     * The preference key holds the campaign id, such as "start_campaign_42", so each campaign's
     * intro appears once. The start tracking URL is requested only when the campaign has one, and
     * the open event is logged.
     */
    private void displayStartCampaign() {
        if (mCampaign != null && !AppPrefs.getPrefsApp().getBoolean(String.format("start_campaign_%d", mCampaign.getCampaignId()), false)) {
            final StartCampaignDialog startCampaignDialog = StartCampaignDialog.newInstance(mCampaign);
            startCampaignDialog.show(getSupportFragmentManager(), "start_campaign_dialog");

            if (mCampaign.getUrlTrackingStart() != null) {
                NetworkUtils.simpleRequest(mCampaign.getUrlTrackingStart(), "[CAMPAIGN_TRACKING] url tracking START done");
            }

            AppPrefs.getEditorApp().putBoolean(String.format("start_campaign_%d", mCampaign.getCampaignId()), true).commit();

            // Log campaign open
            Bundle params = new Bundle();
            params.putLong("campaign_id", mCampaign.getCampaignId());
            sendAppEventFb("CampaignDidOpen", params);
        }
    }

    /**
     * Shown once per install, on exactly the third error in a row. Setting the counter to 6 stops
     * the share incentive at 5 from following until a correct answer resets the streak.
     */
    private void displayIncentiveJokerDialog() {
        if (!AppPrefs.getPrefsApp().getBoolean("incentive_joker_dialog_displayed", false) && mCountErrorInARow == 3) {
            AppPrefs.getEditorApp().putBoolean("incentive_joker_dialog_displayed", true).commit();
            final IncentiveDialog incentiveDialog = IncentiveDialog.newInstance(this, mGameManager.getTheme().getPalette().getBackgroundColor(), getString(R.string.popup_incentive_msg_use_joker), getString(R.string.popup_incentive_sub_msg_use_joker), R.drawable.bt_joker_anim_1, false);
            incentiveDialog.setCanExitPopup(false);
            incentiveDialog.show(getSupportFragmentManager(), "tuto_incentive_joker");
            mCountErrorInARow = 6;
        }
    }

    /**
     * Shown once per install, on exactly the fifth error in a row; unlike the joker incentive, the
     * player can dismiss it.
     */
    private void displayIncentiveShareDialog() {
        if (!AppPrefs.getPrefsApp().getBoolean("incentive_share_dialog_displayed", false) && mCountErrorInARow == 5) {
            AppPrefs.getEditorApp().putBoolean("incentive_share_dialog_displayed", true).commit();
            final IncentiveDialog incentiveDialog = IncentiveDialog.newInstance(this, mGameManager.getTheme().getPalette().getBackgroundColor(), getString(R.string.popup_incentive_msg_use_sharing), R.drawable.bt_share_small);
            incentiveDialog.setCanExitPopup(true);
            incentiveDialog.show(getSupportFragmentManager(), "tuto_incentive_share");
        }
    }

    /**
     * The counter grows only while at least one incentive dialog is still unshown, and it stops at
     * 5. After both have been shown, it no longer changes on errors.
     */
    private void countErrorInARow() {
        if ((!AppPrefs.getPrefsApp().getBoolean("incentive_joker_dialog_displayed", false) || !AppPrefs.getPrefsApp().getBoolean("incentive_share_dialog_displayed", false)) && mCountErrorInARow < 5) {
            mCountErrorInARow++;
        }
    }

    /**
     * Picture themes share an image taken from the cached drawable name as JPEG. Other themes
     * share plain text with the theme description. Both include the app URL string. Every share
     * counts toward the sharing achievements and is tagged.
     */
    public void shareOnClick(View view) {
        // Share game
        String title = getString(R.string.share_dialog_lbl_share_game);
        String mimeType;
        String shareSubject;
        String shareText;
        Uri imageUri = null;

        if (mGameManager.getTheme() instanceof ThemePicture) {
            mimeType = "image/jpg";
            shareSubject = String.format(getString(R.string.native_share_game_image_subject));
            shareText = String.format(getString(R.string.native_share_game_image_body), getString(R.string.app_frontend_url));
            imageUri = getImageUri(this, ((ThemePicture) mGameManager.getTheme()).getCacheDrawableString());
        } else {
            mimeType = "text/plain";
            shareSubject = String.format(getString(R.string.native_share_game_image_subject));
            shareText = String.format(getString(R.string.native_share_game_text_body), mGameManager.getTheme().getDescription(), getString(R.string.app_frontend_url));
        }

        ShareUtils.shareApp(GameActivity.this, mimeType, title, shareSubject, shareText, imageUri);

        AchievementManager.sharedTheme5Achievement(mGoogleApiClient);
        AchievementManager.sharedTheme20Achievement(mGoogleApiClient);

        ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "share");
    }

    /**
     * Works on the answer GameManager already holds for the joker, and does nothing when there is
     * none. The branches match onGridClick, except that the selection is not cleared before
     * opening an answer whose joker was already used.
     */
    public void jokerOnClick(View view) {
        AnswerPrimary answerPrimaryForJoker = mGameManager.getPrimaryAnswerForJoker();
        if (answerPrimaryForJoker != null) {
            if (answerPrimaryForJoker.isUsedJoker()) {
                // Joker letter already used for this answer
                goToJokerLettersActivity(answerPrimaryForJoker);
            } else {
                if (PlayerManager.isPremium()) {
                    mGameManager.clearSelectedPrimaryAnswerForJoker();
                    useJokerLetter(answerPrimaryForJoker);
                } else {
                    // display confirm used joker letter
                    displayConfirmationJoker();
                }
            }
        }
    }

    /**
     * Once the theme is finished, a submission only clears the field. Otherwise the word is
     * checked with the joker flag false and the current reward, the UI and tables are updated, and
     * a progression sync job is scheduled.
     */
    public void addWordOnClick(View view) {
        if (mGameManager.getTheme().isFinished()) {
            mAddWordEditText.setText("");
        } else {
            String word = mAddWordEditText.getText().toString();
            AnswerPrimary answerPrimaryFind = mGameManager.checkWord(word, false, mReward);

            updateUIAndDataAfterAnswer(answerPrimaryFind);
            GameDataJobService.updateProgression(this);
        }
    }

    public void pictureOnClick(View view) {

        if (mGameManager.getTheme() instanceof ThemePicture) {
            try {
                Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setCancelable(true);
                TouchImageView imageView = new TouchImageView(this);
                int placeholderResId = getResources().getIdentifier(((ThemePicture) mGameManager.getTheme()).getCacheDrawableString(), "drawable", getPackageName());
                RequestCreator creator = Picasso.get().load(((ThemePicture) mGameManager.getTheme()).getPictureUrl());
                if (placeholderResId != 0) {
                    // Only use the placeholder if the picture is bundled as a drawable
                    creator.placeholder(placeholderResId);
                }
                creator.into(imageView);
                dialog.setContentView(imageView);
                dialog.show();
            } catch (Exception e) {
                Crashlytics.logException(e);
                pictureOnLongClick(null);
            }
        }
    }

    public void pictureOnLongClick(View view) {
        if (mGameManager.getTheme() instanceof ThemePicture) {
            if (mCopyrightTextView == null) {
                mCopyrightTextView = (TextView) findViewById(R.id.tv_copyright);
            }
            cancelCopyrightAnimation();

            ValueAnimator fadeInAnim = ObjectAnimator.ofFloat(mCopyrightTextView, "alpha", 0f, 1f); //Fade In
            fadeInAnim.setInterpolator(new DecelerateInterpolator());
            fadeInAnim.setDuration(350);

            ValueAnimator fadeOutAnim = ObjectAnimator.ofFloat(mCopyrightTextView, "alpha", 1f, 0f); //Fade Out
            fadeOutAnim.setInterpolator(new DecelerateInterpolator());
            fadeOutAnim.setDuration(350);
            fadeOutAnim.setStartDelay(3000);

            mAnimationSetCopyright = new AnimatorSet();
            mAnimationSetCopyright.playTogether(fadeInAnim, fadeOutAnim);
            mAnimationSetCopyright.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mCopyrightTextView.setVisibility(View.VISIBLE);
                    mCopyrightTextView.setText(((ThemePicture) mGameManager.getTheme()).getCopyright());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mCopyrightTextView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimationSetCopyright.start();
        }
    }

    /**
     * The joker is marked used once per answer; achievements and the spend event fire only that
     * first time. The grid cell is refreshed on the main thread. USED_JOKER is saved with the
     * update-then-insert pattern, with USED_CLUE set to false. Then the letters screen opens for
     * the answer.
     */
    private void useJokerLetter(final AnswerPrimary answerPrimaryForJoker) {
        if (answerPrimaryForJoker != null) {
            if (!answerPrimaryForJoker.isUsedJoker()) {
                answerPrimaryForJoker.setUsedJoker(true);

                AchievementManager.usedJoker25Achievement(mGoogleApiClient);
                AchievementManager.usedJoker50Achievement(mGoogleApiClient);

                sendUseJokerEventFb();
            }
            ThreadUtil.postInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mScrollView != null && mScrollView.getGridView() != null) {
                        mScrollView.getGridView().refreshAnswerView(answerPrimaryForJoker.getId());
                    }
                }
            });
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("USED_JOKER", answerPrimaryForJoker.isUsedJoker());
        contentValues.put("USED_CLUE", false);
        int n = getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"), contentValues, "ANSWER_ID = ? AND LOCALIZATION_ID = ?", new String[]{String.valueOf(answerPrimaryForJoker.getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});
        if (n == 0) {
            contentValues.put("ANSWER_ID", answerPrimaryForJoker.getId());
            contentValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
            getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"), contentValues);
        }

        goToJokerLettersActivity(answerPrimaryForJoker);
    }

    /**
     * Hides the keyboard and opens the next screen 100 ms later. Regular games get
     * ThemeCompletedActivity with request code 2; campaigns get CampaignCompletedActivity with
     * code 7. The screen height passed on adds the keyboard height back to the root height.
     */
    private void goToThemeCompletedActivity() {
        dismissKeyboard();

        // Open THEME COMPLETED ACTIVITY
        mHandler.postDelayed(new Runnable() {
            public void run() {

                if (mCampaign == null) {
                    Intent intentThemeCompletedActivity = new Intent(GameActivity.this, ThemeCompletedActivity.class);
                    intentThemeCompletedActivity.putExtra("level", mLevel);
                    intentThemeCompletedActivity.putExtra("theme", mGameManager.getTheme());
                    intentThemeCompletedActivity.putExtra("screen_height", mRootView.getHeight() + mHeightKeyboard);
                    intentThemeCompletedActivity.putExtra("num_level", mLevel.getNumLevel());
                    intentThemeCompletedActivity.putExtra("theme_id", mGameManager.getTheme().getId());
                    intentThemeCompletedActivity.putExtra("themeLevel", (Parcelable) getIntent().getParcelableExtra("themeLevel"));

                    if (mLevel.getNumLevel() == 1) {
                        intentThemeCompletedActivity.putExtra("helpDisplayedCount", helpDisplayedCount);
                    }

                    // The unlock number goes up by one only when this level is the last unlocked
                    // one, it has enough stars and it is not the last level. Enough means 1 star
                    // in single-star mode and 2 in multiple-star mode. For example, last unlocked
                    // 5, playing level 5 with 2 stars in multiple-star mode gives 6. Otherwise the
                    // incoming value is passed on unchanged.
                    if (mLevel != null && mLevel.getNumLevel() == getIntent().getExtras().getInt("num_last_level_unlock")
                            && ((!AppManager.isMultipleStarsProgression() && mLevel.getTotalStarsUnlocked() >= 1) || AppManager.isMultipleStarsProgression() && mLevel.getTotalStarsUnlocked() >= 2)
                            && !getIntent().getExtras().getBoolean("is_last_level")) {
                        int levelUnlock = getIntent().getExtras().getInt("num_last_level_unlock") + 1;
                        intentThemeCompletedActivity.putExtra("num_last_level_unlock", levelUnlock);
                    } else {
                        intentThemeCompletedActivity.putExtra("num_last_level_unlock", getIntent().getExtras().getInt("num_last_level_unlock"));
                    }
                    if (mGameManager.getTheme().isFinished() && mIsLastThemeUncompleted) {
                        intentThemeCompletedActivity.putExtra("is_level_completed", true);
                    }
                    startActivityForResult(intentThemeCompletedActivity, 2);
                } else {
                    Intent intentCampaignCompletedActivity = new Intent(GameActivity.this, CampaignCompletedActivity.class);
                    intentCampaignCompletedActivity.putExtra("campaign", mCampaign);

                    startActivityForResult(intentCampaignCompletedActivity, 7);
                }
            }
        }, 100);
    }

    /**
     * Hides the keyboard and starts JokerLettersActivity 150 ms later with request code 3. Regular
     * games add the level number, its display label and the theme position; campaigns only set
     * is_campaign. Launches from a notification get a package-specific action so that screen can
     * tell them apart.
     */
    private void goToJokerLettersActivity(final AnswerPrimary answerPrimaryForJoker, final boolean isFromNotification) {
        dismissKeyboard();

        mHandler.postDelayed(new Runnable() {
            public void run() {
                SoundManager.getInstance().playBonus();
                Intent intentJokerLettersActivity = new Intent(GameActivity.this, JokerLettersActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("answer", answerPrimaryForJoker);
                bundle.putParcelable("theme", mGameManager.getTheme());
                bundle.putString("levelCode", getLevelCode());
                if (mCampaign == null) {
                    bundle.putInt("num_level", mLevel.getNumLevel());
                    if (mIsThemeLevel) {
                        bundle.putString("levelNumber", ((ThemeLevel) getIntent().getParcelableExtra("themeLevel")).getTitle());
                    } else {
                        bundle.putString("levelNumber", Integer.toString(mLevel.getNumLevel()));
                    }
                    bundle.putInt("themeNumber", getThemeNumber());
                    bundle.putBoolean("is_campaign", false);
                } else {
                    bundle.putBoolean("is_campaign", true);
                }
                bundle.putLong("theme_id", mGameManager.getTheme().getId());
                if (isFromNotification) {
                    intentJokerLettersActivity.setAction(getPackageName() + ".Intent.FROM_NOTIFICATION");
                }
                intentJokerLettersActivity.putExtras(bundle);
                startActivityForResult(intentJokerLettersActivity, 3);
            }
        }, 150);
    }

    private void goToJokerLettersActivity(final AnswerPrimary answerPrimaryForJoker) {
        goToJokerLettersActivity(answerPrimaryForJoker, false);
    }

    /**
     * Opens the store with request code 4 and a source tag for analytics. The level and theme ids
     * are added only when they are known.
     */
    private void goToStore(String tag) {
        Intent storeActivity = new Intent(this, StoreActivity.class);
        storeActivity.putExtra("source", tag);
        if (mLevel != null) {
            storeActivity.putExtra("num_level", mLevel.getNumLevel());
        }
        if (mGameManager != null && mGameManager.getTheme() != null) {
            storeActivity.putExtra("theme_id", mGameManager.getTheme().getId());
        }
        startActivityForResult(storeActivity, 4);
    }

    /**
     * Hides the soft keyboard using the word field's window token.
     */
    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAddWordEditText.getWindowToken(), 0);
    }

    /**
     * nextInt(100) returns 0..99, so nb <= 1 passes for 2 values out of 100, about 2% of stops. A
     * sampled stop posts the theme id, all typed answers as JSON and the localization ISO code,
     * with es_US sent as "es-mx". The answers are cleared only on sampled stops and build up
     * otherwise. Errors are only printed.
     */
    private void logServerAnswers() {
        try {
            // Send a sample of the user answers
            int nb = new Random().nextInt(100);
            if (nb <= 1) {
                if (mGameManager.getAllUserAnswers().size() > 0) {
                    FormBody.Builder formBody = new FormBody.Builder().
                            add("p", String.valueOf(mGameManager.getTheme().getId())).
                            add("a", new JSONArray(mGameManager.getAllUserAnswers()).toString());

                    String iso = SettingsManager.getLocalizationSelected().getIso();
                    if (iso.equalsIgnoreCase("es_US")) {
                        iso = "es-mx";
                    }
                    formBody.add("i", iso);

                    Request request = new Request.Builder().post(formBody.build()).url("https://api.wordgame.example/webservices/1.3/answers").build();
                    FirebasePerfOkHttpClient.enqueue(NetworkUtils.getHttpClient().newCall(request), NetworkUtils.EMPTY_CALLBACK);
                }
                mGameManager.clearAllUserAnswers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the destroy event on to whichever fetch thread was started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mFetchAnswerForThemeThread != null) {
            mFetchAnswerForThemeThread.onDestroy();
        }
        if (mFetchAnswerForCampaignThread != null) {
            mFetchAnswerForCampaignThread.onDestroy();
        }
    }

    /**
     * Tags the time spent since the last resume, pauses the fetch threads and sends a sublevel
     * progress event. A picture theme with an empty description is reported as "image".
     */
    @Override
    protected void onPause() {
        super.onPause();

        tagTimeSpent();

        if (mFetchAnswerForThemeThread != null) {
            mFetchAnswerForThemeThread.onPause();
        }
        if (mFetchAnswerForCampaignThread != null) {
            mFetchAnswerForCampaignThread.onPause();
        }

        String themeDescriptionEventFb = mGameManager.getTheme().getDescription();
        if (TextUtils.isEmpty(themeDescriptionEventFb) && mGameManager.getTheme() instanceof ThemePicture) {
            themeDescriptionEventFb = "image";
        }

        sendSublevelProgressEventFb(String.valueOf(mGameManager.getTheme().getId()), themeDescriptionEventFb, mGameManager.getTheme().isFinished(), mGameManager.getTheme().getPercentFind());
    }

    /**
     * Restarts the time-spent clock and resumes the ads helper and fetch threads. A pending video
     * reward toast is shown once here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mGameNativeHelper != null) {
            mGameNativeHelper.onResume();
        }

        mTimestamp = System.currentTimeMillis();
        TagManager.loca().tagScreen(getString(R.string.localytics_screen_game));

        if (mFetchAnswerForThemeThread != null) {
            mFetchAnswerForThemeThread.onResume();
        }
        if (mFetchAnswerForCampaignThread != null) {
            mFetchAnswerForCampaignThread.onResume();
        }

        if(mAmountReward > 0) {
            Toast.makeText(GameActivity.this, getString(R.string.ntf_incentive_reward, mAmountReward), Toast.LENGTH_SHORT).show();
            mAmountReward = 0;
        }
    }

    /**
     * Starts the hint countdown and begins listening for deleted-theme broadcasts while the screen
     * is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startTutorial();
        LocalBroadcastManager.getInstance(this).
            registerReceiver(mDeletedThemesReceiver, new IntentFilter("com.lanrevio.DELETED_THEMES"));
    }

    /**
     * Samples the typed answers for upload, stops the hint countdown and stops listening for
     * deletions. It mirrors onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        logServerAnswers();
        stopTutorial();
        LocalBroadcastManager.getInstance(this).
            unregisterReceiver(mDeletedThemesReceiver);
    }

    /**
     * Request codes: 2 and 7 are the completed screens, and their result always closes this
     * activity. 3 is the letters screen. 4 is the store. 6 only refreshes the coin count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from theme completed / campaign completed activity
        if (requestCode == 2 || requestCode == 7) {
            finish();
        }
        // Result from joker letter activity
        else if (requestCode == 3) {
            updateCountCoins();
            if (resultCode == RESULT_OK) {
                // A successful letters screen returns the answer it solved. Its text goes back
                // through checkWord with the returned joker flag, so GameManager state, coins and
                // tables update exactly as for a typed word.
                AnswerPrimary answerPrimaryFind = data.getExtras().getParcelable("primary_answer_find_with_joker");

                answerPrimaryFind = mGameManager.checkWord(answerPrimaryFind.getAnswer(), answerPrimaryFind.isFindWithJoker(), mReward);

                updateUIAndDataAfterAnswer(answerPrimaryFind);
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled letters screen may still have revealed letters. The used-joker flag
                // is copied onto the first answer whose text matches without regard to case, and
                // its cell is refreshed.
                if (data == null || data.getExtras() == null) {
                    return;
                }

                final AnswerPrimary answerPrimaryFind = data.getExtras().getParcelable("primary_answer_find_with_joker");
                for (final AnswerPrimary answerPrimary : mGameManager.getAnswerPrimaryList()) {
                    if (answerPrimary.getAnswer().equalsIgnoreCase(answerPrimaryFind.getAnswer())) {
                        answerPrimary.setUsedJoker(answerPrimaryFind.isUsedJoker());
                        ThreadUtil.postInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mScrollView != null && mScrollView.getGridView() != null) {
                                    mScrollView.getGridView().refreshAnswerView(answerPrimary.getId());
                                }
                            }
                        });
                        break;
                    }
                }
            }

            // Both outcomes of the letters screen schedule a progression sync.
            GameDataJobService.updateProgression(this);
        }
        // Update count coins
        else if (requestCode == 6) {
            updateCountCoins();
        }
        // Update count coins if we bought coins in the store
        else if (requestCode == 4) {
            // The coin count is refreshed only when the store reports a purchase.
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("have_bought")) {
                    if (data.getBooleanExtra("have_bought", false)) {
                        updateCountCoins();
                    }
                }
            }
        }
    }

    /**
     * Calls startJokerLettersAnimation on every focus change, gained or lost, for example after a
     * dialog or another screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        startJokerLettersAnimation();
    }

    /**
     * Called when the view tree changes in some way. This could be because views were added, removed, or changed visibility, or simply that the layout pass has completed.
     */
    @Override
    public void onGlobalLayout() {

        // The first layout pass sizes the game view and starts the answer fetch, using the
        // campaign thread when mCampaign is set and the theme thread otherwise.
        if (!mFirstOnGlobalLayoutDone) {
            mFirstOnGlobalLayoutDone = true;
            setGameViewHeight();
            if (mCampaign == null) {
                fetchAnswerForCurrentTheme();
            } else {
                fetchAnswerForCurrentCampaign();
            }
        }

        // The keyboard counts as visible when the height difference exceeds 75 dp. For example, at
        // density 3 that means more than 225 px. Its height is stored for setGameViewHeight, and
        // the game view is shrunk to the root height on the first such pass or when it is taller.
        mHeightKeyboard = mRootView.getRootView().getHeight() - mRootView.getHeight();
        if (mHeightKeyboard > 75 * getResources().getDisplayMetrics().density) {

            try {
                AppPrefs.getEditorApp().putInt("height_keyboard", mHeightKeyboard).commit();
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }

            FrameLayout.LayoutParams layoutParamsGame = (FrameLayout.LayoutParams) mGameView.getLayoutParams();

            if (layoutParamsGame.height > mRootView.getHeight() || !mFirstSetHeightGameViewDone) {
                mFirstSetHeightGameViewDone = true;
                layoutParamsGame.height = mRootView.getHeight();
                mGameView.setLayoutParams(layoutParamsGame);
            }

            // Both modes may show the first-time tutorial; campaigns may also show their start
            // dialog. Both methods use stored flags, so repeated layouts do not show them again.
            if (mCampaign == null) {
                displayTutoFirstTimeGameDialog();
            } else {
                displayTutoFirstTimeGameDialog();
                displayStartCampaign();
            }
        }
    }

    /**
     * The back button plays its sound and sends the exit tags after the shared handling.
     */
    @Override
    public void backOnClick(View view) {
        super.backOnClick(view);
        SoundManager.getInstance().playClickSweepNiveau1();
        tagSubLevelOnExit();
    }

    /** GENERAL DIALOG **/
    @Override
    public void positiveOnClick(String tag) {
        if ("dialog_not_enough_coins".equalsIgnoreCase(tag)) {
            goToStore("joker_view_out_of_coins");
        } else if ("dialog_highlight_app".equalsIgnoreCase(tag)) {
            AppNativeAction nativeAction = NativeActionManager.getHighLightAppNativeAction(this);
            if (nativeAction != null) {
                nativeAction.makeAction(this);
            }
        } else if ("deleted_bonus_level_dialog".equalsIgnoreCase(tag)) {
            setResult(RESULT_CANCELED, new Intent().putExtra("goHome", true));
            finish();
        }
    }

    /**
     * Refusing the highlight offer opens the store with no source tag.
     */
    @Override
    public void negativeOnClick(String tag) {
        if ("dialog_highlight_app".equalsIgnoreCase(tag)) {
            goToStore(null);
        }
    }

    /* Rewarded video */
    @Override
    public void showRewardedVideoAd(String tag) {
        if (mGameNativeHelper != null && mGameNativeHelper.hasVideoAd()) {
            // Display ad
            mConfirmTagForReward = tag;
            mGameNativeHelper.showVideoAd();
        }
    }

    /**
     * JOKER DIALOG
     **/
    @Override
    public void onJokerDialogDismissed(String tag, boolean isLaunchedVideo) {
        if (!isLaunchedVideo && mGameNativeHelper != null) {
            mGameNativeHelper.loadVideoAd();
        }
    }

    @Override
    public void onJokerDialogClose(String tag) {
        if ("dialog_used_joker".equalsIgnoreCase(tag)) {
            tagLetterJoker(mGameManager.getPrimaryAnswerForJoker(), false);
            mGameManager.clearSelectedPrimaryAnswerForJoker();
        }
    }

    @Override
    public void onJokerDialogValidate(String tag, boolean debitCoins) {
        if ("dialog_used_joker".equalsIgnoreCase(tag)) {

            /*
             * 1. Enough coins?
             * 2. Highlight available? -> show highlight
             * 3. Not enough coins
             */
            if (debitCoins && !PlayerManager.canDebitCoins(ProfileManager.getPriceJokerLetters())) {
                final AppNativeAction highlightNativeAction = NativeActionManager.getHighLightAppNativeAction(this);
                if (highlightNativeAction == null) {
                    // Display coins store dialog
                    final GeneralDialog generalDialog = GeneralDialog.newInstance(this, mGameManager.getTheme().getPalette().getBackgroundColor(), getString(R.string.popup_msg_not_enough_coins), false);
                    generalDialog.setCanExitPopup(false);

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                generalDialog.show(getSupportFragmentManager(), "dialog_not_enough_coins");
                            }
                        }, 550);
                    else
                        generalDialog.show(getSupportFragmentManager(), "dialog_not_enough_coins");

                } else {
                    // Display highlight dialog
                    final HighLightAppIncentiveDialog dialog = HighLightAppIncentiveDialog.newInstance(
                            this,
                            mGameManager.getTheme().getPalette().getBackgroundColor(),
                            highlightNativeAction.getHighlightTitle(),
                            highlightNativeAction.getHighlightAppName(),
                            highlightNativeAction.getHighlightUrlAppIcon(),
                            highlightNativeAction.getVerb(),
                            highlightNativeAction.getQuantity()
                    );

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show(getSupportFragmentManager(), "dialog_highlight_app");
                            }
                        }, 550);
                    } else
                        dialog.show(getSupportFragmentManager(), "dialog_highlight_app");
                }
            } else {
                final AnswerPrimary answerPrimaryForJoker = mGameManager.getPrimaryAnswerForJoker();
                if (answerPrimaryForJoker != null) {
                    if (debitCoins) {
                        PlayerManager.debitCoins(ProfileManager.getPriceJokerLetters());
                        AchievementManager.withdrawnCoins500Achievement(mGoogleApiClient, ProfileManager.getPriceJokerLetters());
                        sendSpentCreditEventFb(ProfileManager.getPriceJokerLetters());
                        sendSpentCreditLocalytics(ProfileManager.getPriceJokerLetters(), mGameManager.getTheme().getId());
                    }

                    updateCountCoins();

                    mGameManager.clearSelectedPrimaryAnswerForJoker();
                    useJokerLetter(answerPrimaryForJoker);

                    tagLetterJoker(answerPrimaryForJoker, true);
                    ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "letterJoker");
                }
            }
            mGameManager.clearSelectedPrimaryAnswerForJoker();
        }
    }

    /**
     * Skips tagging when there is no answer. The event always records the letter joker's price,
     * even when a video paid for it.
     */
    private void tagLetterJoker(AnswerPrimary letterJokerAnswer, boolean isValidated) {
        if (letterJokerAnswer != null) {
            TagManager.loca().event("Joker")
                    .attribute("LevelCode", getLevelCode())
                    .attribute("ConfirmationMessage", isValidated ? "yes" : "no")
                    .attribute("TapFrom", "MainTile")
                    .attribute("WordLabel", letterJokerAnswer.getAnswer())
                    .attribute("JokerUsed", "Letter")
                    .attribute("PercentAssociated", letterJokerAnswer.getPercent())
                    .attribute("CoinsSpent", ProfileManager.getPriceJokerLetters())
                    .tag();
        }
    }

    /**
     * INCENTIVE DIALOG
     **/

    @Override
    public void makeActionOnClick(String tag) {
        if ("tuto_incentive_joker".equalsIgnoreCase(tag)) {
            AnswerPrimary answerPrimaryForJoker = mGameManager.getPrimaryAnswerForJoker();
            mGameManager.clearSelectedPrimaryAnswerForJoker();
            useJokerLetter(answerPrimaryForJoker);
        } else if ("tuto_incentive_share".equalsIgnoreCase(tag)) {
            shareOnClick(null);
        }
    }

    @Override
    public void onNativeActionRewarded(final NativeAction nativeAction) {
        super.onNativeActionRewarded(nativeAction);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCountCoins();
                if(mScrollView != null) {
                    mScrollView.setNativeAd(null);
                }
                AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, nativeAction.getQuantity());
            }
        });
    }

    /**
     * The thread posts its answer list to mHandler under thread id 4, which the handler accepts
     * only while the thread is running.
     */
    public void fetchAnswerForCurrentTheme() {
        mFetchAnswerForThemeThread = new FetchAnswerForThemeThread(mHandler, mGameManager.getTheme().getId());
        mFetchAnswerForThemeThread.start();
    }

    public void fetchAnswerForCurrentCampaign() {
        mFetchAnswerForCampaignThread = new FetchAnswerForCampaignThread(mHandler, mGameManager.getTheme().getId());
        mFetchAnswerForCampaignThread.start();
    }

    /**
     * Sets STARTED to 1 in theme_level_state_table for the row whose _id is the level id.
     * Campaigns skip this. It only updates, so nothing changes when no row matches.
     */
    private void setThemeLevelStarted() {

        if (mCampaign == null) {
            ContentValues values = new ContentValues();
            values.put("STARTED", 1);
            getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_level_state_table"), values, "_id = ?", new String[]{String.valueOf(mLevel.getId())});
        }
    }

    /**
     * Marks the level finished only when the level reports all stars unlocked and this is not a
     * campaign; like the start mark, it only updates.
     */
    private void setThemeLevelFinished() {
        if (mCampaign == null && mLevel.allStarsUnlocked()) {
            ContentValues values = new ContentValues();
            values.put("FINISHED", 1);
            getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_level_state_table"), values, "_id = ?", new String[]{String.valueOf(mLevel.getId())});
        }
    }

    /**
     * The hint bubble is enabled only on level 1 of regular levels, outside campaigns and theme
     * levels, and only until a theme has been finished.
     */
    private void initializeTutorial() {
        if (mCampaign == null && mLevel.getNumLevel() == 1) {
            if (AppPrefs.getPrefsApp().getBoolean("PREF_TUTO_BUBBLE_FIRST_LEVEL", true) && !mIsThemeLevel) {
                showTutorial = true;
                startTutorial();
            }
        }
    }

    /**
     * Removing the pending task before posting restarts the 20-second countdown, so repeated calls
     * never stack several hints.
     */
    public void startTutorial() {
        if (showTutorial) {
            mHandler.removeCallbacks(tutorialTask);
            mHandler.postDelayed(tutorialTask, 20000);
        }
    }

    public void stopTutorial() {
        if (showTutorial) {
            mHandler.removeCallbacks(tutorialTask);
        }
    }

    /**
     * Skips if the bubble is already visible. The hint names the unfound answer with the highest
     * percent and shows nothing when every answer is found. Each display raises HELP_DISPLAYED,
     * which is saved with an update only. The bubble fades in over 350 ms. The listener is set to
     * null because a view's animate() reuses one property animator, and hideTutorial's listener
     * would otherwise set GONE when this fade-in ends.
     */
    private void showTutorial() {
        if (mContainerTutorial.getVisibility() != View.VISIBLE) {
            String answerWithHighestValue = findAnswerWithHighestValue();
            if (answerWithHighestValue != null) {
                helpDisplayedCount++;
                ThemeSummaryTaggingService.update(GameActivity.this, mGameManager.getTheme().getId(), "helpDisplayed");
                ContentValues contentValues = new ContentValues();
                contentValues.put("HELP_DISPLAYED", helpDisplayedCount);
                getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_progression"), contentValues, "THEME_ID = ? AND LOCALIZATION_ID = ?", new String[]{String.valueOf(mGameManager.getTheme().getId()), String.valueOf(SettingsManager.getLocalizationSelected().getId())});

                mTextTutorial.setText(getString(R.string.game_text_tutorial, answerWithHighestValue));
                mContainerTutorial.setVisibility(View.VISIBLE);
                mContainerTutorial.setAlpha(0);
                mContainerTutorial.clearAnimation();
                mContainerTutorial.animate()
                        .alpha(1)
                        .setDuration(350)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(null);
            }
        }
    }

    /**
     * Fades the bubble out and sets it GONE at the end; showTutorial relies on that GONE state to
     * show it again.
     */
    private void hideTutorial() {
        if (showTutorial) {
            mContainerTutorial.clearAnimation();
            mContainerTutorial.animate()
                    .alpha(0)
                    .setDuration(350)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mContainerTutorial.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
    }

    /**
     * Takes the first unfound answer and replaces it only when a later one has a strictly higher
     * percent, so ties keep the earlier answer. For example, percents 30, 45, 45 pick the first
     * 45. It returns null when every answer is found.
     */
    private String findAnswerWithHighestValue() {
        AnswerPrimary pick = null;
        for (AnswerPrimary a : mGameManager.getAnswerPrimaryList()) {
            if (!a.isFind()) {
                if (pick == null) {
                    pick = a;
                } else if (a.getPercent() > pick.getPercent()) {
                    pick = a;
                }
            }
        }

        return pick != null ? pick.getAnswer() : null;
    }

    /**
     * Wraps the bubble's background for tinting, so the bubble follows the theme and scroll
     * colors.
     */
    private void setBubbleColor(int color) {
        Drawable originalDrawable = mTextTutorial.getBackground();
        Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        mTextTutorial.setBackground(wrappedDrawable);
    }

    /**
     * Moving the app to the background sends the same exit tags as leaving the screen.
     */
    @Override
    protected void onBackground() {
        super.onBackground();
        tagSubLevelOnExit();
    }

    /* User press physical back button */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        tagSubLevelOnExit();
    }

    /**
     * Records the remaining time spent, then sends the summary's final tag with the theme's
     * percent and the player's coins.
     */
    private void tagSubLevelOnExit() {
        tagTimeSpent();

        Theme theme = mGameManager.getTheme();
        ThemeSummaryTaggingService.tag(this, theme.getId(), false, theme.getPercentFind(), PlayerManager.getCoins());
    }

    /**
     * Sends whole seconds since the last timestamp and moves the timestamp forward, so no span is
     * counted twice. For example, 95 400 ms gives 95, because integer division drops the rest.
     */
    private void tagTimeSpent() {
        long timestamp = System.currentTimeMillis();
        long spent = timestamp - mTimestamp;
        mTimestamp = timestamp;

        Theme theme = mGameManager.getTheme();
        ThemeSummaryTaggingService.update(this, theme.getId(), "timeSpent", spent / 1000L);
    }
}
