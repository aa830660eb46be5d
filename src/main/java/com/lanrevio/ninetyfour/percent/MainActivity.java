/*
 * Runs the game's home screen. Worker threads (init data, level list, campaign save and fetch)
 * report back through one Handler, keyed by a "thread_id" value. The level list fills a header
 * grid, and scrolling that grid collapses the header into an action bar while the big logo shrinks
 * toward a small one. Init data must finish before the level list is fetched, and the grid is
 * built only after the first layout pass. After that the header animates to half height, scrolls
 * to the last unlocked level, and may show a cross-promo dialog or an interstitial ad. Worker
 * threads are paused, resumed and destroyed with the activity.
 */
package com.lanrevio.ninetyfour.percent;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.chartboost.sdk.Chartboost;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.localytics.android.Localytics;
import com.lanrevio.ninetyfour.percent.adapter.LevelHomeAdapter;
import com.lanrevio.ninetyfour.percent.customview.HeaderGridView;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.debug.DebugActivity;
import com.lanrevio.ninetyfour.percent.debug.adapter.DebugMenuItemHomeAdapter;
import com.lanrevio.ninetyfour.percent.debug.model.DebugMenuItem;
import com.lanrevio.ninetyfour.percent.debug.utils.DebugUtils;
import com.lanrevio.ninetyfour.percent.dialog.CrossPromoDialog;
import com.lanrevio.ninetyfour.percent.dialog.EndAllThemesDialog;
import com.lanrevio.ninetyfour.percent.dialog.FriendsRankingDialog;
import com.lanrevio.ninetyfour.percent.dialog.ShareDialog;
import com.lanrevio.ninetyfour.percent.dialog.TwitterDialog;
import com.lanrevio.ninetyfour.percent.flakes.FlakeView;
import com.lanrevio.ninetyfour.percent.manager.AchievementManager;
import com.lanrevio.ninetyfour.percent.manager.AppManager;
import com.lanrevio.ninetyfour.percent.manager.CrossPromoManager;
import com.lanrevio.ninetyfour.percent.manager.HomeManager;
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.ProfileManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.manager.TagsManager;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Localization;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign;
import com.lanrevio.ninetyfour.percent.model.crosspromo.CrossPromo;
import com.lanrevio.ninetyfour.percent.service.LocalNotificationService;
import com.lanrevio.ninetyfour.percent.thread.FetchCampaignsThread;
import com.lanrevio.ninetyfour.percent.thread.FetchLevelListThread;
import com.lanrevio.ninetyfour.percent.thread.InitDataThread;
import com.lanrevio.ninetyfour.percent.thread.SaveCampaignsThread;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Main activity
 */
public class MainActivity extends GoogleGameServiceActivity implements ViewTreeObserver.OnGlobalLayoutListener, ShareDialog.ShareDialogOnClick, TwitterDialog.TwitterDialogOnClickListener, EndAllThemesDialog.ButtonEndAllThemesDialogOnClick {
    /**
     * Preference key for the background color of the last unlocked level. onCreate reads it so the
     * header opens with the previous session's color before any level data has loaded.
     */
    public static final String PREF_LAST_HEADER_COLOR = "last_header_color";
    public static final String PREF_DIALOG_END_ALL_THEMES_DISPLAYED = "dialog_end_all_themes_displayed";
    /**
     * Fragment tag for the share dialog opened by shareApp. The share callbacks below act only on
     * the end-of-themes tag, so this tag leads to no action in them.
     */
    public static final String TAG_DIALOG_SHARE_RECOMMEND_APP = "dialog_share_recommend_app";

    // Key
    public final static String EXTRA_KEY_DISPLAY_INTERSTITIAL_FROM_LEVEL = "display_interstitial_from_level";
    /**
     * Result extras that, together, ask onActivityResult to open the next level;
     * EXTRA_KEY_FROM_NUM_LEVEL carries the number of the level just played.
     */
    public final static String EXTRA_KEY_GO_TO_NEXT_LEVEL = "go_to_next_level";
    public final static String EXTRA_KEY_FROM_NUM_LEVEL = "from_num_level";

    /**
     * Fragment tags passed to show(); they identify the dialogs in the support fragment manager
     * and, for share, select which callback branch runs.
     */
    private static final String TAG_DIALOG_CROSS_PROMO = "dialog_cross_promo";
    private static final String TAG_DIALOG_SHARE_END_ALL_THEMES = "dialog_share_end_all_themes";
    private static final String TAG_DIALOG_END_ALL_THEMES = "dialog_end_all_themes";
    private static final String TAG_DIALOG_TWITTER = "dialog_twitter";
    private static final String TAG_DIALOG_FRIEND_FB = "dialog_friend_fb";
    private View mRootView;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerDebugList;

    private ImageButton mMenuButton;
    /**
     * Cached action bar height in pixels; 0 means getActionBarHeight has not read the dimension
     * yet.
     */
    private int mActionBarHeight;

    /* ui for scroll */
    private HeaderGridView mGridView;
    private View mHeaderViewForGridView;
    private RelativeLayout mActionBarView;
    private View mActionBarLogo;
    private ImageView mHeaderLogo;
    private RelativeLayout mBonusLevelRelativeLayout;

    private FlakeView mFlakeView;

    /* variable for ui scroll animation */
    private int mHeaderHeight;
    /**
     * Header color currently shown. It is the start value of every header color animation, and -1
     * only until onCreate reads the stored preference.
     */
    private int mHeaderBackgroundColor = -1;
    /**
     * Negative limit for the action bar's upward translation: minus the header height plus the
     * action bar height, so one bar height stays on screen. Example: root height 1600 gives header
     * 800; with a 112 px bar the limit is -688.
     */
    private int mMinHeaderTranslation;
    /**
     * Scratch rectangles reused by interpolate on every scroll event, so no RectF is allocated
     * while scrolling.
     */
    private RectF mRect1 = new RectF();
    private RectF mRect2 = new RectF();
    private AccelerateDecelerateInterpolator mSmoothInterpolator;
    /**
     * True while the init data thread runs; onBackPressed ignores back presses until the handler
     * receives the init result.
     */
    private boolean mBlockBackPressed = false;

    /* Action bar */
    private TextView mCountStarsTextView;

    /* Level Adapter */
    private LevelHomeAdapter mLevelHomeAdapter;
    private HomeManager mHomeManager;

    /* fetch level list */
    private FetchLevelListThread mFetchLevelListThread;

    /* scroll to the last unlocked level once the grid is first displayed */
    private boolean mScrollToLastLevelAfterOnCreate = false;

    /* SmartAd interstitial */
    private SASInterstitialView mInterstitialView;

    /**
     * Handler to receive data from thread launched by the activity
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int threadId = data.getInt("thread_id");

            switch (threadId) {
                // Init data finished. Result 2 shows the logo at once and fetches levels. Result 1
                // first forces a tag download and fades the loader and logo, and only fetches
                // levels when the 800 ms fade ends. Result -1 only re-enables back and loads
                // nothing.
                case 1: // init data
                    AppController.getInstance().mediametrie();
                    mBlockBackPressed = false;
                    final int resultInitData = data.getInt("result_init_data");
                    switch (resultInitData) {
                        case 1:
                        case 2:
                            System.gc();
                            // First half of a toggle with case 2. The first level load after init
                            // sees true, clears it and updates Facebook scores; onFbScoresUpdated
                            // then refetches the list, which sees false and sets it back to true.
                            // Scores are therefore refreshed on every other list load.
                            mCanUpdateFbScore = true;
                            if (resultInitData == 2) {
                                findViewById(R.id.pb_loader).setVisibility(View.GONE);
                                mHeaderLogo.setAlpha(1f);
                                mHeaderLogo.setVisibility(View.VISIBLE);
                                fetchLevelList();
                            } else {
                                TagsManager.forceDownloadTags();
                                ObjectAnimator.ofFloat(findViewById(R.id.pb_loader), "alpha", 1f, 0f).setDuration(150).start();

                                ValueAnimator headerLogoAlphaAnim = ObjectAnimator.ofFloat(mHeaderLogo, "alpha", 0f, 1f);
                                headerLogoAlphaAnim.setInterpolator((new AccelerateDecelerateInterpolator()));
                                headerLogoAlphaAnim.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        mHeaderLogo.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        fetchLevelList();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                headerLogoAlphaAnim.setDuration(800).start();
                            }
                            // The campaign save thread starts for both results 1 and 2, and runs
                            // at the same time as the level list fetch.
                            saveCampaigns();
                            break;
                        case -1:
                            break;
                        default:
                            throw new UnsupportedOperationException("Unknown result init data: " + resultInitData);
                    }
                    break;
                case 2: // level list fetched
                    // Level list delivered. The result is applied only while the running flag of
                    // the thread held in mFetchLevelListThread (the latest started fetch) is still
                    // set.
                    if (mFetchLevelListThread.getIsThreadRunnning().get()) {
                        mHomeManager.setLevelList(data.<Level>getParcelableArrayList("level_list"));
                        mHomeManager.initLevelVariables(); // init variables after set list of level

                        // One-time pass that grants achievements from existing progress. A level
                        // counts as completed with exactly 3 stars, and every star adds to the
                        // theme count. Example: levels with 3, 3, 3 and 1 stars give 3 completed
                        // levels (more than 2, so the level-2 achievement) and 10 themes.
                        if (!AppController.prefsApp.getBoolean(PREF_RETRO_ACHIEVEMENT_DONE, false)) {
                            int countLevelCompleted = 0;
                            int countThemeCompleted = 0;
                            for (Level level : mHomeManager.getLevelList()) {
                                if (level.getTotalStarsUnlocked() == 3) {
                                    countLevelCompleted++;
                                }
                                countThemeCompleted += level.getTotalStarsUnlocked();
                            }
                            if (countLevelCompleted > 2) {
                                AchievementManager.unlockLevel2Achievement(mGoogleApiClient);
                            }
                            if (countThemeCompleted > 0) {
                                AchievementManager.completedThemes10Achievement(mGoogleApiClient, countThemeCompleted);
                                AchievementManager.completedThemes50Achievement(mGoogleApiClient, countThemeCompleted);
                                AchievementManager.completedThemes200Achievement(mGoogleApiClient, countThemeCompleted);
                            }
                            if (countLevelCompleted > 0) {
                                AchievementManager.completedLevels50Achievement(mGoogleApiClient, countLevelCompleted);
                                AchievementManager.completedLevels100Achievement(mGoogleApiClient, countLevelCompleted);
                            }
                            if (isFacebookConnected()) {
                                AchievementManager.facebookLoginAchievement(mGoogleApiClient);
                            }
                            // The flag is committed after the pass, so the retroactive
                            // achievements are sent once per installation's preferences.
                            AppController.editorApp.putBoolean(PREF_RETRO_ACHIEVEMENT_DONE, true).commit();
                        }

                        // Index 1 is the second level in the list; when it is unlocked, this
                        // achievement is sent again on every list load.
                        if (mHomeManager.getLevelList() != null && mHomeManager.getLevelList().size() > 1 && mHomeManager.getLevelList().get(1).isUnlock()) {
                            AchievementManager.unlockLevel2Achievement(mGoogleApiClient);
                        }
                        updateBackgroundColorHeaderLevelGridView();
                        updateCountStars();
                        // The adapter is created only once. setGridLevelAdapter does nothing until
                        // setupGridView has inflated the header, and in that case setupGridView
                        // attaches the adapter itself because the list is already set.
                        if (mLevelHomeAdapter == null) {
                            setGridLevelAdapter();
                        } else {
                            mLevelHomeAdapter.notifyDataSetChanged();
                        }
                        if (!mMenuButton.isEnabled()) {
                            mMenuButton.setEnabled(true);
                        }
                        // Launched from a notification: the level, theme and answer stored in the
                        // launch intent are opened directly. The interstitial is blocked and the
                        // grid intro runs with ads suppressed, so no ad covers the level screen.
                        if (mFromNotification) {
                            mFromNotification = false;
                            mBlockTheDisplayOfInterstitial = true;
                            goToLevelActivity((Level) getIntent().getExtras().get("notification_level"), (Theme) getIntent().getExtras().get("notification_theme"), (AnswerPrimary) getIntent().getExtras().get("notification_answer_primary"), false);
                            displayGridWithAnimation(true);
                        } else {
                            displayGridWithAnimation();
                        }

                        if (mCanUpdateFbScore) {
                            mCanUpdateFbScore = false;
                            updateFbScores();
                        } else {
                            mCanUpdateFbScore = true;
                        }

                        // Every star is unlocked; displayPopupEndAllThemes shows the dialog at
                        // most once per activity instance.
                        if (mHomeManager.getTotalStars() == mHomeManager.getTotalStarsUnlocked()) {
                            displayPopupEndAllThemes();
                        }

                        // One-shot request from the launch extra EXTRA_KEY_DISPLAY_SHARE_APP; the
                        // interstitial is blocked so the share dialog is not hidden by an ad.
                        if (displayShareApp) {
                            displayShareApp = false;
                            mBlockTheDisplayOfInterstitial = true;
                            shareApp();
                        }
                    }
                    break;
                // Posted by a worker thread that shares mHandler; it only starts a new campaign
                // fetch, whose result arrives as id 7.
                case 6: // refresh home campaigns
                    fetchCampaign();
                    break;
                case 7: // campaign fetched
                    // Campaign fetched. Three image requests are keyed by screen density and
                    // campaign id. The popup image only acts as a gate: its bitmap is checked but
                    // never shown. When it loads, the homepage and button images are requested in
                    // parallel.
                    if (mFetchCampaignThread.getIsThreadRunnning().get()) {
                        mCampaign = (Campaign) data.getParcelable("campaign");
                        if (mCampaign != null) {
                            AppLog.d("[BL] mCampaign #ID: " + mCampaign.getCampaignId());
                            // Volley's image loader can call onResponse first with no bitmap when
                            // the image is not cached yet, and again once it is loaded; the null
                            // checks skip that first call.
                            NetworkUtils.getInstance(MainActivity.this).getImageLoader().get(String.format("https://storage.example/bonus_level/popup/%s/%d.png", AppUtils.getDensityForUrlCampaign(), mCampaign.getCampaignId()), new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    AppLog.d("mCampaign onResponse");
                                    if (response.getBitmap() != null) {
                                        NetworkUtils.getInstance(MainActivity.this).getImageLoader().get(String.format("https://storage.example/bonus_level/homepage/%s/%d.png", AppUtils.getDensityForUrlCampaign(), mCampaign.getCampaignId()), new ImageLoader.ImageListener() {
                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                AppLog.d("mCampaign onResponse");
                                                if (response.getBitmap() != null) {
                                                    findViewById(R.id.rl_bonus_level).setVisibility(View.VISIBLE);
                                                    ((ImageView) findViewById(R.id.iv_bonus_level)).setImageBitmap(response.getBitmap());
                                                    ((ImageView) findViewById(R.id.iv_bonus_level)).getDrawable().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF));

                                                    // The background animates from the current header
                                                    // color to the campaign color over 750 ms.
                                                    // ArgbEvaluator blends each channel separately; a
                                                    // plain int animation would step through unrelated
                                                    // packed values.
                                                    ValueAnimator colorAnim = ObjectAnimator.ofInt(findViewById(R.id.iv_bonus_level), "backgroundColor", mHeaderBackgroundColor, mCampaign.getPalette().getBackgroundColor());
                                                    colorAnim.setDuration(750);
                                                    colorAnim.setEvaluator(new ArgbEvaluator());
                                                    colorAnim.setInterpolator(new DecelerateInterpolator());
                                                    colorAnim.start();

                                                    // mCampaign is set at this point, so the header also
                                                    // moves to the campaign palette color.
                                                    updateBackgroundColorHeaderLevelGridView();
                                                }
                                            }

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                findViewById(R.id.rl_bonus_level).setVisibility(View.GONE);
                                            }
                                        });
                                        NetworkUtils.getInstance(MainActivity.this).getImageLoader().get(String.format("https://storage.example/bonus_level/button/%s/%d.png", AppUtils.getDensityForUrlCampaign(), mCampaign.getCampaignId()), new ImageLoader.ImageListener() {
                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                if (response.getBitmap() != null) {
                                                    findViewById(R.id.ll_anchor_bonus_level).setVisibility(View.VISIBLE);

                                                    // mutate() gives each copy its own state, so setting
                                                    // a color here does not change other users of the
                                                    // same drawable resource.
                                                    LayerDrawable layerDrawableNormal = (LayerDrawable) ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_color_with_rounded_corner).mutate();
                                                    GradientDrawable gradientDrawableNormal = (GradientDrawable) layerDrawableNormal.findDrawableByLayerId(R.id.bg_color);
                                                    gradientDrawableNormal.setColor(mCampaign.getPalette().getBackgroundColor());

                                                    LayerDrawable layerDrawablePressed = (LayerDrawable) ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_color_with_rounded_corner).mutate();
                                                    GradientDrawable gradientDrawablePressed = (GradientDrawable) layerDrawablePressed.findDrawableByLayerId(R.id.bg_color);
                                                    // The pressed background is the campaign color made
                                                    // 0.15 darker.
                                                    int colorPressed = ColorUtils.setColorMinusBrightness(mCampaign.getPalette().getBackgroundColor(), 0.15f);
                                                    gradientDrawablePressed.setColor(colorPressed);

                                                    StateListDrawable stateListDrawable = new StateListDrawable();
                                                    // States are matched in the order they were added,
                                                    // and the empty state set matches anything, so the
                                                    // pressed entry must come first.
                                                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, layerDrawablePressed);
                                                    stateListDrawable.addState(new int[]{}, layerDrawableNormal);
                                                    if (Build.VERSION.SDK_INT < 16) {
                                                        findViewById(R.id.ll_anchor_bonus_level).setBackgroundDrawable(stateListDrawable);
                                                    } else {
                                                        findViewById(R.id.ll_anchor_bonus_level).setBackground(stateListDrawable);
                                                    }

                                                    ((ImageView) findViewById(R.id.iv_anchor_bonus_level)).setImageBitmap(response.getBitmap());
                                                    ((ImageView) findViewById(R.id.iv_anchor_bonus_level)).getDrawable().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF));
                                                }
                                            }

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                findViewById(R.id.ll_anchor_bonus_level).setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    findViewById(R.id.rl_bonus_level).setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // No active campaign: both bonus views are hidden and the header goes
                            // back to the color of the last unlocked level.
                            AppLog.d("[BL] campaing null");
                            findViewById(R.id.rl_bonus_level).setVisibility(View.GONE);
                            findViewById(R.id.ll_anchor_bonus_level).setVisibility(View.GONE);
                            updateBackgroundColorHeaderLevelGridView();
                        }
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown thread id: " + threadId);
            }
        }
    };
    private InitDataThread mInitDataThread;
    private FetchCampaignsThread mFetchCampaignThread;
    private Campaign mCampaign;
    private boolean mCanUpdateFbScore = false;
    /**
     * Set once the first interstitial has loaded or opened; after that, onAdLoaded no longer shows
     * an ad on its own.
     */
    private boolean mInitInterstitialLaunched = false;
    private boolean mDialogEndAllThemesDisplayedInSession = false;
    private boolean mDisplayPopupEndAllThemes = false;
    /**
     * Set when a cross-promo dialog has been shown by this activity instance, so later
     * interstitial triggers go straight to the ad.
     */
    private boolean mIsCrossPromoDisplayed;
    /**
     * Kept in a field because Picasso holds its Target only weakly; a local target could be
     * collected before the image arrives.
     */
    private Target mCrossPromoTarget;

    private boolean displayShareApp = false;
    public final static String EXTRA_KEY_DISPLAY_SHARE_APP = "display_share_app";
    public final static String EXTRA_KEY_DISPLAY_RATE_INCENTIVE = "display_rate_incentive";
    public final static String EXTRA_KEY_MAX_COUNT_LEVEL = "max_count_level";
    public final static String EXTRA_KEY_NUM_LAST_LEVEL_UNLOCK = "num_last_level_unlock";
    public final static String EXTRA_KEY_ALL_STARS_LAST_LEVEL_IS_UNLOCKED = "all_stars_last_level_is_unlocked";
    public final static String EXTRA_KEY_IS_LAST_LEVEL = "is_last_level";
    public final static String EXTRA_KEY_COUNT_STARS_UNLOCKED = "count_stars_unlocked";

    private static final String PREF_ADVERTISING_ID_SAVED_ON_PARSE = "advertising_id_saved_on_parse";
    private static final String PREF_RETRO_ACHIEVEMENT_DONE = "retro_achievement_done";
    private static final String PREF_DISPLAY_INTERSTITIAL_AFTER_FIRST_TIME = "display_interstitial_after_first_time";

    /**
     * True when the activity was started by the local notification action; cleared in handler case
     * 2 after the notification's level is opened.
     */
    private boolean mFromNotification = false;

    /**
     * Client used only for app-indexing view actions; it is connected in onStart and disconnected
     * in onStop.
     */
    private GoogleApiClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mRootView = findViewById(R.id.content_frame);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mMenuButton = (ImageButton) findViewById(R.id.bt_menu);

        mDrawerDebugList = (ListView) findViewById(R.id.right_drawer);

        mGridView = (HeaderGridView) findViewById(R.id.gridView);
        mActionBarView = (RelativeLayout) findViewById(R.id.rl_action_bar);
        mHeaderLogo = (ImageView) findViewById(R.id.iv_header_logo);
        mBonusLevelRelativeLayout = (RelativeLayout) findViewById(R.id.rl_bonus_level);
        mActionBarLogo = findViewById(R.id.v_action_bar_logo);

        // The stored color wins. Without one, the default is a fixed red when
        // AppUtils.isValentine() is true and the first palette color otherwise.
        if (AppUtils.isValentine()) {
            mHeaderBackgroundColor = AppController.prefsApp.getInt(PREF_LAST_HEADER_COLOR, Color.argb(255, 255, 54, 54));
        } else {
            mHeaderBackgroundColor = AppController.prefsApp.getInt(PREF_LAST_HEADER_COLOR, getResources().getColor(R.color.first_palette_color));
        }
        mActionBarView.setBackgroundColor(mHeaderBackgroundColor);
        if (Build.VERSION.SDK_INT >= 21) {
            // The status bar can be colored only from API 21; it uses the header color made 0.2
            // darker.
            getWindow().setStatusBarColor(ColorUtils.setColorMinusBrightness(mHeaderBackgroundColor, 0.2f));
        }
        // The logo stays hidden until the init result arrives, and the menu stays disabled until
        // the first level list has been applied in handler case 2.
        mHeaderLogo.setAlpha(0f);
        mMenuButton.setEnabled(false);
        mHomeManager = new HomeManager();

        onCreateDebug();

        mScrollToLastLevelAfterOnCreate = true;

        setupActionBar();

        // View sizes are unknown before layout; onGlobalLayout builds the scroll UI from the
        // measured root size and then removes itself.
        ViewTreeObserver vto = mRootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_KEY_DISPLAY_SHARE_APP) && getIntent().getExtras().getBoolean(EXTRA_KEY_DISPLAY_SHARE_APP)) {
            displayShareApp = true;
        }

        // The notification marks its intent with the action package name plus
        // ".Intent.FROM_NOTIFICATION"; the level data it carries is read later in handler case 2.
        if (getIntent().getAction() != null && getIntent().getAction().equals(getPackageName() + ".Intent.FROM_NOTIFICATION")) {
            mFromNotification = true;
            LocalNotificationService.setPushClicked();
        }

        // Starts the first worker; its result message drives everything else in the loading
        // sequence through mHandler.
        initData();

        saveOldAnalyticsToLocalytics();

        onCreateAdColony(getString(R.string.app_id_adcolony), getString(R.string.zone_id_incentive_adcolony));
        onCreateChartboost();
        initInterstitial();

        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * In the Christmas period a FlakeView is added to the action bar, with a software layer on API
     * above 10. Outside that period an existing one is removed.
     */
    private void setFlakeView() {
        boolean flakeActivate = AppUtils.isChristmas();
        if (flakeActivate) {
            mFlakeView = new FlakeView(this);
            if (Build.VERSION.SDK_INT > 10) {
                mFlakeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            mActionBarView.addView(mFlakeView);
        } else if (mFlakeView != null) {
            mActionBarView.removeView(mFlakeView);
        }
    }

    /**
     * The SmartAd interstitial is used only when the remote tag read through TagsManager is true
     * and the player is neither premium nor a no-ad player. Otherwise the mediation interstitial
     * is set up.
     */
    private void initInterstitial() {
        //SmartAd
        boolean smartAdIsActive  = TagsManager.getBooleanTag("saha");

        if (smartAdIsActive && !PlayerManager.isPremium() && !PlayerManager.isNoAdPlayer()) {
            initSmartAdInterstitial();
        } else {
            initAdmobMediationInterstitial();
        }
    }

    /**
     * Loads a SmartAd interstitial. A load failure falls back to the mediation interstitial on the
     * UI thread, because the handler callback is not assumed to run there. Dismissing the ad also
     * prepares a mediation ad, and any setup exception is logged and clears the showing flag.
     */
    private void initSmartAdInterstitial() {
        try {
            mInterstitialView = new SASInterstitialView(this);
            SASAdView.AdResponseHandler adResponseHandler = new SASAdView.AdResponseHandler() {
                @Override
                public void adLoadingCompleted(SASAdElement sasAdElement) {
                    AppLog.d("SmartAd adLoadingCompleted");
                    if (!mInitInterstitialLaunched) {
                        mInitInterstitialLaunched = true;
                    }
                    mInterstiatialAdShowing = true;
                }

                @Override
                public void adLoadingFailed(Exception e) {
                    AppLog.d("SmartAd adLoadingFailed");
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            initAdmobMediationInterstitial();
                        }
                    });
                }
            };
            int siteId = 0;
            int formatId = 0;
            String pageId = "0";
            boolean master = true;
            String target = null;
            mInterstitialView.loadAd(siteId, pageId, formatId, master, target, adResponseHandler, 3000);
            mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() { //register to know when interstitial ad view has been dismissed
                @Override
                public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                    if (stateChangeEvent.getType() == 2) {
                        // ad has been dismissed
                        AppLog.d("SmartAd view dismiss");
                        mInterstiatialAdShowing = false;
                        initAdmobMediationInterstitial();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            mInterstiatialAdShowing = false;
        }
    }

    /**
     * The very first call only records the preference, so no interstitial is set up on first
     * launch; later calls build and load one. The block flag is set before loading and is cleared
     * only by customDisplayInterstitial, the flow that decides when an ad may appear.
     */
    private void initAdmobMediationInterstitial() {
        //Display Ad after the first time
        if (AppController.prefsApp.getBoolean(PREF_DISPLAY_INTERSTITIAL_AFTER_FIRST_TIME, false)) {
            mBlockTheDisplayOfInterstitial = true;
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (!mInitInterstitialLaunched) {
                        AppLog.d("[ADS] --> passe 2");
                        displayInterstitial();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AppLog.d("[ADS] 1 - before loadInterstitial");
                    loadInterstitial();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (!mInitInterstitialLaunched) {
                        mInitInterstitialLaunched = true;
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstiatialAdShowing = false;
                    AppLog.d("[ADS] onAdClosed");
                    AppLog.d("[ADS] 2 - before loadInterstitial");
                    loadInterstitial();
                }
            };
            createInterstitial(getString(R.string.ad_unit_id_interstitial_home));
            setInterstitialAdListner(adListener);
            AppLog.d("[ADS] 3 - before loadInterstitial");
            loadInterstitial();
        } else {
            AppController.editorApp.putBoolean(PREF_DISPLAY_INTERSTITIAL_AFTER_FIRST_TIME, true).commit();
        }
    }

    /**
     * Does nothing until the grid intro has run. If CrossPromoManager has a cross-promo and none
     * has been shown by this instance, its image is loaded: success shows the dialog instead of an
     * ad, and failure falls back to the interstitial. Otherwise the block flag is cleared and the
     * interstitial is shown.
     */
    private void customDisplayInterstitial() {
        if (!mScrollToLastLevelAfterOnCreate) {
            AppLog.d("[ADS] --> passe 1 - mIsCrossPromoDisplayed: " + mIsCrossPromoDisplayed);

            final CrossPromo crossPromo = CrossPromoManager.getFirstCrossPromo();
            if (crossPromo != null && !mIsCrossPromoDisplayed) {
                mCrossPromoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Showing a dialog can throw, for example after the activity state is
                        // saved; the exception is printed, and the promo is then neither marked
                        // displayed nor replaced by an ad.
                        try {
                            CrossPromoDialog crossPromoDialog = CrossPromoDialog.newInstance(crossPromo);
                            crossPromoDialog.show(getSupportFragmentManager(), TAG_DIALOG_CROSS_PROMO);
                            crossPromo.setDisplayed();
                            mIsCrossPromoDisplayed = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        mBlockTheDisplayOfInterstitial = false;
                        boolean result = displayInterstitial();
                        AppLog.d("[ADS] --> 2 - result: " + result);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                Picasso.with(this).load(crossPromo.getUrlImage()).into(mCrossPromoTarget);
            } else {
                mBlockTheDisplayOfInterstitial = false;
                boolean result = displayInterstitial();
                AppLog.d("[ADS] --> 1 - result: " + result);
            }
        }
    }

    @Override
    protected void onFbConnectionChange() {
        super.onFbConnectionChange();
    }

    @Override
    protected void displaySignInButton() {
    }

    @Override
    protected void dismissSignInButton() {

    }

    /**
     * Starts a new level list load after scores are refreshed; the mCanUpdateFbScore toggle in
     * handler case 2 stops this reload from requesting scores again.
     */
    @Override
    protected void onFbScoresUpdated() {
        super.onFbScoresUpdated();
        fetchLevelList();
    }

    private void updateFbScores() {
        getFbScores();
    }

    private void goToLevelActivity(Level level) {
        goToLevelActivity(level, null, null, false);
    }

    private void goToLevelActivity(Level level, boolean displayRateIncentive) {
        goToLevelActivity(level, null, null, displayRateIncentive);
    }

    /**
     * Unlocked levels open LevelActivity with request code 1 and progress extras. The last-level
     * extra is true when the level number equals the list size. When displayRateIncentive is
     * false, the rate-incentive extra is taken from whether the previous level has all its stars.
     * Locked levels show a toast only when AppManager.isInstallFromUSUpdate() is true, and do
     * nothing otherwise.
     */
    private void goToLevelActivity(Level level, Theme theme, AnswerPrimary answerPrimary, boolean displayRateIncentive) {
        if (level.isUnlock()) {
            Intent intentLevelActivity = new Intent(MainActivity.this, LevelActivity.class);
            intentLevelActivity.putExtra("level", level);
            intentLevelActivity.putExtra(EXTRA_KEY_NUM_LAST_LEVEL_UNLOCK, mHomeManager.getLastLevelUnlocked().getNumLevel());
            intentLevelActivity.putExtra(EXTRA_KEY_ALL_STARS_LAST_LEVEL_IS_UNLOCKED, mHomeManager.getLastLevelUnlocked().allStarsUnlocked());
            intentLevelActivity.putExtra(EXTRA_KEY_IS_LAST_LEVEL, level.getNumLevel() == mHomeManager.getLevelList().size());
            intentLevelActivity.putExtra(EXTRA_KEY_COUNT_STARS_UNLOCKED, mHomeManager.getTotalStarsUnlocked());
            intentLevelActivity.putExtra(EXTRA_KEY_MAX_COUNT_LEVEL, mHomeManager.getLevelList().size());
            if (!displayRateIncentive) {
                intentLevelActivity.putExtra(EXTRA_KEY_DISPLAY_RATE_INCENTIVE, mHomeManager.getPreviousLevel(level.getNumLevel()) != null ? mHomeManager.getPreviousLevel(level.getNumLevel()).allStarsUnlocked() : false);
            } else {
                intentLevelActivity.putExtra(EXTRA_KEY_DISPLAY_RATE_INCENTIVE, displayRateIncentive);
            }
            if (theme != null) {
                intentLevelActivity.putExtra("notification_theme", theme);
            }
            if (answerPrimary != null) {
                intentLevelActivity.putExtra("notification_answer_primary", answerPrimary);
            }
            startActivityForResult(intentLevelActivity, 1);
        } else if (AppManager.isInstallFromUSUpdate()) {
            // display toast locked
            Toast toast = new Toast(this);
            View viewToast = getLayoutInflater().inflate(R.layout.view_toast_level_locked, null);
            TextView textView = (TextView) viewToast.findViewById(R.id.tv_toast);
            final ImageView lockImageView = (ImageView) viewToast.findViewById(R.id.iv_lock);
            final View separator = viewToast.findViewById(R.id.v_separator);

            GradientDrawable gradientDrawable = new GradientDrawable();
            // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so the top corners stay square and the bottom corners are rounded, matching a toast
            // pinned to the top.
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, getResources().getDimension(R.dimen.radius_general), getResources().getDimension(R.dimen.radius_general), getResources().getDimension(R.dimen.radius_general), getResources().getDimension(R.dimen.radius_general)});
            gradientDrawable.setColor(Color.WHITE);

            // Format arguments are (level - 1) * 2 and the level number; for level 5 these are 8
            // and 5.
            textView.setText(getString(R.string.ntf_locked_level_format, (level.getNumLevel() - 1) * 2, level.getNumLevel()));
            textView.setTextColor(level.getBackgroundColor());
            separator.setBackgroundColor(level.getBackgroundColor());
            // The lock icon's drawable is mutated before tinting, so the level color does not
            // spread to other uses of that icon.
            lockImageView.getDrawable().mutate().setColorFilter(level.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
            if (Build.VERSION.SDK_INT < 16) {
                viewToast.setBackgroundDrawable(gradientDrawable);
            } else {
                viewToast.setBackground(gradientDrawable);
            }

            toast.setView(viewToast);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Runs on its own thread because the advertising-id lookup blocks and may not run on the main
     * thread. The preference is set only after a non-null result, so failures are tried again on
     * later calls.
     */
    private void saveAdvertisingId() {
        Thread saveAdvertisingIdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!AppController.prefsApp.getBoolean(PREF_ADVERTISING_ID_SAVED_ON_PARSE, false)) {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);
                        if (adInfo != null) {
                            adInfo.getId();
                            AppController.editorApp.putBoolean(PREF_ADVERTISING_ID_SAVED_ON_PARSE, true).commit();
                        }
                    } catch (IOException ignored) {
                    } catch (GooglePlayServicesNotAvailableException ignored) {
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        saveAdvertisingIdThread.start();
    }

    /**
     * Sends each profile attribute to Localytics once, each guarded by its own preference flag. A
     * flag is committed only after its attribute was sent, so a missing locale or a failed
     * advertising-id lookup is retried on a later launch. It runs on a worker thread because the
     * id lookup blocks.
     */
    private void saveOldAnalyticsToLocalytics() {
        Thread saveOldAnalyticsToLocalyticsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!AppController.prefsApp.getBoolean("local_info_is_tagged", false)) {
                    final String localizationSelectedStr = AppController.prefsSettings.getString("localization_selected", "");
                    if (!localizationSelectedStr.isEmpty()) {
                        Localization localizationSelected = Localization.parseFromJsonStr(localizationSelectedStr);
                        if (localizationSelected != null) {
                            Localytics.setProfileAttribute(AppController.getInstance().getString(R.string.localytics_locale_info), localizationSelected.getIso(), Localytics.ProfileScope.APPLICATION);
                            AppController.editorApp.putBoolean("local_info_is_tagged", true).commit();
                        }
                    }
                }
                if (!AppController.prefsApp.getBoolean("advertising_info_is_tagged", false)) {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);
                        if (adInfo != null) {
                            final String adId = adInfo.getId();
                            Localytics.setProfileAttribute(AppController.getInstance().getString(R.string.localytics_advertising_info), adId, Localytics.ProfileScope.APPLICATION);
                            AppController.editorApp.putBoolean("advertising_info_is_tagged", true).commit();
                        }
                    } catch (IOException ignored) {
                    } catch (GooglePlayServicesNotAvailableException ignored) {
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!AppController.prefsApp.getBoolean("is_incentive_user_is_tagged", false)) {
                    Localytics.setProfileAttribute(AppController.getInstance().getString(R.string.localytics_incentive_user_info), String.valueOf(NativeActionManager.isIncentiveUser()), Localytics.ProfileScope.APPLICATION);
                    AppController.editorApp.putBoolean("is_incentive_user_is_tagged", true).commit();
                }
                if (!AppController.prefsApp.getBoolean("is_paid_user_is_tagged", false)) {
                    Localytics.setProfileAttribute(AppController.getInstance().getString(R.string.localytics_paid_user_info), String.valueOf(AppController.prefsApp.getBoolean("first_purchase_done", false)), Localytics.ProfileScope.APPLICATION);
                    AppController.editorApp.putBoolean("is_paid_user_is_tagged", true).commit();
                }
                if (!AppController.prefsApp.getBoolean("platform_is_tagged", false)) {
                    Localytics.setProfileAttribute(AppController.getInstance().getString(R.string.localytics_platform), "Android", Localytics.ProfileScope.ORGANIZATION);
                    AppController.editorApp.putBoolean("platform_is_tagged", true).commit();
                }
                if (!AppController.prefsApp.getBoolean("profile_name_is_tagged", false)) {
                    Localytics.setProfileAttribute(AppController.getInstance().getString(R.string.localytics_profile_name), ProfileManager.getName(), Localytics.ProfileScope.APPLICATION);
                    AppController.editorApp.putBoolean("profile_name_is_tagged", true).commit();
                }
            }
        });
        saveOldAnalyticsToLocalyticsThread.start();
    }

    /**
     * Called once from onGlobalLayout, once sizes are known. The header height is half the root
     * height. The small logo is centered horizontally plus a dimension offset; for example, root
     * width 1080 and logo width 200 give 440 plus that offset. The translation limit is computed
     * from the new header height.
     */
    private void onCreateUI() {
        mSmoothInterpolator = new AccelerateDecelerateInterpolator();

        mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();

        setupGridView();

        FrameLayout.LayoutParams mActionBarLogoLayoutParams = (FrameLayout.LayoutParams) mActionBarLogo.getLayoutParams();

        mActionBarLogoLayoutParams.leftMargin = (this.mRootView.getWidth() / 2) - (mActionBarLogo.getWidth() / 2) + (int) getResources().getDimension(R.dimen.action_bar_logo_left_margin);
        mActionBarLogo.setLayoutParams(mActionBarLogoLayoutParams);

        mHeaderHeight = this.mRootView.getHeight() / 2;

        mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();
    }

    /**
     * The fake header inside the grid is root height / 1.8 tall (888 px for a 1600 px root), so
     * the first rows start below the overlaid header.
     */
    private void setupGridView() {
        mHeaderViewForGridView = getLayoutInflater().inflate(R.layout.view_header_home_level_gridview, mGridView, false);
        View fakeHeader = (View) mHeaderViewForGridView.findViewById(R.id.fl_fake_header);
        LinearLayout.LayoutParams lpFakeHeader = (LinearLayout.LayoutParams) fakeHeader.getLayoutParams();
        lpFakeHeader.height = (int) (this.mRootView.getHeight() / 1.8f);
        fakeHeader.setLayoutParams(lpFakeHeader);
        mGridView.setVerticalScrollBarEnabled(false);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The action bar follows the scroll until it reaches mMinHeaderTranslation, and
                // ratio goes from 0 (expanded) to 1 (collapsed) as it does.
                int scrollY = getScrollY();

                mActionBarView.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));

                float ratio = clamp(mActionBarView.getTranslationY()
                        / mMinHeaderTranslation, 0.0f, 1.0f);
                interpolate(mHeaderLogo, mActionBarLogo,
                        mSmoothInterpolator.getInterpolation(ratio));

                // The bonus banner stays fully visible up to ratio 0.65, is half visible at 0.7
                // and is gone from 0.75.
                mBonusLevelRelativeLayout.setAlpha(1f - clamp(10f * ratio - 6.5f, 0f, 1f));
                // The bonus anchor starts one collapse distance lower (688 px in the example
                // above) and rises to 0 as the bar collapses, keeping it just below the moving
                // header.
                findViewById(R.id.ll_anchor_bonus_level).setTranslationY(-mMinHeaderTranslation + Math.max(-scrollY, mMinHeaderTranslation));
            }
        });
        // When the level list arrived before the first layout, the adapter is attached and the
        // intro started here instead of in the handler.
        if (mHomeManager.getLevelList() != null) {
            setGridLevelAdapter();
            displayGridWithAnimation();
        }
    }

    /**
     * Limits value to the range from min to max; min is applied last, so it wins if the bounds are
     * crossed.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Moves and scales fromView toward toView's layout box by interpolation (0 to 1). Example at
     * 0.5: widths 400 and 100 give scaleX 1 + 0.5 * (0.25 - 1) = 0.625; equal centers give no
     * horizontal move. The action bar's translation is subtracted from the vertical move, and the
     * bonus layout gets the same vertical offset.
     */
    private void interpolate(View fromView, View toView, float interpolation) {
        getOnScreenRect(mRect1, fromView);
        getOnScreenRect(mRect2, toView);

        float scaleX = 1.0F + interpolation * (mRect2.width() / mRect1.width() - 1.0F);
        float scaleY = 1.0F + interpolation * (mRect2.height() / mRect1.height() - 1.0F);
        float translationX = 0.5F * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
        float translationY = 0.5F * (interpolation * (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

        fromView.setTranslationX(translationX);
        fromView.setTranslationY(translationY - mActionBarView.getTranslationY());
        fromView.setScaleX(scaleX);
        fromView.setScaleY(scaleY);

        mBonusLevelRelativeLayout.setTranslationY(translationY - mActionBarView.getTranslationY());
    }

    /**
     * Applies only the vertical part of interpolate to fromView, leaving its scale and horizontal
     * position unchanged.
     */
    private void interpolateWithoutScale(View fromView, View toView, float interpolation) {
        getOnScreenRect(mRect1, fromView);
        getOnScreenRect(mRect2, toView);

        float scaleX = 1.0F + interpolation * (mRect2.width() / mRect1.width() - 1.0F);
        float scaleY = 1.0F + interpolation * (mRect2.height() / mRect1.height() - 1.0F);
        float translationX = 0.5F * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
        float translationY = 0.5F * (interpolation * (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

        fromView.setTranslationY(translationY - mActionBarView.getTranslationY());
    }

    /**
     * Uses layout bounds in parent coordinates, which ignore translation and scale, so the
     * rectangles stay stable while interpolate keeps moving the views.
     */
    private RectF getOnScreenRect(RectF rect, View view) {
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    /**
     * Estimates the grid's scroll offset from the first visible child, assuming every row has that
     * child's height, and adds the header height once past position 0. Example: position 3, top
     * -40, height 300, header 900 gives 40 + 900 + 900 = 1840.
     */
    public int getScrollY() {
        int scrollY = 0;
        View child = mGridView.getChildAt(0);
        if (child != null) {
            int firstVisiblePosition = mGridView.getFirstVisiblePosition();
            scrollY += -child.getTop() + (child.getHeight() * firstVisiblePosition) + (firstVisiblePosition >= 1 ? mHeaderViewForGridView.getHeight() : 0);
        }
        return scrollY;
    }

    /**
     * Scrolls only when the target is below the visible area, or the grid has already scrolled
     * away from the top. API below 11 jumps to the row and nudges it down by the bar height; newer
     * versions smooth-scroll so the row sits below the action bar plus a spacing, over 300 ms.
     */
    private void scrollToLastLevelUnlocked() {
        if (mHomeManager.getLastLevelUnlocked() != null) {
            int positionOfLevelInGridView = mHomeManager.getLastLevelUnlocked().getNumLevel() + 1;
            int firstPositionVisible = mGridView.getFirstVisiblePosition();
            int lastPositionVisible = mGridView.getLastVisiblePosition() - 2;
            AppLog.d("scrollToLastLevelUnlocked: " + positionOfLevelInGridView);
            if ((firstPositionVisible == 0 && positionOfLevelInGridView > lastPositionVisible) || (firstPositionVisible == 0 && mGridView.getChildAt(firstPositionVisible).getTop() * (-1) + getActionBarHeight() >= mHeaderHeight) || (firstPositionVisible > 0)) {
                if (Build.VERSION.SDK_INT < 11) {
                    mGridView.setSelection(positionOfLevelInGridView);
                    mGridView.smoothScrollBy(-getActionBarHeight(), 50);
                } else {
                    mGridView.smoothScrollToPositionFromTop(positionOfLevelInGridView, getActionBarHeight() + (int) getResources().getDimension(R.dimen.spacing_medium), 300);
                }
            }
        }
    }

    private void setupActionBar() {
        mCountStarsTextView = (TextView) findViewById(R.id.tv_count_stars);
        if (AppUtils.isChristmas()) {
            mCountStarsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_count_xmas, 0, 0, 0);
        } else {
            mCountStarsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_count, 0, 0, 0);
        }
    }

    /**
     * The dimension is read once and cached; a cached value of 0 would simply be read again.
     */
    public int getActionBarHeight() {
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        mActionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        return mActionBarHeight;
    }

    /**
     * Needs the action bar and a last unlocked level. The shown color is the campaign palette when
     * a campaign exists, otherwise the last level's color. The preference always stores the level
     * color, so the next launch starts without the campaign color. The animation and status bar
     * update run only when the color changes.
     */
    public void updateBackgroundColorHeaderLevelGridView() {
        if (mActionBarView != null && mHomeManager.getLastLevelUnlocked() != null) {
            final int headerBackgroundColor;
            if (mCampaign != null) {
                headerBackgroundColor = mCampaign.getPalette().getBackgroundColor();
            } else {
                headerBackgroundColor = mHomeManager.getBackgroundColorOfLevel(mHomeManager.getLastLevelUnlocked());
            }

            AppController.editorApp.putInt(PREF_LAST_HEADER_COLOR, mHomeManager.getBackgroundColorOfLevel(mHomeManager.getLastLevelUnlocked())).commit();

            if (mHeaderBackgroundColor != headerBackgroundColor) {
                ValueAnimator colorAnim = ObjectAnimator.ofInt(mActionBarView, "backgroundColor", mHeaderBackgroundColor, headerBackgroundColor);
                colorAnim.setDuration(750);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.setInterpolator(new DecelerateInterpolator());
                colorAnim.start();

                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(ColorUtils.setColorMinusBrightness(headerBackgroundColor, 0.2f));
                }
                mHeaderBackgroundColor = headerBackgroundColor;
            }
        }
    }

    /**
     * Does nothing until setupGridView has inflated the header; the header row is added before the
     * adapter and cannot be selected.
     */
    private void setGridLevelAdapter() {
        if (mHeaderViewForGridView != null) {
            mGridView.addHeaderView(mHeaderViewForGridView, null, false);
            mLevelHomeAdapter = new LevelHomeAdapter(this, 0, mHomeManager.getLevelList());
            mGridView.setAdapter(mLevelHomeAdapter);
        }
    }

    private void displayGridWithAnimation() {
        displayGridWithAnimation(false);
    }

    /**
     * Runs once, and only after the adapter exists. The action bar shrinks from full root height
     * to half over 350 ms after a 500 ms delay. When that ends, the star count and menu fade in,
     * the grid scrolls to the last unlocked level 150 ms later, and then the ad flow (unless
     * blockAds), the daily reward and the flakes follow.
     */
    private void displayGridWithAnimation(final boolean blockAds) {
        if (mScrollToLastLevelAfterOnCreate && mLevelHomeAdapter != null) {
            mScrollToLastLevelAfterOnCreate = false;

            ValueAnimator actionbarHeightAnim = ValueAnimator.ofInt(mRootView.getHeight(), mRootView.getHeight() / 2);
            actionbarHeightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    FrameLayout.LayoutParams themeRelativeLayoutLayoutParams = (FrameLayout.LayoutParams) mActionBarView.getLayoutParams();
                    themeRelativeLayoutLayoutParams.height = val;
                    mActionBarView.setLayoutParams(themeRelativeLayoutLayoutParams);
                }
            });

            actionbarHeightAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mCountStarsTextView.setVisibility(View.VISIBLE);
                    mMenuButton.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(mCountStarsTextView, "alpha", 0f, 1f).setDuration(150).start();
                    ObjectAnimator.ofFloat(mMenuButton, "alpha", 0f, 1f).setDuration(150).start();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToLastLevelUnlocked();
                        }
                    }, 150);
                    if (!blockAds) {
                        AppLog.d("[ADS] 3 - customDisplayInterstitial");
                        customDisplayInterstitial();
                    }
                    displayDailyReward();
                    setFlakeView();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            actionbarHeightAnim.setDuration(350);
            actionbarHeightAnim.setStartDelay(500);
            actionbarHeightAnim.start();
        }
    }

    /**
     * Shows the stars as "unlocked/total", for example "12/90".
     */
    public void updateCountStars() {
        if (mCountStarsTextView != null) {
            mCountStarsTextView.setText(mHomeManager.getTotalStarsUnlocked() + "/" + mHomeManager.getTotalStars());
        }
    }

    /**
     * Both branches set the same logo and sizes. Outside Christmas it also refreshes the flakes,
     * header color and star icon, and the grid is redrawn in both cases.
     */
    private void setUIForChristmas() {
        if (AppUtils.isChristmas()) {
            mHeaderLogo.setImageResource(R.drawable.logo_home);

            RelativeLayout.LayoutParams headerLogoLayoutParam = (RelativeLayout.LayoutParams) mHeaderLogo.getLayoutParams();
            headerLogoLayoutParam.height = (int) getResources().getDimension(R.dimen.header_logo_height);
            headerLogoLayoutParam.width = (int) getResources().getDimension(R.dimen.header_logo_width);

            FrameLayout.LayoutParams actionBarLogoLayoutParam = (FrameLayout.LayoutParams) mActionBarLogo.getLayoutParams();
            actionBarLogoLayoutParam.height = (int) getResources().getDimension(R.dimen.action_bar_logo_home_height);
            actionBarLogoLayoutParam.width = (int) getResources().getDimension(R.dimen.action_bar_logo_home_width);
        } else {
            mHeaderLogo.setImageResource(R.drawable.logo_home);
            RelativeLayout.LayoutParams headerLogoLayoutParam = (RelativeLayout.LayoutParams) mHeaderLogo.getLayoutParams();
            headerLogoLayoutParam.height = (int) getResources().getDimension(R.dimen.header_logo_height);
            headerLogoLayoutParam.width = (int) getResources().getDimension(R.dimen.header_logo_width);

            FrameLayout.LayoutParams actionBarLogoLayoutParam = (FrameLayout.LayoutParams) mActionBarLogo.getLayoutParams();
            actionBarLogoLayoutParam.height = (int) getResources().getDimension(R.dimen.action_bar_logo_home_height);
            actionBarLogoLayoutParam.width = (int) getResources().getDimension(R.dimen.action_bar_logo_home_width);

            setFlakeView();

            updateBackgroundColorHeaderLevelGridView();
            setupActionBar();
        }
        if (mLevelHomeAdapter != null) {
            mLevelHomeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the end-of-themes dialog once per activity instance. If showing throws
     * IllegalStateException, for example after the state is saved, the pending flag is set and
     * onResumeFragments tries again.
     */
    private void displayPopupEndAllThemes() {
        if (!mDialogEndAllThemesDisplayedInSession) {
            try {
                mDisplayPopupEndAllThemes = false;
                EndAllThemesDialog endAllThemesDialog = EndAllThemesDialog.newInstance(MainActivity.this, mHomeManager.getBackgroundColorOfLevel(mHomeManager.getLastLevelUnlocked()));
                endAllThemesDialog.show(getSupportFragmentManager(), TAG_DIALOG_END_ALL_THEMES);
                mDialogEndAllThemesDisplayedInSession = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mDisplayPopupEndAllThemes = true;
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
            }
        }
    }

    public void fakeOnClick(View view) {
    }

    /**
     * Opens settings with request code 5 so the return refreshes levels and campaign. A
     * NullPointerException from a missing last unlocked level is caught, and then nothing opens.
     */
    public void menuOnClick(View view) {
        if (mHomeManager != null) {
            try {
                SoundManager.getInstance().playClic();
                Intent intentSettingsActivity = new Intent(MainActivity.this, SettingsActivity.class);
                intentSettingsActivity.putExtra("color_last_level_unlocked", mHomeManager.getLastLevelUnlocked().getBackgroundColor());
                startActivityForResult(intentSettingsActivity, 5);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Called by the adapter with a grid item position; it plays a click sound and opens the level
     * through the unlock checks in goToLevelActivity.
     */
    public void levelOnClick(int position) {
        if (mLevelHomeAdapter != null) {
            SoundManager.getInstance().playClickSweepNiveau4();

            Level level = mLevelHomeAdapter.getItem(position);
            goToLevelActivity(level);
        }
    }

    public void facebookConnectOnClick(View view) {
        AppLog.d("facebook connect on click");
    }

    /**
     * Reads the campaign's theme rows from the content provider. Each row replaces theme, so the
     * last row wins. No rows means nothing opens; otherwise GameActivity starts with request code
     * 8, which refetches the campaign on return.
     */
    public void bonusOnClick(View v) {
        if (mCampaign != null) {
            Cursor cursor = AppController.getInstance().getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme_campaign_table"), new String[]{"_id", "TYPE", "TEXT", "COPYRIGHT"}, "CAMPAIGN_ID = ?", new String[]{String.valueOf(mCampaign.getCampaignId())}, null);
            AppLog.d("cursor size: " + cursor.getCount());
            Theme theme = null;
            while (cursor.moveToNext()) {
                // type 2 is a text theme, anything else a picture theme
                if (cursor.getInt(cursor.getColumnIndexOrThrow("TYPE")) == 2) {
                    theme = new ThemeText(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("TEXT")));
                } else {
                    theme = new ThemePicture(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("COPYRIGHT")));
                }
            }
            cursor.close();
            if (theme != null) {
                theme.setPalette(mCampaign.getPalette()); // set campaign palette
                Intent intentGameActivity = new Intent(MainActivity.this, GameActivity.class);
                intentGameActivity.putExtra("campaign", mCampaign);
                intentGameActivity.putExtra("theme", theme);
                startActivityForResult(intentGameActivity, 8);
            }
        }
    }

    public void displayFriendFbDialog(int position) {
        if (mLevelHomeAdapter != null) {
            Level level = mLevelHomeAdapter.getItem(position);
            try {
                // The dialog gets a new list copied from the level's Facebook friends; a show that
                // throws IllegalStateException is logged to Crashlytics.
                FriendsRankingDialog dialog = FriendsRankingDialog.newInstance(mHomeManager.getBackgroundColorOfLevel(level), level.getNumLevel(), new ArrayList<>(level.getFriendFb()));
                dialog.show(getSupportFragmentManager(), TAG_DIALOG_FRIEND_FB);
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Each share callback acts only for the end-of-themes dialog and does nothing for other tags.
     */
    @Override
    public void facebookShareDialogOnClick(String tag) {
        if (TAG_DIALOG_SHARE_END_ALL_THEMES.equalsIgnoreCase(tag)) {
            shareOnFacebook(getString(R.string.app_frontend_url), null, String.format(getString(R.string.share_endgame_facebook_name)), String.format(getString(R.string.share_endgame_facebook_caption)), getString(R.string.share_endgame_facebook_description), "share,end,game");
        }
    }

    @Override
    public void vkShareDialogOnClick(String tag) {
        if (TAG_DIALOG_SHARE_END_ALL_THEMES.equalsIgnoreCase(tag)) {
            shareOnVk(getString(R.string.app_frontend_url), String.format(getString(R.string.share_endgame_twitter_body), getString(R.string.app_twitter_account_name), getString(R.string.app_frontend_url)), getString(R.string.share_endgame_facebook_description),null);
        }
    }

    @Override
    public void messengerShareDialogOnClick(String tag) {

    }


    /**
     * Opens a tweet compose dialog pre-filled with the end-of-game text; the actual send comes
     * back through tweetSendOnClick.
     */
    @Override
    public void twitterShareDialogOnClick(String tag) {
        if (TAG_DIALOG_SHARE_END_ALL_THEMES.equalsIgnoreCase(tag)) {
            TwitterDialog twitterDialog = TwitterDialog.newInstance(MainActivity.this, mHomeManager.getBackgroundColorOfLevel(mHomeManager.getLastLevelUnlocked()), String.format(getString(R.string.share_endgame_twitter_body), getString(R.string.app_twitter_account_name), getString(R.string.app_frontend_url)));
            twitterDialog.show(getSupportFragmentManager(), TAG_DIALOG_TWITTER);
        }
    }

    @Override
    public void smsShareDialogOnClick(String tag) {
        if (TAG_DIALOG_SHARE_END_ALL_THEMES.equalsIgnoreCase(tag)) {
            sendSms(String.format(getString(R.string.share_endgame_messages_body), getString(R.string.app_frontend_url)));
        }
    }

    @Override
    public void mailShareDialogOnClick(String tag) {
        if (TAG_DIALOG_SHARE_END_ALL_THEMES.equalsIgnoreCase(tag)) {
            sendMail(String.format(getString(R.string.share_endgame_email_subject)), String.format(getString(R.string.share_endgame_email_body), getString(R.string.app_frontend_url)));
        }
    }

    @Override
    public void tweetSendOnClick(String tweet, String uriImg) {
        sendTweet(tweet, uriImg);
    }

    /**
     * Called from the end-of-themes dialog; it opens the share dialog under the end-of-themes tag,
     * which the share callbacks above recognize.
     */
    @Override
    public void onShareEndAllThemes() {
        ShareDialog shareDialog = ShareDialog.newInstance(getString(R.string.share_dialog_lbl_share_endgame), mHomeManager.getBackgroundColorOfLevel(mHomeManager.getLastLevelUnlocked()), MainActivity.this);
        shareDialog.show(getSupportFragmentManager(), TAG_DIALOG_SHARE_END_ALL_THEMES);
    }

    public void shareApp() {
        ShareDialog shareDialog = ShareDialog.newInstance(getString(R.string.share_dialog_lbl_share_app), mHomeManager.getBackgroundColorOfLevel(mHomeManager.getLastLevelUnlocked()), MainActivity.this);
        shareDialog.show(getSupportFragmentManager(), TAG_DIALOG_SHARE_RECOMMEND_APP);
    }

    /**
     * Both cross-promo buttons open the given package through launchAppOrStore.
     */
    @Override
    public void onCrossPromoWordAcademyEndAllThemes() {
        launchAppOrStore("com.lanrevio.wordacademy");
    }

    @Override
    public void onCrossPromo94DegreesEndAllThemes() {
        launchAppOrStore("com.ninetyfour.degrees.app");
    }

    /**
     * Each worker started by this activity is told the activity is gone, so late results are not
     * applied to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFetchLevelListThread != null) {
            mFetchLevelListThread.onDestroy();
        }
        if (mSaveCampaignsThread != null) {
            mSaveCampaignsThread.onDestroy();
        }
        if (mFetchCampaignThread != null) {
            mFetchCampaignThread.onDestroy();
        }
        if (mInitDataThread != null) {
            mInitDataThread.onDestroy();
        }
        onDestroyChartboost();
    }

    /**
     * Pauses the workers and flakes and blocks the interstitial; only customDisplayInterstitial or
     * onBitmapFailed clear the block again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mFetchLevelListThread != null) {
            mFetchLevelListThread.onPause();
        }
        if (mSaveCampaignsThread != null) {
            mSaveCampaignsThread.onPause();
        }
        if (mFetchCampaignThread != null) {
            mFetchCampaignThread.onPause();
        }
        if (mInitDataThread != null) {
            mInitDataThread.onPause();
        }
        mBlockTheDisplayOfInterstitial = true;

        if (mFlakeView != null) {
            mFlakeView.pause();
        }
        onPauseChartboost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Localytics.tagScreen(AppController.getInstance().getString(R.string.localytics_screen_home));
        if (mFetchLevelListThread != null) {
            mFetchLevelListThread.onResume();
        }
        if (mSaveCampaignsThread != null) {
            mSaveCampaignsThread.onResume();
        }
        if (mFetchCampaignThread != null) {
            mFetchCampaignThread.onResume();
        }
        if (mInitDataThread != null) {
            mInitDataThread.onResume();
        }

        if (mFlakeView != null) {
            mFlakeView.resume();
        }

        onResumeChartboost();
    }

    /**
     * The client must be connected before the app-indexing start call. The logo, header color and
     * seasonal UI are reapplied on every start, which also catches a season change while the app
     * was in the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mClient.connect();

        onStartChartboost();
        if (mHeaderLogo != null) {
            mHeaderLogo.setImageResource(R.drawable.logo_home);
        }

        updateBackgroundColorHeaderLevelGridView();
        setUIForChristmas();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lanrevio.ninetyfour.percent/http/host/path")
        );
        AppIndex.AppIndexApi.start(mClient, viewAction);
    }

    /**
     * The end call describes the same view action as the start in onStart, and the client is
     * disconnected only after it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lanrevio.ninetyfour.percent/http/host/path")
        );
        AppIndex.AppIndexApi.end(mClient, viewAction);

        onStopChartboost();
        mClient.disconnect();
    }

    /**
     * Fragment transactions are allowed again here, so a dialog that failed with
     * IllegalStateException is retried.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mDisplayPopupEndAllThemes) {
            displayPopupEndAllThemes();
        }
    }

    /**
     * Runs once: it builds the UI from the measured sizes and then unregisters itself; the remove
     * method was renamed in API 16.
     */
    @Override
    public void onGlobalLayout() {
        onCreateUI();
        updateBackgroundColorHeaderLevelGridView();
        ViewTreeObserver obs = mRootView.getViewTreeObserver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.d("requestCode: %d", requestCode);
        // Request 1 comes from the level screen and the debug level manager. The refetches run on
        // threads, so the checks below read the list held before them. Example: last unlocked
        // level 4 of 10, returned from 4: level 5 is unlocked locally and opened. Last unlocked
        // equals the list size: nothing opens.
        if (requestCode == 1) {
            // refresh activity from thread: fetch available levels for main activity
            fetchLevelList();
            fetchCampaign();

            // from level activity
            if (data != null) {
                if (data.hasExtra(EXTRA_KEY_DISPLAY_INTERSTITIAL_FROM_LEVEL) && data.getBooleanExtra(EXTRA_KEY_DISPLAY_INTERSTITIAL_FROM_LEVEL, false)) {
                    AppLog.d("[ADS] 2 - customDisplayInterstitial");
                    customDisplayInterstitial();
                } else if (data.hasExtra(EXTRA_KEY_GO_TO_NEXT_LEVEL) && data.hasExtra(EXTRA_KEY_FROM_NUM_LEVEL) && data.getBooleanExtra(EXTRA_KEY_GO_TO_NEXT_LEVEL, false)) {
                    Level level = mHomeManager.getLastLevelUnlocked();
                    if (level != null && mHomeManager.getLevelList() != null) {
                        if (level.getNumLevel() == mHomeManager.getLevelList().size()) {
                            level = null;
                        } else if (level.getNumLevel() == data.getIntExtra(EXTRA_KEY_FROM_NUM_LEVEL, -1)) {
                            level = mHomeManager.getNextLevel(data.getIntExtra(EXTRA_KEY_FROM_NUM_LEVEL, -1));
                            level.setIsUnlock(true);
                        }
                        if (data.hasExtra(EXTRA_KEY_COUNT_STARS_UNLOCKED)) {
                            mHomeManager.setTotalStarsUnlocked(data.getIntExtra(EXTRA_KEY_COUNT_STARS_UNLOCKED, 0));
                        }
                        if (level != null) {
                            goToLevelActivity(level, true); // display rate incentive mechanism
                        }
                    }
                }
            }
        } else if (requestCode == 5) {
            fetchLevelList();
            fetchCampaign();
        } else if (requestCode == 8) {
            fetchCampaign();
        }
    }

    /**
     * Back is blocked until handler case 1 receives the init result.
     */
    private void initData() {
        mBlockBackPressed = true;
        mInitDataThread = new InitDataThread(mHandler);
        mInitDataThread.start();
    }

    /**
     * Each call starts a new thread and replaces the reference that handler case 2, onPause,
     * onResume and onDestroy use.
     */
    private void fetchLevelList() {
        mFetchLevelListThread = new FetchLevelListThread(mHandler);
        mFetchLevelListThread.start();
    }

    private SaveCampaignsThread mSaveCampaignsThread;

    private void saveCampaigns() {
        mSaveCampaignsThread = new SaveCampaignsThread(mHandler);
        mSaveCampaignsThread.start();
    }

    private void fetchCampaign() {
        AppLog.d("fetchCampaign");
        mFetchCampaignThread = new FetchCampaignsThread(mHandler);
        mFetchCampaignThread.start();
    }

    /**
     * Chartboost gets the back press first and may consume it; when init data is still running,
     * back is ignored.
     */
    @Override
    public void onBackPressed() {
        try {
            if (Chartboost.onBackPressed()) {
                return;
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        if (!mBlockBackPressed) {
            super.onBackPressed();
        }
    }

    /**
     * When the superclass reports an app entry, the cross-promo or interstitial flow runs.
     */
    @Override
    protected boolean onEnterApp() {
        if (super.onEnterApp()) {
            AppLog.d("[ADS] 1 - customDisplayInterstitial");
            customDisplayInterstitial();
            return true;
        }
        return false;
    }

    /**
     * The debug drawer is locked closed, so it cannot be opened by a swipe.
     */
    private void onCreateDebug() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerDebugList);
    }

    private void initDebugMenuListView() {
        View headerViewForDebugMenuListView = getLayoutInflater().inflate(R.layout.view_header_home_menu_item_listview, mDrawerDebugList, false);
        ((TextView) headerViewForDebugMenuListView.findViewById(R.id.tv_title_header_menu)).setText("DEBUG");
        headerViewForDebugMenuListView.setBackgroundColor(getResources().getColor(R.color.first_palette_color));
        mDrawerDebugList.addHeaderView(headerViewForDebugMenuListView, null, false);
        DebugMenuItemHomeAdapter debugMenuItemHomeAdapter = new DebugMenuItemHomeAdapter(this, R.layout.debug_item_debug_menu_home, mHomeManager.getDebugMenuItemList());
        mDrawerDebugList.setAdapter(debugMenuItemHomeAdapter);
        mDrawerDebugList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The header row was added with null data, so the instanceof check filters it out
                // along with anything else that is not a menu item.
                if (adapterView.getItemAtPosition(position) instanceof DebugMenuItem) {
                    DebugMenuItem debugMenuItemClicked = (DebugMenuItem) adapterView.getItemAtPosition(position);
                    Intent intentDebugActivity = new Intent(MainActivity.this, DebugActivity.class);
                    switch (debugMenuItemClicked.getType()) {
                        case TYPE_EXPORT_DATABASE:
                            Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
                            // The database is exported before the edit intent is sent; the toast
                            // in finally appears even when no app handles the sqlite URI.
                            intent.setData(Uri.parse("sqlite:" + DebugUtils.exportDatabase("nfpDatabase.db")));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                Toast.makeText(MainActivity.this, "Database exported!", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case TYPE_CHECK_DATA:
                            intentDebugActivity.putExtra("type", debugMenuItemClicked.getType());
                            startActivity(intentDebugActivity);
                            break;
                        case TYPE_MANAGE_LEVELS:
                            intentDebugActivity.putExtra("type", debugMenuItemClicked.getType());
                            // Uses request code 1 so that returning from level management
                            // refreshes the level list and campaign.
                            startActivityForResult(intentDebugActivity, 1);
                            break;
                        case TYPE_MANAGE_COINS:
                            intentDebugActivity.putExtra("type", debugMenuItemClicked.getType());
                            startActivity(intentDebugActivity);
                            break;
                        default:
                            AppLog.w("Warning! Unknown debug menu item: " + debugMenuItemClicked.getType());
                            break;
                    }
                    mDrawerLayout.closeDrawer(mDrawerDebugList);
                }
            }
        });
    }
}
