/*
 * Runs one play screen where the player types words to find the answers of a theme, in one of
 * three modes: a numbered level, a theme level or a campaign. onCreate reads the theme, level,
 * campaign and theme level from the launch intent into a GameManager, and setupUI builds a
 * GameViewsDelegate for the views. The first global layout pass starts a background thread that
 * fetches the answers and posts them to mHandler, which passes them to the manager and the answer
 * scroll view. Each submitted word goes through GameManager.checkWord and then
 * updateUIAndDataAfterAnswer, which stores progress through the content provider and settles
 * stars, coins and the activity result once the theme is finished. Jokers, rewarded video,
 * premium, timed hints and the screens opened for a result all act on the answer selected in
 * GameManager and come back through onActivityResult by request code.
 */
package com.lanrevio.ninetyfour.percent.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrevio.ninetyfour.percent.CampaignCompletedActivity;
import com.lanrevio.ninetyfour.percent.GoogleGameServiceActivity;
import com.lanrevio.ninetyfour.percent.JokerLettersActivity;
import com.lanrevio.ninetyfour.percent.PremiumAskActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.StoreActivity;
import com.lanrevio.ninetyfour.percent.ThemeCompletedActivity;
import com.lanrevio.ninetyfour.percent.ads.AdViewDelegate;
import com.lanrevio.ninetyfour.percent.ads.OnBannerLoadedListener;
import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.customview.answer.AbstractAnswerGridView;
import com.lanrevio.ninetyfour.percent.customview.answer.AnswerHorizontalScrollView;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.dialog.ConfirmJokerDialogFragment;
import com.lanrevio.ninetyfour.percent.dialog.GeneralDialog;
import com.lanrevio.ninetyfour.percent.dialog.HighLightAppIncentiveDialog;
import com.lanrevio.ninetyfour.percent.dialog.IncentiveDialog;
import com.lanrevio.ninetyfour.percent.dialog.StartCampaignDialog;
import com.lanrevio.ninetyfour.percent.manager.AchievementManager;
import com.lanrevio.ninetyfour.percent.manager.AppManager;
import com.lanrevio.ninetyfour.percent.manager.GameManager;
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager;
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.ProfileManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign;
import com.lanrevio.ninetyfour.percent.model.nativeaction.AppNativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction;
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialGameActivity;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;
import com.lanrevio.ninetyfour.percent.premium.PremiumDelegate;
import com.lanrevio.ninetyfour.percent.premium.PremiumManager;
import com.lanrevio.ninetyfour.percent.receiver.AlarmReceiver;
import com.lanrevio.ninetyfour.percent.save.service.GameDataWorker;
import com.lanrevio.ninetyfour.percent.tag.database.model.ThemeSummary;
import com.lanrevio.ninetyfour.percent.tag.service.ThemeSummaryTaggingService;
import com.lanrevio.ninetyfour.percent.thread.FetchAnswerForCampaignThread;
import com.lanrevio.ninetyfour.percent.thread.FetchAnswerForThemeThread;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.GameNativeHelper;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;
import com.lanrevio.ninetyfour.percent.utils.ShareUtils;
import com.lanrevio.ninetyfour.percent.utils.extension.ContextExtensions;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.ArraysKt;

/**
 * Implements the callback interfaces of its dialogs, the answer scroll view, the grid's find
 * animation, the banner and the premium delegate, so all of those components report back to this
 * one object. Subclasses can change behaviour through the protected hooks canClickOnGridForJoker,
 * isJokerFree, hasBannerAd, getLayoutId and onAnswersSet, and through the protected fields below.
 */
@SuppressWarnings("ConstantConditions")
public class GameActivity extends GoogleGameServiceActivity
        implements ViewTreeObserver.OnGlobalLayoutListener, GeneralDialog.ButtonGeneralDialogOnClick, IncentiveDialog.ButtonIncentiveDialogOnClick, ConfirmJokerDialogFragment.DialogListener, AnswerHorizontalScrollView.OnScrollListener,
        AnswerHorizontalScrollView.OnClickListener, AbstractAnswerGridView.OnFindAnimationListener, OnBannerLoadedListener, PremiumDelegate.PremiumListener {

    //--------------------------------------------------------------------------
    // Ad

    protected AdViewDelegate    mAdViewDelegate;

    //--------------------------------------------------------------------------
    // Constants
    private static final String TAG                             = "GameActivity";
    /**
     * Intent extra key for a Campaign parcelable. When it is present, onCreate switches the screen
     * to campaign mode, and answer progress is then written to the campaign tables instead of the
     * level tables.
     */
    public static final String PARAM_CAMPAIGN                   = "campaign";

    //--------------------------------------------------------------------------
    // Thread

    private FetchAnswerForThemeThread                            mFetchAnswerForThemeThread;
    /**
     * At most one of the two fetch threads is created, on the first layout pass, chosen by whether
     * mCampaign is set. Either may still be null when a lifecycle method runs, which is why every
     * call on them is null-checked.
     */
    private FetchAnswerForCampaignThread                        mFetchAnswerForCampaignThread;

    //--------------------------------------------------------------------------
    // Components

    protected GameManager                                       mGameManager;
    /**
     * Level that holds the current theme. In theme level mode it is built from the ThemeLevel by
     * Level.transform in openMeForResult, and it stays null when no "level" extra is passed.
     */
    protected Level                                             mLevel;
    /**
     * Created in setupUI and used by almost every method, so any code that runs before setupUI
     * must not touch it.
     */
    protected GameViewsDelegate                                 mGVDelegate;

    //--------------------------------------------------------------------------
    // Variables
    protected boolean                                           mIsTutorialLevel;
    /**
     * onGlobalLayout fires on every layout pass, including each time the keyboard opens or closes;
     * this flag limits the one-time view setup and the answer fetch to the first pass.
     */
    private boolean                                             mFirstOnGlobalLayoutDone        = false;
    /**
     * Height in pixels taken by the soft keyboard, measured in onGlobalLayout.
     * goToThemeCompletedActivity adds it back to the visible root height to pass the full screen
     * height on.
     */
    private int                                                 mHeightKeyboard;
    /**
     * Set from the launch intent. The level openMeForResult sets it to true when the level already
     * has exactly 2 stars, meaning this theme is the last one left. creditCoinsForLevelCompleted
     * then pays the level bonus.
     */
    private boolean                                             mIsLastThemeUncompleted         = false;
    private Campaign                                            mCampaign;
    private ThemeLevel                                          mThemeLevel                     = null;
    /**
     * True only when a "themeLevel" extra was passed. It selects the theme level tables, the
     * reward source and the level code format.
     */
    private boolean                                             mIsThemeLevel                   = false;
    /**
     * Wrong answers in a row, used only to time the two incentive dialogs. It stops growing at 5
     * and is reset to 0 by a right answer. After the joker dialog at 3, it is set to 6. That value
     * can no longer grow or reach 5, so the share dialog waits for a right answer and a fresh run
     * of errors.
     */
    private int                                                 mCountErrorInARow;
    /**
     * Last horizontal scroll offset of the answer list. onAnswerHorizontalScrollEnded reads it to
     * know whether the list is back at its start.
     */
    private int                                                 mScrollX;
    /**
     * Holds only the delayed scroll back to the first answer, so removeCallbacksAndMessages(null)
     * on it cancels exactly that task and nothing else.
     */
    private Handler                                             mScrollAnimatorHandler          = new Handler();
    /**
     * Start of the current time-spent slice. It is set in onResume and moved forward by each
     * tagTimeSpent call.
     */
    private long                                                mTimestamp;

    /**
     * True when the screen was opened with an answer from a notification. It is consumed once,
     * when the answers arrive, to open the joker letters screen for that answer.
     */
    private boolean                                             mFromNotification               = false;
    /**
     * Coins earned from a rewarded video outside the joker flow. The value is kept until the next
     * onResume so a toast can report it, and is then reset to 0.
     */
    private int                                                 mAmountReward                   = 0;
    /**
     * Tag of the joker dialog that asked for a rewarded video. Null means the video was started
     * from elsewhere, and in that case onVideoAdRewarded credits coins instead of granting a
     * joker.
     */
    private String                                              mConfirmTagForReward;
    private GameNativeHelper                                    mGameNativeHelper;

    /**
     * Enables the timed hint. Only initializeHelp sets it, so startHelp and stopHelp do nothing on
     * other levels.
     */
    protected boolean                                           showHelp;
    /**
     * Hint counter for the theme. onCreate loads it from theme_progression, but only for level 1
     * outside campaigns. showHelp increments and stores it, and it is passed to
     * ThemeCompletedActivity on level 1.
     */
    private int                                                 helpDisplayedCount;
    /**
     * Kept as one final instance because mHandler.removeCallbacks only removes a runnable that is
     * the same object that was posted.
     */
    private final Runnable helpTask                  = () -> showHelp();
    /**
     * Set by a header long click so that the next header click is ignored, instead of also
     * counting as a picture click.
     */
    private boolean                                             longClickDone;
    private PremiumDelegate                                     mPremiumDelegate;
    /**
     * Cleared by onPremiumUnavailable. The joker confirmation dialog offers premium only while
     * this is true and the player is not already premium.
     */
    private boolean                                             mCanBuyPremium                  = true;
    /**
     * Set after each word submitted outside the tutorial subclass. checkForDisplayingInterstitial
     * shows at most one interstitial for it and then clears the flag.
     */
    private boolean                                             waitForDisplayingInterstitial   = false;

    /**
     * Wrong answers since the last right one. When it reaches 5, the joker confirmation dialog
     * opens and the count starts again from 0.
     */
    protected int                                               numberFailedTries               = 0;

    /**
     * Stays at -1 when there is no level, and that value is sent as-is to the analytics step start
     * and step end calls.
     */
    protected int                                               numLevel                        = -1;
    /**
     * Coins passed to checkWord for the theme: the theme's own reward in theme level mode,
     * otherwise the profile's amount for a finished theme.
     */
    private int                                                 mReward;
    /**
     * Registered in onStart and unregistered in onStop, so it only reacts to theme deletions while
     * the screen is visible.
     */
    private BroadcastReceiver mDeletedThemesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long[] deletedThemeIds = intent.getLongArrayExtra("deletedThemeIds");

            // In plain level mode neither branch runs, so the flag stays false and no dialog is
            // shown.
            boolean isConcernedByDeletedThemeIds = false;
            int titleId = 0;

            if (mCampaign != null) {
                titleId = R.string.deleted_campaign;
                // In campaign mode the match uses the campaign's theme id; in theme level mode it
                // uses the id of the theme being played.
                isConcernedByDeletedThemeIds = ArraysKt.contains(deletedThemeIds, mCampaign.getThemeId());
            } else if (mIsThemeLevel) {
                titleId = R.string.deleted_themeLevel;
                isConcernedByDeletedThemeIds = ArraysKt.contains(deletedThemeIds, mGameManager.getTheme().getId());
            }

            if (isConcernedByDeletedThemeIds) {
                // The dialog tag "deleted_bonus_level_dialog" is what positiveOnClick matches to
                // close this screen with a goHome result.
                GeneralDialog deletedBonusLevelDialog = GeneralDialog.newInstance(
                        GameActivity.this, mGameManager.getTheme().getPalette().getBackgroundColor(),
                        getString(titleId), false
                );

                deletedBonusLevelDialog.show(getSupportFragmentManager(), "deleted_bonus_level_dialog");
            }
        }
    };
    /**
     * Makes sure onGlobalLayout resizes the game view the first time the keyboard is seen, even if
     * the stored keyboard height is already as large.
     */
    private boolean                                             mFirstSetHeightGameViewDone     = false;

    /**
     * Opens a theme level with request code 10. The ThemeLevel is also converted into a Level so
     * that the level-based code paths, such as stars and the level id, work for it too.
     */
    public static void openMeForResult(Activity activity, Theme theme, ThemeLevel themeLevel) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra("theme", theme);
        intent.putExtra("level", Level.transform(themeLevel));
        intent.putExtra("themeLevel", themeLevel);

        ContextExtensions.startActivityForResultAnimated(activity, intent, 10);
    }

    /**
     * Same as the plain theme level launcher. When an answer is given, it is passed along so the
     * joker letters screen opens for it once the answers have loaded.
     */
    public static void openMeForResult(Activity activity, Theme theme, ThemeLevel themeLevel, AnswerPrimary notificationClickedAnswerPrimary) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra("theme", theme);
        intent.putExtra("level", Level.transform(themeLevel));
        intent.putExtra("themeLevel", themeLevel);

        if (notificationClickedAnswerPrimary != null) {
            intent.putExtra("notification_answer_primary", notificationClickedAnswerPrimary);
        }

        ContextExtensions.startActivityForResultAnimated(activity, intent, 10);
    }

    /**
     * Opens a theme of a numbered level. isLastThemeUncompleted is true exactly when the level has
     * 2 stars; for example, a level with 2 of 3 stars gets true. num_last_level_unlock and
     * is_last_level are read back in goToThemeCompletedActivity to decide which level unlocks
     * next.
     */
    public static void openMeForResult(Activity activity, Theme theme, Level level, int numLastLevelUnlock,
                                       boolean isLastLevel, AnswerPrimary notificationClickedAnswerPrimary) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra("theme", theme);
        intent.putExtra("level", level);
        intent.putExtra("isLastThemeUncompleted", level.getTotalStarsUnlocked() == 2);
        intent.putExtra("num_last_level_unlock", numLastLevelUnlock);
        intent.putExtra("is_last_level", isLastLevel);

        if (notificationClickedAnswerPrimary != null) {
            intent.putExtra("notification_answer_primary", notificationClickedAnswerPrimary);
        }

        ContextExtensions.startActivityForResultAnimated(activity, intent, 10);
    }

    //--------------------------------------------------------------------------
    // Inherited methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -- TagManagement
        TagManager.loca().event("GamePlayed").tag();
        Adjust.trackEvent(new AdjustEvent("u3ettq"));

        // Created first, because onDestroy and onActivityResult call it without a null check.
        mPremiumDelegate = new PremiumDelegate(this, "BannerJoker");

        // Holds the theme, the campaign, the fetched answers and the answer selected for a joker.
        // The rest of the activity reads game state only through it.
        mGameManager = new GameManager();

        Bundle extras = getIntent().getExtras();
        // With no extras at all, no theme is set, and the check below finishes the activity.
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
            if (extras.containsKey(PARAM_CAMPAIGN)) {
                mCampaign = extras.getParcelable(PARAM_CAMPAIGN);
                // The campaign is given to the manager as well, so that answer checks can take
                // campaign mode into account.
                mGameManager.setCampaign(mCampaign);
            }
            if (mLevel != null) {
                numLevel = mLevel.getNumLevel();
            }
            mThemeLevel = getIntent().getParcelableExtra("themeLevel");
            // mIsThemeLevel is derived here, and only when extras exist; without extras it keeps
            // its false default.
            mIsThemeLevel = mThemeLevel != null;
        }

        // finish() only schedules the close, so the setup code after this block still runs in the
        // same call.
        if (!mGameManager.themeIsSetted()) {
            Log.w(TAG, "Theme not set");
            finish();
        } else {
            TagManager.log("Theme : " + getLevelCode());
        }

        // The hint counter is only read for level 1 outside campaigns, and that is the only place
        // the timed help can be enabled. When no row exists, the count stays at 0.
        if (mCampaign == null && mLevel != null && mLevel.getNumLevel() == 1) {
            Cursor q = getContentResolver().query(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_progression"),
                    new String[]{"HELP_DISPLAYED"},
                    "THEME_ID = ? AND LOCALIZATION_ID = ?",
                    new String[]{String.valueOf(mGameManager.getTheme().getId()),
                            String.valueOf(SettingsManager.getLocalizationSelected().getId())},
                    null
            );
            if (q != null) {
                if (q.getCount() > 0) {
                    q.moveToFirst();
                    helpDisplayedCount = q.getInt(q.getColumnIndex("HELP_DISPLAYED"));
                }
                q.close();
            }
        }

        // Fixed once per screen, and the same value is used for typed answers and for answers
        // found with a joker.
        mReward = mIsThemeLevel ? mGameManager.getTheme().getReward() : ProfileManager.getCoinsCountThemeFinished();

        // Runs only on the first creation and not when the activity is recreated from saved state,
        // so the theme summary is not started again.
        if (savedInstanceState == null) {
            initThemeTagging();
        }

        // The layout comes from the overridable getLayoutId and must be set before setupUI, which
        // builds the delegates on those views.
        setContentView(getLayoutId());
        setupUI();

        // Created after setupUI, and its callbacks onAdLoaded and onNoAdLoaded write into the
        // scroll view owned by mGVDelegate.
        mGameNativeHelper = new GameNativeHelper(this, mCampaign, getString(R.string.tag_page_sub_level));

        if (mIsThemeLevel) {
            // Marks the theme level as STARTED in the state table as soon as it is opened.
            setThemeLevelStarted();
        }

        // Subclasses can turn the banner off through hasBannerAd; the delegate itself is still
        // created in setupUI either way.
        if (hasBannerAd()) {
            mAdViewDelegate.loadBanner();
        }
        TagManager.fp().stopTrace("game_screen");

        initAdmobMediationInterstitial();
    }

    /**
     * Builds the ThemeSummary that later update and tag calls add to. Its name is the campaign
     * title or the theme description. Its detail name is the theme level title or the level
     * number, and it is empty in campaign mode. Any exception is recorded and swallowed, so
     * tagging cannot break onCreate.
     */
    private void initThemeTagging() {
        try {
            Theme theme = mGameManager.getTheme();
            String themeName = mCampaign == null ? theme.getDescription() : mCampaign.getTitle();

            String granulateName = "";
            if (mCampaign == null) {
                if (mIsThemeLevel) {
                    if (mThemeLevel != null) {
                        granulateName = mThemeLevel.getTitle();
                    }
                } else {
                    if (mLevel != null) {
                        granulateName = Integer.toString(mLevel.getNumLevel());
                    }
                }
            }

            ThemeSummary summary = new ThemeSummary(theme.getId(), mCampaign != null, mIsThemeLevel, themeName, getThemeNumber(), granulateName, getLevelCode(), getCurrentCoinsCount(), theme.getPercentFind());
            ThemeSummaryTaggingService.init(this, summary);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Native ad callback. The ad is only handed over when the answer scroll view exists.
     */
    public void onAdLoaded(Object o) {
        if (mGVDelegate.getScrollView() != null) {
            mGVDelegate.getScrollView().setNativeAd(o);
        }
    }

    /**
     * If a joker dialog started the video, a full view grants the joker without charging coins,
     * and an early close clears the selection. The tag event reads mConfirmTagForReward before it
     * is reset, so RewardFrom still tells the joker case from the sub level case.
     */
    public void onVideoAdClosed(boolean isRewarded) {
        if (mConfirmTagForReward != null) {
            if (isRewarded) {
                onJokerDialogValidate(mConfirmTagForReward, false);
            } else {
                onJokerDialogClose(mConfirmTagForReward);
            }
        }

        TagManager.loca().event("RewardVideo")
                .attribute("RewardCompleted", isRewarded ? "yes" : "no")
                .attribute("RewardFrom", mConfirmTagForReward == null ? "sublevel" : "joker")
                .attribute("RewardContext", getLevelCode()).tag();

        mConfirmTagForReward = null;
    }

    /**
     * Coins are credited only for videos not tied to a joker, because joker videos are settled in
     * onVideoAdClosed. The amount is kept for the toast shown on the next onResume.
     */
    public void onVideoAdRewarded(int amount) {
        if (mConfirmTagForReward == null) {
            // Give reward
            NativeActionManager.setIncentiveUser();
            PlayerManager.creditCoins(amount);
            AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, amount);
            updateCountCoins();
            mAmountReward = amount;
        }
    }

    /**
     * Clears the native ad slot in the scroll view when no ad could be loaded.
     */
    public void onNoAdLoaded() {
        if (mGVDelegate.getScrollView() != null) {
            mGVDelegate.getScrollView().setNativeAd(null);
        }
    }

    /**
     * Returns the 1-based position of the current theme in its level or theme level, and always 1
     * for a campaign. For example, a theme third in the list gives indexOf 2, so the result is 3.
     * A theme missing from the list gives -1 + 1 = 0.
     */
    protected int getThemeNumber() {
        int index = 1;

        if (mCampaign != null) {
            index = 1;
        } else {
            if (mIsThemeLevel) {
                if (mThemeLevel != null && mThemeLevel.getThemes() != null) {
                    index = mThemeLevel.getThemes().indexOf(mGameManager.getTheme()) + 1;
                }
            } else {
                if (mLevel == null || mLevel.getThemes() == null || !mGameManager.themeIsSetted()) {
                    index = 1;
                } else {
                    index = mLevel.getThemes().indexOf(mGameManager.getTheme()) + 1;
                }
            }
        }

        return index;
    }

    /**
     * Builds the label used in tags and in the joker letters screen: the campaign title,
     * "title-position" for a theme level, or "level-position" otherwise. For example, the second
     * theme of level 4 gives "4-2". Without the data needed, it stays "none".
     */
    protected String getLevelCode() {
        String levelCode = "none";
        if (mCampaign != null) {
            levelCode = mCampaign.getTitle();
        } else {
            if (mIsThemeLevel) {
                if (mThemeLevel != null && mThemeLevel.getThemes() != null) {
                    levelCode = mThemeLevel.getTitle() + "-" + (mThemeLevel.getThemes().indexOf(mGameManager.getTheme()) + 1);
                }
            } else {
                if (mLevel != null && mLevel.getThemes() != null && mGameManager.themeIsSetted()) {
                    levelCode = mLevel.getNumLevel() + "-" + (mLevel.getThemes().indexOf(mGameManager.getTheme()) + 1);
                }
            }
        }

        return levelCode;
    }

    protected int getCurrentCoinsCount() {
        return PlayerManager.getCoins();
    }

    /**
     * Theme levels, and themes without a palette, use one fixed background colour; every other
     * theme uses its palette colour. The delegates are built here so a subclass can change what
     * setupUI creates.
     */
    protected void setupUI() {
        int bgColor;

        if (mIsThemeLevel || mGameManager.getTheme() == null || mGameManager.getTheme().getPalette() == null) {
            bgColor = Color.parseColor("#1A2960");
        } else {
            bgColor = mGameManager.getTheme().getPalette().getBackgroundColor();
        }


        mGVDelegate = new GameViewsDelegate(this, mGameManager, bgColor, mIsThemeLevel);
        mGVDelegate.setup();

        mAdViewDelegate = new AdViewDelegate(this, "banner_ingame", true, "InGame Screen");
        mAdViewDelegate.setup();
    }

    /**
     * Cancels any pending automatic return to the first answer, so it does not pull the list back
     * while the player is scrolling.
     */
    @Override
    public void onAnswerHorizontalScrollStarted() {
        stopReturnToFirstItemGridView();
    }

    @Override
    public void onAnswerHorizontalScrollChanged(int scrollX) {
        mScrollX = scrollX;

        mGVDelegate.animateOnAnswerHorizontalScroll(scrollX);
        mGVDelegate.cancelCopyrightAnimation();
    }

    /**
     * A final offset of 0 or less means the list is back at its start, so the percent view is
     * scaled up again.
     */
    @Override
    public void onAnswerHorizontalScrollEnded() {
        if (mScrollX <= 0) {
            // Display text
            mGVDelegate.scalePercentView();
        }
    }

    /**
     * A click that follows a long click only resets the flag, so one press never counts as both
     * kinds of click.
     */
    @Override
    public void onHeaderClick() {
        if (longClickDone) {
            longClickDone = false;
        } else {
            mGVDelegate.onPictureClick();
        }
    }

    @Override
    public void onHeaderLongClick() {
        mGVDelegate.pictureOnLongClick(null);

        longClickDone = true;
    }

    /**
     * Runs only for answers not yet found, and only when the subclass allows grid jokers. An
     * answer that already has its joker reopens the letters screen. Otherwise, premium players and
     * free jokers get it at once, and everyone else sees the confirmation dialog. The selection is
     * kept so onJokerDialogValidate can use it later.
     */
    @Override
    public void onGridClick(AnswerPrimary answerPrimary) {
        if (!answerPrimary.isFind() && canClickOnGridForJoker()) {
            mGameManager.setSelectedPrimaryAnswerForJoker(answerPrimary);

            if (answerPrimary.isUsedJoker()) {
                mGameManager.clearSelectedPrimaryAnswerForJoker();
                goToJokerLettersActivity(answerPrimary);
            } else {
                AnswerPrimary answerPrimaryForJoker = mGameManager.getPrimaryAnswerForJoker();
                AppLog.d("[BUG] answerPrimaryForJoker: " + answerPrimaryForJoker.getAnswer());
                if (PlayerManager.isPremium() || isJokerFree()) {
                    mGameManager.clearSelectedPrimaryAnswerForJoker();
                    // For premium players with paid jokers, hasDebited is true, so the joker
                    // achievements and event count even though no coins are taken.
                    useJokerLetter(answerPrimaryForJoker, !isJokerFree());
                    tagLetterJoker(answerPrimaryForJoker);
                    ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "letterJoker");
                } else {
                    displayConfirmationJoker();
                }
            }
        }
    }

    /**
     * A null answer means the word was wrong. A right answer resets the error counters, runs the
     * find animation and stores progress. Each store is an upsert: update the row matching answer
     * or theme plus localization, and insert it if no row changed. A finished theme triggers
     * updateLevelProgression outside campaigns, or the campaign achievements inside one. The input
     * is cleared, and the hint timer starts over.
     */
    private void updateUIAndDataAfterAnswer(AnswerPrimary answerPrimary) {
        if (answerPrimary != null) {
            numberFailedTries = 0;
            AchievementManager.followingAnswers10Achievement(mGoogleApiClient, true);
            AchievementManager.followingAnswers50Achievement(mGoogleApiClient, true);
            mCountErrorInARow = 0;

            mGVDelegate.updateJokerLettersState();
            mGVDelegate.stopJokerLettersAnimation();
            mGVDelegate.animFoundAnswer(answerPrimary.getId());

            // Progression
            if (mCampaign == null) {
                ContentValues answerProgressionValues = new ContentValues();
                answerProgressionValues.put("FIND", answerPrimary.isFind());
                answerProgressionValues.put("FIND_WITH_JOKER", answerPrimary.isFindWithJoker());
                // The joker letter state is reset to an empty string once the answer is found.
                answerProgressionValues.put("JSON_JOKER", "");
                if (getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"),
                        answerProgressionValues,
                        "ANSWER_ID = ? AND LOCALIZATION_ID = ?",
                        new String[] {String.valueOf(answerPrimary.getId()),
                                String.valueOf(SettingsManager.getLocalizationSelected().getId())}) == 0) {
                    // The key columns are added only for the insert, because in the update they
                    // are already matched by the where clause.
                    answerProgressionValues.put("ANSWER_ID", answerPrimary.getId());
                    answerProgressionValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"),
                            answerProgressionValues);
                }

                ContentValues themeProgressionValues = new ContentValues();
                // Stores the theme's current found percentage, so the theme progress matches the
                // answer just saved.
                themeProgressionValues.put("PERCENT_FIND", mGameManager.getTheme().getPercentFind());
                if (getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_progression"),
                        themeProgressionValues,
                        "THEME_ID = ? AND LOCALIZATION_ID = ?",
                        new String[] {String.valueOf(mGameManager.getTheme().getId()),
                                String.valueOf(SettingsManager.getLocalizationSelected().getId())}) == 0) {
                    themeProgressionValues.put("THEME_ID", mGameManager.getTheme().getId());
                    themeProgressionValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_progression"),
                            themeProgressionValues);
                }

                // In level mode, finishing the theme also sets the level star, pays coins and sets
                // the activity result.
                if (mGameManager.getTheme().isFinished()) {
                    updateLevelProgression();
                }
            } else {
                ContentValues answerProgressionValues = new ContentValues();
                answerProgressionValues.put("FIND", answerPrimary.isFind());
                answerProgressionValues.put("FIND_WITH_JOKER", answerPrimary.isFindWithJoker());
                answerProgressionValues.put("JSON_JOKER", "");
                if (getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_progression_table"),
                        answerProgressionValues,
                        "ANSWER_ID = ? AND LOCALIZATION_ID = ?",
                        new String[] {String.valueOf(answerPrimary.getId()),
                                String.valueOf(SettingsManager.getLocalizationSelected().getId())}) == 0) {
                    answerProgressionValues.put("ANSWER_ID", answerPrimary.getId());
                    answerProgressionValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_campaign_progression_table"),
                            answerProgressionValues);
                }

                AppLog.d("STATUS: " + (mGameManager.getTheme().isFinished() ? Campaign.STATUS_FINISHED : Campaign.STATUS_STARTED));
                // Campaign progress is tracked per campaign, not per theme, so its row is keyed by
                // campaign id and localization.
                ContentValues campaignProgressionValues = new ContentValues();
                // Status is finished once the theme is finished and started while it is in progress.
                campaignProgressionValues.put("STATUS", mGameManager.getTheme().isFinished() ? Campaign.STATUS_FINISHED : Campaign.STATUS_STARTED);
                if (getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_progression_table"),
                        campaignProgressionValues,
                        "CAMPAIGN_ID = ? AND LOCALIZATION_ID = ?",
                        new String[] {String.valueOf(mCampaign.getCampaignId()),
                                String.valueOf(SettingsManager.getLocalizationSelected().getId())}) == 0) {
                    campaignProgressionValues.put("CAMPAIGN_ID", mCampaign.getCampaignId());
                    campaignProgressionValues.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                    getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/campaign_progression_table"),
                            campaignProgressionValues);
                }

                // Campaigns count the finished theme and its achievements, but they get no stars,
                // level coins or activity result.
                if (mGameManager.getTheme().isFinished()) {
                    PlayerManager.addThemeCompleted();
                    AchievementManager.completedThemes10Achievement(mGoogleApiClient);
                    AchievementManager.completedThemes50Achievement(mGoogleApiClient);
                    AchievementManager.completedThemes200Achievement(mGoogleApiClient);
                    AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, ProfileManager.getCoinsCountThemeFinished());
                }
            }

            mGVDelegate.getAddWordEditText().setText("");
            mGVDelegate.hideHelp(showHelp);
            // Restarting the timer here gives the player another 20 seconds before the next hint
            // after each right answer.
            startHelp();

            ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "rightAnswer");
        } else {
            AchievementManager.followingAnswers10Achievement(mGoogleApiClient, false);
            AchievementManager.followingAnswers50Achievement(mGoogleApiClient, false);
            // The counter is increased before the dialogs check it, so the third wrong answer in a
            // row opens the joker incentive and the fifth opens the share incentive.
            countErrorInARow();
            displayIncentiveJokerDialog();
            displayIncentiveShareDialog();
            mGVDelegate.startJokerLettersAnimation();
            mGVDelegate.onBadWordUIUpdate();
            numberFailedTries++;

            // For example, five wrong answers in a row open the joker confirmation on the fifth,
            // and then five more are needed before it opens again.
            if (numberFailedTries >= 5) {
                displayConfirmationJoker();

                numberFailedTries = 0;
            }

            ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "wrongAnswer");
        }
    }

    /**
     * Runs once the current non-campaign theme is finished. It clears the first-level bubble flag,
     * which also stops initializeHelp from enabling hints again. It counts achievements and sets
     * the star bit for the theme's position in the level. It saves the star bitmask with an upsert
     * to the theme level or level table, and then settles coins and the result.
     */
    protected void updateLevelProgression() {
        AppPrefs.getEditorApp().putBoolean("PREF_TUTO_BUBBLE_FIRST_LEVEL", false).commit();
        PlayerManager.addThemeCompleted();
        AchievementManager.completedThemes10Achievement(mGoogleApiClient);
        AchievementManager.completedThemes50Achievement(mGoogleApiClient);
        AchievementManager.completedThemes200Achievement(mGoogleApiClient);
        AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, ProfileManager.getCoinsCountThemeFinished());

        // The index counts every theme in the loop, not only matches. For example, a theme second
        // in the level matches at index 1 and gets SECOND_STAR_BITMASK. A match at index 3 or
        // higher only logs a warning.
        Iterator<Theme> it = mLevel.getThemes().iterator();
        int index = 0;
        Theme currentTheme;
        while (it.hasNext()) {
            currentTheme = it.next();
            if (currentTheme.getId() == mGameManager.getTheme().getId()) {
                // Star bit for the theme's position in the level
                switch (index) {
                    case 0:
                        mLevel.addStar(Level.FIRST_STAR_BITMASK);
                        break;
                    case 1:
                        mLevel.addStar(Level.SECOND_STAR_BITMASK);
                        break;
                    case 2:
                        mLevel.addStar(Level.THIRD_STAR_BITMASK);
                        break;
                    default:
                        AppLog.w("Theme not found in level!");
                }
            }
            index++;
        }

        ContentValues query = new ContentValues();
        if (mIsThemeLevel) {
            query.put("BITMASK_STAR", mLevel.getBitMaskStar());
            if (getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_level_progression"),
                    query,
                    "THEME_LEVEL_ID = ? AND LOCALIZATION_ID = ?",
                    new String[]{String.valueOf(mLevel.getId()),
                            String.valueOf(SettingsManager.getLocalizationSelected().getId())}) == 0) {
                query.put("THEME_LEVEL_ID", mLevel.getId());
                query.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_level_progression"), query);
            }

            // A theme level is marked FINISHED only once all of its stars are set.
            setThemeLevelFinished();
        } else {
            query.put("BITMASK_STAR", mLevel.getBitMaskStar());
            if (getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level_progression"),
                    query,
                    "LEVEL_ID = ? AND LOCALIZATION_ID = ?",
                    new String[]{String.valueOf(mLevel.getId()),
                            String.valueOf(SettingsManager.getLocalizationSelected().getId())}) == 0) {
                query.put("LEVEL_ID", mLevel.getId());
                query.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
                getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level_progression"),
                        query);
            }
        }

        creditCoinsForLevelCompleted();
    }

    /**
     * When this theme was the last one left in the level, the player also gets the level coins and
     * achievements, the premium popup flag is set, and the result asks the caller for the level
     * completed animation. Otherwise the result only reports theme_completed. The result goes to
     * whoever opened this screen for a result.
     */
    private void creditCoinsForLevelCompleted() {
        if (mIsLastThemeUncompleted) {
            sendAchievedLevelEventFb(mLevel.getNumLevel());

            PlayerManager.creditCoins(ProfileManager.getCoinsCountLevelFinished());
            AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, ProfileManager.getCoinsCountLevelFinished());

            Intent result = new Intent();
            result.putExtra("level_completed_animation", true);
            result.putExtra("theme_completed", true);

            setResult(RESULT_OK, result);

            AchievementManager.completedLevels50Achievement(mGoogleApiClient);
            AchievementManager.completedLevels100Achievement(mGoogleApiClient);

            AppPrefs.getEditorApp().putBoolean("display_premium_popup_after_level_completed", true).commit();
        } else {
            Intent result = new Intent();
            result.putExtra("theme_completed", true);
            setResult(RESULT_OK, result);
        }
    }

    /**
     * Any pending return is cancelled first, so at most one delayed scroll back to the start is
     * waiting at a time.
     */
    private void returnToFirstItemGridView(int millis) {
        stopReturnToFirstItemGridView();

        mScrollAnimatorHandler.postDelayed(() -> {
            if (mGVDelegate.getScrollView() != null) {
                mGVDelegate.getScrollView().smoothScrollTo(0, 0);
            }
        }, millis);
    }

    protected void stopReturnToFirstItemGridView() {
        mScrollAnimatorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * After a find animation, the list returns to the first answer after 1 second if the theme is
     * finished, and after 2 seconds otherwise.
     */
    @Override
    public void onFindAnimationFinished() {
        if (mGameManager.getTheme().isFinished()) {
            returnToFirstItemGridView(1000);
        } else {
            returnToFirstItemGridView(2000);
        }
    }

    @Override
    protected void updateCountCoins() {
        super.updateCountCoins();
        mGVDelegate.updateCountCoins();
    }

    //--------------------------------------------------------------------------
    // Dialogs

    private void displayConfirmationJoker() {
        try {
            ConfirmJokerDialogFragment confirmJokerDialogFragment = ConfirmJokerDialogFragment.newInstance(mGameManager.getTheme().getPalette()
                            .getBackgroundColor(), getString(R.string.primary_answer_not_find), ProfileManager.getPriceJokerLetters(),
                    mGameNativeHelper != null && mGameNativeHelper.hasVideoAd(), mCanBuyPremium && !PremiumManager.INSTANCE.isPremium());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(confirmJokerDialogFragment, "dialog_used_joker");
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shown once, and only while the player has at most 3 stars in total. For a picture theme it
     * also marks the picture tutorial as seen, so two tutorials never appear together. When this
     * tutorial does not show, the picture tutorial is tried instead. onGlobalLayout calls this on
     * every keyboard layout, and the preference flags keep each dialog to one showing.
     */
    protected void displayTutoFirstTimeGameDialog() {
        if (!AppPrefs.getPrefsApp().getBoolean("tuto_first_time_game_displayed", false) &&
                HomeLevelManager.INSTANCE.getTotalStarsUnlocked() <= 3) {
            AppPrefs.getEditorApp().putBoolean("tuto_first_time_game_displayed", true).commit();

            if (mGameManager.getTheme().getType() == Theme.TYPE_PICTURE) {
                AppPrefs.getEditorApp().putBoolean("tuto_image_game_displayed", true).commit();
            }

            GeneralDialog dialog = GeneralDialog.newInstance(
                    this, mGameManager.getTheme().getPalette().getBackgroundColor(),
                    getString(TutorialHelperKt.isABTestAllowingTutorial() ? R.string.tuto_first_time_game_clue : R.string.tuto_first_time_game), false);
            dialog.setCanExitPopup(false);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "tuto_first_time_game");
            ft.commitAllowingStateLoss();
        } else {
            displayTutoFirstTimePictureGameDialog();
        }
    }

    /**
     * Shown once for the first picture theme the player opens, unless the first game tutorial has
     * already marked it as seen.
     */
    protected void displayTutoFirstTimePictureGameDialog() {
        if (!AppPrefs.getPrefsApp().getBoolean("tuto_image_game_displayed", false) &&
                mGameManager.getTheme().getType() == Theme.TYPE_PICTURE) {
            AppPrefs.getEditorApp().putBoolean("tuto_image_game_displayed", true).commit();

            GeneralDialog dialog = GeneralDialog.newInstance(
                    this, mGameManager.getTheme().getPalette().getBackgroundColor(),
                    String.format(getString(R.string.tuto_first_time_image_game)), false);
            dialog.setCanExitPopup(false);

            dialog.show(getSupportFragmentManager(), "tuto_first_time_game");
        }
    }

    /**
     * Shown once per campaign, using a preference key that contains the campaign id. The first
     * showing also sends the campaign's start tracking request, when it has one, and an app event.
     */
    private void displayStartCampaign() {
        if (mCampaign != null &&
                !AppPrefs.getPrefsApp().getBoolean(String.format("start_campaign_%d", mCampaign.getCampaignId()), false)) {
            StartCampaignDialog dialog = StartCampaignDialog.newInstance(mCampaign);
            dialog.show(getSupportFragmentManager(), "start_campaign_dialog");
            if (mCampaign.getUrlTrackingStart() != null) {
                NetworkUtils.simpleRequest(mCampaign.getUrlTrackingStart(), "[CAMPAIGN_TRACKING] url tracking START done");
            }
            AppPrefs.getEditorApp().putBoolean(String.format("start_campaign_%d", mCampaign.getCampaignId()), true).commit();

            Bundle params = new Bundle();
            params.putLong("campaign_id", mCampaign.getCampaignId());
            sendAppEventFb("CampaignDidOpen", params);
        }
    }

    /**
     * Fires only when the error run is exactly 3 and the dialog has never been shown. Setting the
     * counter to 6 afterwards stops it from counting any further.
     */
    protected void displayIncentiveJokerDialog() {
        if (!AppPrefs.getPrefsApp().getBoolean("incentive_joker_dialog_displayed", false) &&
                mCountErrorInARow == 3) {
            AppPrefs.getEditorApp().putBoolean("incentive_joker_dialog_displayed", true).commit();

            IncentiveDialog dialog = IncentiveDialog.Companion.newInstance(
                    this, mGameManager.getTheme().getPalette().getBackgroundColor(),
                     this.getString(R.string.tuto_incentive_joker), this.getString(R.string.tuto_incentive_config_button),
                    R.drawable.joker_icone, false);
            dialog.setCanExitPopup(false);
            dialog.show(getSupportFragmentManager(), "tuto_incentive_joker");

            mCountErrorInARow = 6;
        }
    }

    /**
     * Fires only at exactly 5 errors in a row, which the joker incentive's reset to 6 blocks until
     * a right answer starts a new run.
     */
    private void displayIncentiveShareDialog() {
        if (!AppPrefs.getPrefsApp().getBoolean("incentive_share_dialog_displayed", false) &&
                mCountErrorInARow == 5) {
            AppPrefs.getEditorApp().putBoolean("incentive_share_dialog_displayed", true).commit();

            IncentiveDialog dialog = IncentiveDialog.Companion.newInstance(
                    this, mGameManager.getTheme().getPalette().getBackgroundColor(),
                    this.getString(R.string.tuto_incentive_share), R.drawable.baseline_icon_share);
            dialog.setCanExitPopup(true);
            dialog.show(getSupportFragmentManager(), "tuto_incentive_share");
        }
    }

    /**
     * Counts only while at least one of the two incentive dialogs is still unseen, and caps at 5,
     * so the count never passes that value by itself.
     */
    private void countErrorInARow() {
        if (!AppPrefs.getPrefsApp().getBoolean("incentive_joker_dialog_displayed", false) ||
                !AppPrefs.getPrefsApp().getBoolean("incentive_share_dialog_displayed", false)) {
            if (mCountErrorInARow < 5) {
                mCountErrorInARow++;
            }
        }
    }

    //--------------------------------------------------------------------------
    // Listeners

    public void shareOnClick(View view) {
        String shareTitle = getString(R.string.share_title);
        String txt = null;
        String picture = null;

        Uri uriToImage = null;

        if (mGameManager.getTheme() instanceof ThemePicture) {
            txt = String.format(getString(R.string.share_thk));
            picture = String.format(getString(R.string.share_pic_text), getString(R.string.url_app));
            uriToImage = getImageUri(this, ((ThemePicture) mGameManager.getTheme()).getCacheDrawableString());
            ShareUtils.shareApp(this, "image/jpg", shareTitle, txt, picture, uriToImage);
        } else {
            txt = String.format(getString(R.string.share_thk));
            picture = String.format(getString(R.string.share_text), mGameManager.getTheme().getDescription(), getString(R.string.url_app));
            ShareUtils.shareApp(this, "text/plain", shareTitle, txt, picture, uriToImage);
        }

        AchievementManager.sharedTheme5Achievement(mGoogleApiClient);
        AchievementManager.sharedTheme20Achievement(mGoogleApiClient);

        ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "share");
    }

    /**
     * Works on the answer already selected in GameManager and does nothing when none is selected.
     * Here, the joker tag and summary update are sent only for free jokers.
     */
    public void jokerOnClick(View view) {

        AnswerPrimary answerPrimaryForJoker = mGameManager.getPrimaryAnswerForJoker();
        if (answerPrimaryForJoker != null) {
            if (answerPrimaryForJoker.isUsedJoker()) {
                goToJokerLettersActivity(answerPrimaryForJoker);
            } else {
                if (!PlayerManager.isPremium() && !isJokerFree()) {
                    displayConfirmationJoker();
                } else {
                    mGameManager.clearSelectedPrimaryAnswerForJoker();
                    useJokerLetter(answerPrimaryForJoker, !isJokerFree());

                    if (isJokerFree()) {
                        tagLetterJoker(answerPrimaryForJoker);
                        ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "letterJoker");
                    }
                }
            }
        }
    }

    /**
     * On a finished theme the input is just cleared. Otherwise the word is checked, the UI and
     * stored progress are updated, the progression worker is scheduled, and an interstitial is
     * queued unless this is the tutorial subclass.
     */
    public void onAddWord() {
        if (mGameManager.getTheme().isFinished()) {
            mGVDelegate.getAddWordEditText().setText("");
        } else {
            String word = mGVDelegate.getAddWordEditText().getText().toString();
            AnswerPrimary answerPrimary = mGameManager.checkWord(word, false, mReward);

            updateUIAndDataAfterAnswer(answerPrimary);
            GameDataWorker.updateProgression(this);
            if (!(this instanceof TutorialGameActivity)) {
                waitForDisplayingInterstitial = true;
            }
        }
    }

    /**
     * The flag is cleared whether or not an interstitial was requested, so one word submission
     * leads to at most one interstitial.
     */
    void checkForDisplayingInterstitial(String context) {
        if (waitForDisplayingInterstitial) {
            displayInterstitial(context);
        }
        waitForDisplayingInterstitial = false;
    }

    /**
     * The answer is marked as having used its joker only the first time. Achievements and the
     * event are sent only on that first time and only when hasDebited is true. The grid cell is
     * refreshed on the main thread, USED_JOKER is stored with USED_CLUE set to false, and the
     * letters screen opens every time.
     */
    protected void useJokerLetter(final AnswerPrimary answerPrimary, Boolean hasDebited) {
        if (answerPrimary != null) {
            if (!answerPrimary.isUsedJoker()) {
                answerPrimary.setUsedJoker(true);

                if (hasDebited) {
                    AchievementManager.usedJoker25Achievement(mGoogleApiClient);
                    AchievementManager.usedJoker50Achievement(mGoogleApiClient);

                    sendUseJokerEventFb();
                }
            }

            ThreadUtil.postInMainThread(() -> {
                if (mGVDelegate.getScrollView() != null) {
                    if (mGVDelegate.getScrollView().getGridView() != null) {
                        mGVDelegate.getScrollView().getGridView().refreshAnswerView(answerPrimary.getId());
                    }
                }
            });
        }

        ContentValues query = new ContentValues();
        query.put("USED_JOKER", answerPrimary.isUsedJoker());
        query.put("USED_CLUE", false);
        if (getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"),
                query,
                "ANSWER_ID = ? AND LOCALIZATION_ID = ?",
                new String[] {String.valueOf(answerPrimary.getId()),
                        String.valueOf(SettingsManager.getLocalizationSelected().getId())}) == 0) {
            query.put("ANSWER_ID", answerPrimary.getId());
            query.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
            getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"),
                    query);
        }

        goToJokerLettersActivity(answerPrimary);
    }

    /**
     * Hides the keyboard, then waits 100 ms before opening the completion screen on the UI thread,
     * skipping it if the activity is already finishing. Campaigns open CampaignCompletedActivity
     * with request code 7; everything else cancels pending alarms and opens ThemeCompletedActivity
     * with request code 2. onActivityResult closes this screen after either of them.
     */
    protected void goToThemeCompletedActivity() {
        dismissKeyboard();

        mHandler.postDelayed(() -> runOnUiThread(() -> {
                    if (!isFinishing()) {
                        if (mCampaign == null) {
                            AlarmReceiver.cancelAlarms();

                            Intent intent = new Intent(GameActivity.this, ThemeCompletedActivity.class);
                            intent.putExtra("level", mLevel);
                            intent.putExtra("theme", mGameManager.getTheme());
                            // The root view is shorter by the keyboard height while the keyboard
                            // is up, so adding mHeightKeyboard back gives the full height.
                            intent.putExtra("screen_height", mGVDelegate.getRootView().getHeight() + mHeightKeyboard);
                            intent.putExtra("num_level", mLevel.getNumLevel());
                            intent.putExtra("theme_id", mGameManager.getTheme().getId());
                            intent.putExtra("themeLevel", mThemeLevel);
                            if (mLevel.getNumLevel() == 1) {
                                intent.putExtra("helpDisplayedCount", helpDisplayedCount);
                            }

                            // Determine the new last level unlock
                            if (mLevel != null &&
                                    mLevel.getNumLevel() == getIntent().getExtras().getInt("num_last_level_unlock") &&
                                    (!AppManager.isMultipleStarsProgression() && mLevel.getTotalStarsUnlocked() >= 1 ||
                                            AppManager.isMultipleStarsProgression() && mLevel.getTotalStarsUnlocked() >= 2) &&
                                    !getIntent().getExtras().getBoolean("is_last_level")) {
                                intent.putExtra("num_last_level_unlock", getIntent().getExtras().getInt("num_last_level_unlock") + 1);
                            } else {
                                intent.putExtra("num_last_level_unlock", getIntent().getExtras().getInt("num_last_level_unlock"));
                            }

                            if (mGameManager.getTheme().isFinished() && mIsLastThemeUncompleted) {
                                intent.putExtra("is_level_completed", true);
                            }

                            ContextExtensions.startActivityForResultAnimated(this, intent, 2);
                        } else {
                            Intent intent = new Intent(GameActivity.this, CampaignCompletedActivity.class);
                            intent.putExtra("campaign", mCampaign);

                            ContextExtensions.startActivityForResultAnimated(this, intent, 7);
                        }
                    }
                })
                , 100);
    }

    /**
     * Opens the joker letters screen with request code 3, after a 150 ms delay and the bonus
     * sound. Outside campaigns, the bundle carries the level number, the theme position and either
     * the theme level title or the level number. From a notification, it also sets key_action.
     */
    private void goToJokerLettersActivity(final AnswerPrimary answerPrimary, final boolean fromNotification) {
        dismissKeyboard();

        mHandler.postDelayed(() -> {
                    SoundManager.getInstance().playBonus();

                    Intent intent = new Intent(this, JokerLettersActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("answer", answerPrimary);
                    bundle.putParcelable("theme", mGameManager.getTheme());
                    bundle.putString("levelCode", getLevelCode());
                    bundle.putBoolean("freeJokers", isJokerFree());
                    if (mCampaign == null) {
                        bundle.putInt("num_level", mLevel.getNumLevel());
                        if (mIsThemeLevel) {
                            bundle.putString("levelNumber", mThemeLevel.getTitle());
                        } else {
                            bundle.putString("levelNumber", Integer.toString(mLevel.getNumLevel()));
                        }
                        bundle.putInt("themeNumber", getThemeNumber());
                        bundle.putBoolean("is_campaign", false);
                    } else {
                        bundle.putBoolean("is_campaign", true);
                    }
                    bundle.putLong("theme_id", mGameManager.getTheme().getId());

                    if (fromNotification) {
                        intent.putExtra("key_action", getPackageName() + ".Intent.FROM_NOTIFICATION");
                    }

                    intent.putExtras(bundle);
                    ContextExtensions.startActivityForResultAnimated(this, intent, 3);
                }
                , 150);
    }

    /**
     * Calls the two-argument version for an ordinary opening, not one started from a notification.
     */
    protected void goToJokerLettersActivity(AnswerPrimary answerPrimary) {
        goToJokerLettersActivity(answerPrimary, false);
    }

    /**
     * Opens the store with request code 4. The level number and theme id are added only when they
     * are known, and context is sent as the source, which may be null.
     */
    protected void goToStore(String context) {
        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("source", context);

        if (mLevel != null) {
            intent.putExtra("num_level", mLevel.getNumLevel());
        }

        if (mGameManager != null && mGameManager.getTheme() != null) {
            intent.putExtra("theme_id", mGameManager.getTheme().getId());
        }

        ContextExtensions.startActivityForResultAnimated(this, intent, 4);
    }

    protected void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mGVDelegate.getAddWordEditText().getWindowToken(), 0);
    }

    //--------------------------------------------------------------------------
    // Activity Lifecycle

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FirebaseAnalyticsManager.INSTANCE.logStepEnd(
                numLevel,
                mGameManager.getTheme().getDescription() != null ? mGameManager.getTheme().getDescription() : "",
                mGameManager.getPrimaryAnswersNumber(),
                mGameManager.getNotFoundPrimaryAnswersNumber()
        );

        if (mGameNativeHelper != null) {
            mGameNativeHelper.onDestroy();
        }

        if (mFetchAnswerForThemeThread != null) {
            mFetchAnswerForThemeThread.onDestroy();
        }
        if (mFetchAnswerForCampaignThread != null) {
            mFetchAnswerForCampaignThread.onDestroy();
        }

        mPremiumDelegate.onDestroy();

        if (mAdViewDelegate != null) {
            mAdViewDelegate.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAdViewDelegate != null) {
            mAdViewDelegate.onPause();
        }
        if (mGameNativeHelper != null) {
            mGameNativeHelper.onPause();
        }

        // Closes the current time slice, which onResume opens again.
        tagTimeSpent();

        if (mFetchAnswerForThemeThread != null) {
            mFetchAnswerForThemeThread.onPause();
        }
        if (mFetchAnswerForCampaignThread != null) {
            mFetchAnswerForCampaignThread.onPause();
        }

        // Picture themes with an empty description are reported as "image"; text themes with an
        // empty description keep the empty value.
        String themeDescription = mGameManager.getTheme().getDescription();
        if (TextUtils.isEmpty(themeDescription)) {
            themeDescription = mGameManager.getTheme() instanceof ThemePicture ? "image" : themeDescription;
        }
        sendSublevelProgressEventFb(String.valueOf(mGameManager.getTheme().getId()), themeDescription,
                mGameManager.getTheme().isFinished(), mGameManager.getTheme().getPercentFind());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdViewDelegate != null) {
            mAdViewDelegate.onResume();
        }
        if (mGameNativeHelper != null) {
            mGameNativeHelper.onResume();
        }

        // Starts a new time slice, so the time spent while paused is not counted.
        mTimestamp = System.currentTimeMillis();

        TagManager.loca().tagScreen(getString(R.string.tag_page_sub_level));

        if (mFetchAnswerForThemeThread != null) {
            mFetchAnswerForThemeThread.onResume();
        }
        if (mFetchAnswerForCampaignThread != null) {
            mFetchAnswerForCampaignThread.onResume();
        }

        // Reports coins from a rewarded video once the screen is back in front, then resets the
        // amount so the toast shows only once.
        if (mAmountReward > 0) {
            Toast.makeText(this, getString(R.string.rewarded_coins, mAmountReward), Toast.LENGTH_SHORT).show();
            mAmountReward = 0;
        }
    }

    @Override
    protected void onStart() {
        // Restarts the hint timer on each start. It does nothing until initializeHelp has enabled
        // the help.
        super.onStart();
        startHelp();

        LocalBroadcastManager.getInstance(this).registerReceiver(mDeletedThemesReceiver, new IntentFilter("com.lanrevio.DELETED_THEMES"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the hint timer in onStop; an unfinished theme level also schedules a reminder
        // notification for that theme.
        stopHelp();

        if (mIsThemeLevel && mGameManager.getTheme() != null && !mGameManager.getTheme().isFinished()) {
            AlarmReceiver.setupThemeLevelNotFinishedNotification(mThemeLevel, mGameManager.getTheme());
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeletedThemesReceiver);
    }

    /**
     * Request codes: 2 and 7 are the completion screens, 5555 is the premium ask, 3 is the joker
     * letters screen, 6 refreshes coins, and 4 is the store. Any other code goes to the premium
     * delegate.
     */
    @SuppressWarnings("SwitchIntDef")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2:
            case 7:
                // Once a completion screen returns, this game screen closes as well, and the
                // premium delegate still gets the result.
                finish();
                mPremiumDelegate.onActivityResult(requestCode, resultCode, data);
                break;
            case 5555:
                if (resultCode == RESULT_OK) {
                    buyPremium();
                } else {
                    mPremiumDelegate.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 3:
                updateCountCoins();

                if (RESULT_OK == resultCode) {
                    // An OK result carries the answer found in the letters screen. It goes through
                    // the same checkWord and update path as a typed word, keeping its
                    // found-with-joker flag.
                    AnswerPrimary answerPrimary = data.getExtras().getParcelable("primary_answer_find_with_joker");
                    AnswerPrimary answerPrimaryFind = mGameManager.checkWord(answerPrimary.getAnswer(), answerPrimary.isFindWithJoker(), mReward);
                    updateUIAndDataAfterAnswer(answerPrimaryFind);
                } else if (RESULT_CANCELED == resultCode) {
                    // A cancel without data returns at once, which also skips the progression
                    // worker call below.
                    if (data == null || data.getExtras() == null) {
                        return;
                    }

                    final AnswerPrimary answerPrimary = data.getExtras().getParcelable("primary_answer_find_with_joker");
                    // The answer returned from the letters screen is matched by its text, ignoring
                    // case, and only its used-joker flag is copied. The loop stops at the first
                    // match.
                    for (AnswerPrimary answerPrimaryWithoutClue : mGameManager.getAnswerPrimaryList()) {
                        if (answerPrimaryWithoutClue.getAnswer().equalsIgnoreCase(answerPrimary.getAnswer())) {
                            answerPrimaryWithoutClue.setUsedJoker(answerPrimary.isUsedJoker());

                            ThreadUtil.postInMainThread(
                                    () -> {
                                        if (mGVDelegate.getScrollView() != null) {
                                            if (mGVDelegate.getScrollView().getGridView() != null) {
                                                mGVDelegate.getScrollView().getGridView().refreshAnswerView(answerPrimaryWithoutClue.getId());
                                            }
                                        }
                                    }
                            );

                            break;
                        }
                    }
                }

                GameDataWorker.updateProgression(this);
                break;
            case 6:
                updateCountCoins();
                break;
            case 4:
                // The store's result only triggers a coin refresh when it reports a purchase.
                if (resultCode == RESULT_OK && data.hasExtra("have_bought")
                        && data.getBooleanExtra("have_bought", false)) {
                    updateCountCoins();
                }
                break;
            default:
                mPremiumDelegate.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The joker letters animation restarts on every focus change, for example after a dialog
        // closes.
        mGVDelegate.startJokerLettersAnimation();
    }

    /**
     * On the first layout, this sizes and sets up the game view and starts the answer fetch for
     * the theme or the campaign. On every layout, the keyboard height is the window root height
     * minus the content root height. A difference above 75 dp counts as an open keyboard; at
     * density 2, that is more than 150 px. The game view is resized the first time, or when the
     * keyboard grows past the stored height.
     */
    @Override
    public void onGlobalLayout() {
        if (!mFirstOnGlobalLayoutDone) {
            mFirstOnGlobalLayoutDone = true;

            mGVDelegate.setGameViewHeight();
            mGVDelegate.setupGameView(mCampaign);

            if (mCampaign == null) {
                fetchAnswerForCurrentTheme();
            } else {
                fetchAnswerForCurrentCampaign();
            }
        }

        mHeightKeyboard = mGVDelegate.getRootView().getRootView().getHeight() - mGVDelegate.getRootView().getHeight();
        if (mHeightKeyboard > (75 * getResources().getDisplayMetrics().density) && mGVDelegate.getGameView() != null) {
            // The stored height is read before the new one is written, so the comparison below
            // uses the previous value.
            int lastStoredHeight = AppPrefs.getPrefsApp().getInt("height_keyboard", 0);
            try {
                AppPrefs.getEditorApp().putInt("height_keyboard", mHeightKeyboard).commit();
            } catch (NullPointerException npe) {
                FirebaseCrashlytics.getInstance().recordException(npe);
            }
            if (!mFirstSetHeightGameViewDone || mHeightKeyboard > lastStoredHeight) {
                mFirstSetHeightGameViewDone = true;
                mGVDelegate.setGameViewHeight();
            }

            // Both branches show the game tutorial; campaigns also try the campaign start dialog.
            if (mCampaign == null) {
                displayTutoFirstTimeGameDialog();
            } else {
                displayTutoFirstTimeGameDialog();
                displayStartCampaign();
            }
        }
    }

    @Override
    public void backOnClick(View view) {
        super.backOnClick(view);
        SoundManager.getInstance().playClickSweepNiveau1();
        // Leaving through the back button also records the time spent and the final state of the
        // theme summary.
        tagSubLevelOnExit();
    }

    /**
     * Maps dialog tags to actions. No coins opens the store, the highlight dialog runs the native
     * action, and a deleted level closes the screen with a goHome result.
     */
    @Override
    public void positiveOnClick(String tag) {
        if ("dialog_not_enough_coins".equalsIgnoreCase(tag)) {
            goToStore("joker_view_out_of_coins");
        } else if ("dialog_highlight_app".equalsIgnoreCase(tag)) {
            AppNativeAction appNativeAction = NativeActionManager.getHighLightAppNativeAction(this);
            if (appNativeAction != null) {
                appNativeAction.makeAction(this);
            }
        } else if ("deleted_bonus_level_dialog".equalsIgnoreCase(tag)) {
            setResult(RESULT_CANCELED, new Intent().putExtra("goHome", true));
            finish();
        }
    }

    @Override
    public void negativeOnClick(String tag) {
        if ("dialog_highlight_app".equalsIgnoreCase(tag)) {
            goToStore(null);
        }
    }

    /**
     * The tag is kept only if a video can actually be shown, so onVideoAdClosed and
     * onVideoAdRewarded can tell joker videos from other videos.
     */
    @Override
    public void showRewardedVideoAd(String confirmTag) {
        if (mGameNativeHelper != null && mGameNativeHelper.hasVideoAd()) {
            mConfirmTagForReward = confirmTag;
            mGameNativeHelper.showVideoAd();
        }
    }

    /**
     * Loads a new video ad after a dialog closed without a coin payment.
     */
    @Override
    public void onJokerDialogDismissed(String confirmTag, boolean isDebiting) {
        if (!isDebiting && mGameNativeHelper != null) {
            mGameNativeHelper.loadVideoAd();
        }
    }

    /**
     * Closing the joker confirmation drops the selected answer, so a later joker button press does
     * not reuse it.
     */
    @Override
    public void onJokerDialogClose(String confirmTag) {
        if ("dialog_used_joker".equalsIgnoreCase(confirmTag)) {
            mGameManager.clearSelectedPrimaryAnswerForJoker();
        }
    }

    /**
     * If a paid joker is chosen and the player is short of coins, this shows the highlight app
     * offer, or a no-coins dialog when there is none, after 550 ms. Otherwise it takes the coins
     * when hasDebit is true, refreshes the count and uses the joker on the selected answer. The
     * selection is cleared at the end in every case.
     */
    @Override
    public void onJokerDialogValidate(String confirmTag, boolean hasDebit) {
        if ("dialog_used_joker".equalsIgnoreCase(confirmTag)) {
            if (hasDebit && !PlayerManager.canDebitCoins(ProfileManager.getPriceJokerLetters())) { //not enough coins
                AppNativeAction appNativeAction = NativeActionManager.getHighLightAppNativeAction(this);
                if (appNativeAction == null) {
                    GeneralDialog dialog = GeneralDialog.newInstance(
                            GameActivity.this, mGameManager.getTheme().getPalette().getBackgroundColor(),
                            getString(R.string.not_enough_coins), false);
                    dialog.setCanExitPopup(false);

                    mHandler.postDelayed(() -> dialog.show(getSupportFragmentManager(), "dialog_not_enough_coins"),
                            550);
                } else {
                    final HighLightAppIncentiveDialog dialog = HighLightAppIncentiveDialog.newInstance(GameActivity.this,
                            mGameManager.getTheme().getPalette().getBackgroundColor(), appNativeAction.getHighlightTitle(),
                            appNativeAction.getHighlightAppName(), appNativeAction.getHighlightUrlAppIcon(), appNativeAction.getVerb(),
                            appNativeAction.getQuantity());

                    mHandler.postDelayed(() -> dialog.show(getSupportFragmentManager(), "dialog_highlight_app"), 550);
                }
            } else {
                final AnswerPrimary answerPrimaryForJoker = mGameManager.getPrimaryAnswerForJoker();
                if (answerPrimaryForJoker != null) {
                    if (hasDebit) {
                        PlayerManager.debitCoins(ProfileManager.getPriceJokerLetters());
                        AchievementManager.withdrawnCoins500Achievement(mGoogleApiClient, ProfileManager.getPriceJokerLetters());
                        sendSpentCreditEventFb(ProfileManager.getPriceJokerLetters());
                        sendSpentCreditLocalytics(ProfileManager.getPriceJokerLetters(), mGameManager.getTheme().getId());
                    }

                    updateCountCoins();
                    mGameManager.clearSelectedPrimaryAnswerForJoker();
                    useJokerLetter(answerPrimaryForJoker, true);

                    tagLetterJoker(answerPrimaryForJoker);
                    ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "letterJoker");
                }
            }

            mGameManager.clearSelectedPrimaryAnswerForJoker();
        }
    }

    /**
     * Records the joker use with its level code and answer. Coins spent are reported as 0 on a
     * tutorial level.
     */
    private void tagLetterJoker(AnswerPrimary answerPrimary) {
        if (answerPrimary != null) {
            TagManager.loca().event("Joker")
                    .attribute("LevelCode", getLevelCode())
                    .attribute("TapFrom", "MainTile")
                    .attribute("WordLabel", answerPrimary.getAnswer())
                    .attribute("JokerUsed", "Letter")
                    .attribute("PercentAssociated", answerPrimary.getPercent())
                    .attribute("CoinsSpent", mIsTutorialLevel ? 0 : ProfileManager.getPriceJokerLetters())
                    .tag();
        }
    }

    /**
     * The joker incentive grants a joker on the currently selected answer with hasDebited true.
     * The share incentive runs the same path as the share button.
     */
    @Override
    public void makeActionOnClick(String actionTag) {
        if ("tuto_incentive_joker".equalsIgnoreCase(actionTag)) {
            final AnswerPrimary answerPrimaryForJoker = mGameManager.getPrimaryAnswerForJoker();
            mGameManager.clearSelectedPrimaryAnswerForJoker();
            useJokerLetter(answerPrimaryForJoker, true);
        } else if ("tuto_incentive_share".equalsIgnoreCase(actionTag)) {
            shareOnClick(null);
        }
    }

    /**
     * The coin refresh and the ad slot reset are posted to the UI thread, because they change
     * views.
     */
    @Override
    public void onNativeActionRewarded(NativeAction nativeAction) {
        super.onNativeActionRewarded(nativeAction);

        runOnUiThread(() -> {
            updateCountCoins();
            if (mGVDelegate.getScrollView() != null) {
                mGVDelegate.getScrollView().setNativeAd(null);
            }

            AchievementManager.rewardedCoins250Achievement(mGoogleApiClient, nativeAction.getQuantity());
        });
    }

    /**
     * Opens the premium ask screen with request code 5555; an OK result comes back to buyPremium
     * through onActivityResult.
     */
    @Override
    public void showPremiumPopup(String placement) {
        startActivityForResult(new Intent(this, PremiumAskActivity.class), 5555);
    }

    public void buyPremium() {
        mPremiumDelegate.buyPremium();
    }

    @Override
    public void onPremiumBought() {
        mAdViewDelegate.removeBanner();
    }

    @Override
    public void onPremiumUnavailable() {
        mCanBuyPremium = false;
    }

    /**
     * Hook for subclasses that need to block joker selection from the grid; here the grid is
     * always allowed.
     */
    protected boolean canClickOnGridForJoker() {
        return true;
    }

    //--------------------------------------------------------------------------
    // Answer fetching threads

    public void fetchAnswerForCurrentTheme() {
        mFetchAnswerForThemeThread = new FetchAnswerForThemeThread(mHandler, mGameManager.getTheme().getId(), mIsThemeLevel);
        mFetchAnswerForThemeThread.start();
    }

    public void fetchAnswerForCurrentCampaign() {
        mFetchAnswerForCampaignThread = new FetchAnswerForCampaignThread(mHandler, mGameManager.getTheme().getId());
        mFetchAnswerForCampaignThread.start();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Runnables posted with post or postDelayed run directly and do not reach
     * handleMessage. Messages must carry thread_id 4, and any other value throws.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The thread ID in the Bundle tells which thread sent the message;
            // only the answer fetching thread is handled here
            Bundle data = msg.getData();
            int threadId = data.getInt("thread_id");

            if (threadId == 4) {
                // Answers are used only while one of the fetch threads reports that it is running;
                // otherwise the message is ignored.
                if ((mFetchAnswerForThemeThread != null && mFetchAnswerForThemeThread.getIsThreadRunnning().get()) ||
                        (mFetchAnswerForCampaignThread != null && mFetchAnswerForCampaignThread.getIsThreadRunnning().get())) {
                    ArrayList<AnswerPrimary> fetchedAnswerList = data.getParcelableArrayList("answer_list");
                    // The answers are stored before any of the steps below, because the joker
                    // state, the tags, the scroll view and the hint all read them from the
                    // manager.
                    mGameManager.setAnswers(fetchedAnswerList, mIsThemeLevel);
                    mGVDelegate.updateJokerLettersState();
                    ThemeSummaryTaggingService.update(GameActivity.this, mGameManager.getTheme().getId(), "nbWords", mGameManager.getAnswerPrimaryList().size());
                    // Log step start
                    FirebaseAnalyticsManager.INSTANCE.logStepStart(
                            numLevel,
                            mGameManager.getPrimaryAnswersNumber(),
                            mGameManager.getNotFoundPrimaryAnswersNumber(),
                            mGameManager.getTheme().getDescription() != null ? mGameManager.getTheme().getDescription() : ""
                    );
                    // The notification answer opens the letters screen only once, here, when the
                    // answers arrive.
                    if (mFromNotification) {
                        mFromNotification = false;
                        goToJokerLettersActivity((AnswerPrimary) getIntent().getExtras().get("notification_answer_primary"), true);
                    }
                    if (mGVDelegate.getScrollView() != null) {
                        mGVDelegate.getScrollView().setAnswers(mGameManager.getAnswerPrimaryList());
                        if (mGameNativeHelper != null) {
                            mGameNativeHelper.loadAds();
                        }

                        if (mCampaign != null) {
                            mGVDelegate.updateProgressPercentView(false);
                        }

                        // The subclass hook runs only when the scroll view exists and has just
                        // received the answers.
                        onAnswersSet();
                    }

                    // Help can be enabled only once the answers exist, because the hint picks from
                    // them.
                    initializeHelp();
                }
            } else {
                throw new UnsupportedOperationException("Unknown thread id: " + threadId);
            }
        }
    };

    /**
     * Empty hook that subclasses override to act once the answer list is shown.
     */
    protected void onAnswersSet() {
    }

    //--------------------------------------------------------------------------
    // Theme Level

    private void setThemeLevelStarted() {
        if (mCampaign == null) {
            updateThemeLevelInDB("STARTED");
        }
    }

    /**
     * Marks the theme level FINISHED only when all of its stars are set, and never in campaign
     * mode.
     */
    private void setThemeLevelFinished() {
        if (mCampaign == null && mLevel.allStarsUnlocked()) {
            updateThemeLevelInDB("FINISHED");
        }
    }

    /**
     * The given column is set to 1 by update only, so a missing row is left unchanged.
     */
    private void updateThemeLevelInDB(String setColumnName) {
        ContentValues query = new ContentValues();
        query.put(setColumnName, 1);
        getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_level_state_table"),
                query,
                "_id = ?",
                new String[] {String.valueOf(mLevel.getId())});
    }

    /**
     * Hook for subclasses that show no banner ad.
     */
    protected boolean hasBannerAd() {
        return true;
    }

    /**
     * Hook for subclasses that use a different layout.
     */
    protected int getLayoutId() {
        return R.layout.activity_game;
    }

    //region Help

    protected void initializeHelp() {
        if (mCampaign == null && mLevel.getNumLevel() == 1 &&
                AppPrefs.getPrefsApp().getBoolean("PREF_TUTO_BUBBLE_FIRST_LEVEL", true)
                && !mIsThemeLevel && !TutorialHelperKt.isABTestAllowingTutorial()) {
            showHelp = true;
            startHelp();
        }
    }

    /**
     * Removes any pending hint before posting a new one 20 seconds later, so at most one hint is
     * ever waiting.
     */
    public void startHelp() {
        if (showHelp) {
            mHandler.removeCallbacks(helpTask);
            mHandler.postDelayed(helpTask, 20000 /* 20s */);
        }
    }

    public void stopHelp() {
        if (showHelp) {
            mHandler.removeCallbacks(helpTask);
        }
    }

    /**
     * Skipped while a hint is already visible, or when every answer is found. Otherwise the
     * counter is increased, tagged and stored in theme_progression before the hint is shown.
     */
    private void showHelp() {
        if (mGVDelegate.getContainerHelp().getVisibility() != View.VISIBLE) {
            String answer = findAnswerWithHighestValue();
            if (answer == null) {
                return;
            }

            helpDisplayedCount++;
            ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "helpDisplayed");

            ContentValues cv = new ContentValues();
            cv.put("HELP_DISPLAYED", helpDisplayedCount);
            getContentResolver().update(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_progression"),
                    cv,
                    "THEME_ID = ? AND LOCALIZATION_ID = ?",
                    new String[]{String.valueOf(mGameManager.getTheme().getId()),
                            String.valueOf(SettingsManager.getLocalizationSelected().getId())});

            mGVDelegate.showHelp(answer);
        }
    }

    /**
     * Picks the unfound answer with the highest percent; on a tie, the first one wins. For
     * example, unfound percents 12, 30 and 30 give the first 30. With nothing left unfound, it
     * returns null.
     */
    private String findAnswerWithHighestValue() {
        String result = null;
        AnswerPrimary answerPrimaryWithHighestValue = null;

        for (AnswerPrimary answerPrimary : mGameManager.getAnswerPrimaryList()) {
            if (!answerPrimary.isFind()) {
                if (answerPrimaryWithHighestValue == null || answerPrimary.getPercent() > answerPrimaryWithHighestValue
                        .getPercent()) {
                    answerPrimaryWithHighestValue = answerPrimary;
                }
            }
        }

        if (answerPrimaryWithHighestValue != null) {
            result = answerPrimaryWithHighestValue.getAnswer();
        }

        return result;
    }

    //endregion

    @Override
    public void onBannerLoader() {
        mGVDelegate.onBannerLoaded();
    }

    /**
     * Hook for subclasses where jokers cost nothing; it changes both the debit flag and the
     * tagging in the joker paths.
     */
    protected boolean isJokerFree() {
        return false;
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        // Leaving the app from this screen also records the time spent and the final state of the
        // theme summary.
        tagSubLevelOnExit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        tagSubLevelOnExit();
    }

    /**
     * Closes the time slice, then sends the theme summary with the found percent and the current
     * coin count.
     */
    private void tagSubLevelOnExit() {
        tagTimeSpent();

        Theme theme = mGameManager.getTheme();
        ThemeSummaryTaggingService.tag(this, theme.getId(), false, theme.getPercentFind(), PlayerManager.getCoins());
    }

    /**
     * Sends the whole seconds since the last mark, for example 65400 ms becomes 65, and moves the
     * mark to now. Back-to-back calls, such as onBackPressed followed by onPause, therefore only
     * count the time between them.
     */
    private void tagTimeSpent() {
        long now = System.currentTimeMillis();
        long diff = now - mTimestamp;
        mTimestamp = now;
        ThemeSummaryTaggingService.update(this, mGameManager.getTheme().getId(), "timeSpent", diff / 1000);
    }
}
