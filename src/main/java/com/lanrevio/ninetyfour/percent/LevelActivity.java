/*
 * Presents one level's three themes, plays a completion sequence with a coin transfer, and then
 * either finishes or returns a result asking the caller to open the next level. openMe packs the
 * level and progression numbers into the Intent. onCreate reads them, builds the views and starts
 * a FetchThemeForLevelThread whose results arrive on mHandler, where the themes are stored, stars
 * are added for finished themes, and unlock toasts or the last-level dialog are shown.
 * setupThemesUI fills the theme views; it is called from the first global layout and after every
 * fetch. Choosing a theme opens GameActivity, and the result for request code 10 triggers a
 * refetch that may arm the completion animation. That animation is a chain of animator listeners:
 * stars shine, labels swap, coin icons fly into the counter one by one, and the last coin starts
 * the reverse chain that ends in goToNextLevelOrHome.
 */
package com.lanrevio.ninetyfour.percent;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.customview.LevelView;
import com.lanrevio.ninetyfour.percent.customview.NativeAdThemeLevelView;
import com.lanrevio.ninetyfour.percent.dialog.GeneralDialog;
import com.lanrevio.ninetyfour.percent.game.GameActivity;
import com.lanrevio.ninetyfour.percent.manager.AchievementManager;
import com.lanrevio.ninetyfour.percent.manager.AppManager;
import com.lanrevio.ninetyfour.percent.manager.GameManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.ProfileManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.save.service.GameDataWorker;
import com.lanrevio.ninetyfour.percent.save.service.SaveProgressionService;
import com.lanrevio.ninetyfour.percent.thread.FetchThemeForLevelThread;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.lanrevio.ninetyfour.percent.utils.ShareUtils;
import com.lanrevio.ninetyfour.percent.utils.extension.ContextExtensions;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Listens for the root view's first global layout to fill in the theme views, and receives
 * GeneralDialog button taps, which are routed by dialog tag.
 */
public class LevelActivity extends GoogleGameServiceActivity
        implements ViewTreeObserver.OnGlobalLayoutListener, GeneralDialog.ButtonGeneralDialogOnClick {

    //region : members

    private static final String ARG_DISPLAY_RATE_INCENTIVE = "display_rate_incentive";
    /**
     * Result extra telling the caller to open the level after this one; it is set only in
     * goToNextLevelOrHome.
     */
    private static final String ARG_GO_TO_NEXT_LEVEL = "go_to_next_level";
    /**
     * Result extra carrying this level's number alongside the go-to-next-level flag.
     */
    private static final String ARG_FROM_NUM_LEVEL = "from_num_level";
    /**
     * Used in both directions: on the incoming Intent it is the star total before this visit, and
     * on the result it is that total plus the stars gained here.
     */
    private static final String ARG_COUNT_STARS_UNLOCKED = "count_stars_unlocked";
    /**
     * True when this level's number equals the maximum level count; it suppresses the unlock
     * toasts and enables the last-level dialog.
     */
    private static final String ARG_IS_LAST_LEVEL = "is_last_level";
    private static final String ARG_MAX_COUNT_LEVEL = "max_count_level";
    /**
     * Read from the game result; when true, the next setupThemesUI plays the completion sequence
     * once.
     */
    private static final String ARG_LEVEL_COMPLETED_ANIMATION = "level_completed_animation";

    private LevelView mLevelView1;
    private LevelView mLevelView2;
    private LevelView mLevelView3;
    private TextView mLevelTextView;
    private TextView mNumLevelTextView;
    private TextView mWellDoneTextView;
    private TextView m3StarsTextView;
    private TextView mCountCoinsWinTextView;
    private TextView mCountCoinsTextView;
    /**
     * Coins already moved into the counter by the flying-coin animation; it runs from 0 up to the
     * level reward and is reset to 0 when the reward is reached.
     */
    private int mCountCoinsWinUI = 0;
    /**
     * While true, the rate dialog is still pending: onResumeFragments retries it, and
     * displayIncentiveRateDialog clears the flag before trying.
     */
    private boolean mDisplayIncentiveRate = false;
    /**
     * Animators started by the label sequence, cancelled in onDestroy; the star-shine and
     * flying-coin AnimatorSets are not added here.
     */
    private List<ValueAnimator> valueAnimatorList = new ArrayList<ValueAnimator>();
    /**
     * Set in onCreate when both notification extras exist; the first theme delivery clears it, so
     * the game opens for the notification theme only once.
     */
    private boolean mFromNotification = false;
    /**
     * False until the first onResume has passed, so the back_theme interstitial is skipped on the
     * first resume and shown on later ones.
     */
    private boolean comeBack = false;
    /**
     * Once set, onPause and onResume skip pausing and resuming the analytics duration.
     */
    private boolean isOpeningGameActivity = false;
    /**
     * Lets setupThemesUI log the level start only on its first run with three themes after
     * onCreate.
     */
    private boolean isCreating = false;

    /**
     * Latest fetch thread; it is replaced on each fetchThemeForCurrentLevel call and receives the
     * activity's pause, resume and destroy calls.
     */
    private FetchThemeForLevelThread mFetchThemeForLevelThread;

    /**
     * Running star total across levels, seeded from the Intent and raised by each fetch's star
     * gain in multiple-star mode.
     */
    private int mCountTotalStars;
    private Level mLevel;

    /**
     * This level's star count, captured just before each fetch so the handler can compute how many
     * stars that fetch added.
     */
    private int mCountLevelStarsBeforeUpdate;
    private boolean mLevelCompletedAnimation;

    private ConstraintLayout mRootView;

    private NativeAdThemeLevelView mNativeAdThemeLevelView;
    /**
     * Set after the first setupThemesUI with three themes, so the fade-in of the hidden layout
     * runs only once.
     */
    private boolean mEnterAnimationDone;

    //endregion : members

    // region Open activity
    public static void openMe(Activity activity,
                              Level level,
                              Level lastLevel,
                              Level nextLevel,
                              int maxCountLevel,
                              int countLevelStarsFinished,
                              boolean displayRateIncentive,
                              Theme notificationTheme,
                              boolean fromNotification,
                              AnswerPrimary answerPrimary) {

        // Only the level itself is parcelled; for the last unlocked level, just its number and its
        // all-stars flag travel in the Intent.
        final Intent intent = new Intent(activity, LevelActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("num_last_level_unlock", lastLevel.getNumLevel());
        intent.putExtra("all_stars_last_level_is_unlocked", lastLevel.allStarsUnlocked());
        // The last-level test compares the level number with the maximum; for example, level 40
        // with maxCountLevel 40 gives true.
        intent.putExtra(ARG_IS_LAST_LEVEL, level.getNumLevel() == maxCountLevel);
        intent.putExtra(ARG_COUNT_STARS_UNLOCKED, countLevelStarsFinished);
        intent.putExtra(ARG_MAX_COUNT_LEVEL, maxCountLevel);
        // Without an explicit request, the rate prompt is offered only when a next level exists
        // and all its stars are already unlocked.
        if (!displayRateIncentive) {
            intent.putExtra(ARG_DISPLAY_RATE_INCENTIVE, nextLevel != null && nextLevel.allStarsUnlocked());
        } else {
            intent.putExtra(ARG_DISPLAY_RATE_INCENTIVE, true);
        }
        // With fromNotification set, the keys are written even if the values are null, which is
        // enough for onCreate's containsKey check to treat the launch as coming from a
        // notification.
        if (notificationTheme != null || fromNotification) {
            intent.putExtra("notification_theme", notificationTheme);
        }
        if (answerPrimary != null || fromNotification) {
            intent.putExtra("notification_answer_primary", answerPrimary);
        }
        // Request code 1 marks this screen's result for the calling activity.
        ContextExtensions.startActivityForResultAnimated(activity, intent, 1);
    }

    // endregion Open activity

    // region : overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes the first_action trace, recording whether sHasSeenInterstitial was set before
        // this screen opened.
        TagManager.fp().putAttribute("first_action", "ad_displayed", String.valueOf(sHasSeenInterstitial));
        TagManager.fp().stopTrace("first_action");

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("level")) {
                this.mLevel = extras.getParcelable("level");
            }
            mDisplayIncentiveRate = extras.getBoolean(ARG_DISPLAY_RATE_INCENTIVE, false);

            // Notification mode needs both keys and a level; matching the theme waits until the
            // themes arrive in mHandler.
            if (extras.containsKey("notification_theme") &&
                    extras.containsKey("notification_answer_primary") &&
                    this.mLevel != null) {
                mFromNotification = true;
            }
        }

        // Every later step dereferences mLevel, so without it the activity closes before inflating
        // anything.
        if (mLevel == null) {
            Log.w("LevelActivity", "Level not set");
            finish();
            return;
        }

        TagManager.log("Level : " + mLevel.getNumLevelStr());
        this.mCountTotalStars = getIntent().getIntExtra(ARG_COUNT_STARS_UNLOCKED, 0);
        setContentView(R.layout.activity_level);
        // setupUI must run before the fetch and the rate dialog: it registers the layout listener,
        // and on the share-dialog path it clears mDisplayIncentiveRate.
        setupUI();
        fetchThemeForCurrentLevel();

        // At most one of the share and rate prompts is shown per creation, because setupUI clears
        // this flag when it shows the share prompt.
        if (this.mDisplayIncentiveRate) {
            displayIncentiveRateDialog();
        }
        GameDataWorker.updateProgression(this);
        SaveProgressionService.saveProgression(this);
        initAdmobMediationInterstitial();

        // Set last; the handler and the layout callback run later on the main thread, so
        // setupThemesUI still sees it true and logs the start.
        isCreating = true;
    }

    private void setupUI() {
        this.mRootView = findViewById(R.id.root_view);

        // Background and status bar use the level color passed through setColorBrightness with
        // factors 0.25 and 0.2.
        if (this.mRootView != null) {
            this.mRootView.setBackgroundColor(ColorUtils.setColorBrightness(
                    mLevel.getBackgroundColor(), 0.25f));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(ColorUtils.setColorBrightness(
                    mLevel.getBackgroundColor(), 0.2f));
        }
        this.mLevelTextView = findViewById(R.id.level_text_view);
        this.mLevelTextView.setTextColor(mLevel.getBackgroundColor());
        this.mNumLevelTextView = findViewById(R.id.num_level_text_view);
        this.mNumLevelTextView.setText(mLevel.getNumLevelStr());
        this.mWellDoneTextView = findViewById(R.id.well_done_text_view);
        this.m3StarsTextView = findViewById(R.id.three_stars_text_view);
        this.m3StarsTextView.setTextColor(mLevel.getBackgroundColor());
        this.mCountCoinsWinTextView = findViewById(R.id.count_coins_win_text_view);
        // Starts as the full reward, for example +10; updateCountCoins counts it down as coins
        // land.
        this.mCountCoinsWinTextView.setText(String.format("+%d", ProfileManager.getCoinsCountLevelFinished()));
        this.mCountCoinsTextView = findViewById(R.id.count_coins_text_view);
        // The counter stays hidden until its slide-in animation starts.
        this.mCountCoinsTextView.setVisibility(View.INVISIBLE);
        // With incOneCoin false, only the texts are refreshed, here to the pre-reward balance.
        updateCountCoins(false);
        this.mLevelView1 = findViewById(R.id.level_view_1);
        this.mLevelView2 = findViewById(R.id.level_view_2);
        this.mLevelView3 = findViewById(R.id.level_view_3);
        this.mNativeAdThemeLevelView = findViewById(R.id.native_ad_theme);

        this.mLevelView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.mLevelView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.mLevelView3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Theme views are filled on the first layout pass, when the positions used by the coin
        // animation have been measured.
        this.mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // From level 2 on, the share prompt is shown once ever; it replaces the rate prompt for
        // this creation, and commit writes the flag synchronously before moving on.
        if (mLevel.getNumLevel() >= 2 &&
                !AppPrefs.getPrefsApp().getBoolean("incentive_share_dialog_displayed", false)) {
            this.mDisplayIncentiveRate = false;

            // Share dialog
            ShareUtils.shareApp(LevelActivity.this,
                    "text/plain",
                    getString(R.string.incentive_share_dialog_subject),
                    getString(R.string.incentive_share_dialog_negative_text),
                    getString(R.string.share_app_text, getString(R.string.app_name)),
                    null);

            AppPrefs.getEditorApp().putBoolean("incentive_share_dialog_displayed", true).commit();
        }
    }

    /**
     * Fills the three level views, plays the one-time fade-in and any pending completion sequence,
     * and loads the themed ad; it is called from onGlobalLayout and after each theme fetch.
     */
    private void setupThemesUI() {
        // Themes may not be loaded yet on the first layout pass; in that case the call from
        // mHandler after the fetch completes the setup.
        if (mLevel.getThemes().size() != 3) {

            return;
        }

        // Logs the start once per creation with each theme's found percentage; refetches after a
        // game skip it.
        if (isCreating) {
            FirebaseAnalyticsManager.INSTANCE.logLovelStart(
                    "classic",
                    mLevel.getNumLevel(),
                    null,
                    mLevel.getThemes().get(0).getPercentFind(),
                    mLevel.getThemes().get(1).getPercentFind(),
                    mLevel.getThemes().get(2).getPercentFind());
            isCreating = false;
        }

        // The fade-in covers only the first complete setup; refetches after a game rebind the
        // views without replaying it.
        if (!mEnterAnimationDone) {
            final View levelLinearLayout = findViewById(R.id.hidden_layout);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    levelLinearLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            anim.setDuration(1500);
            // Fill-after keeps the layout at full alpha after the 1.5 s fade instead of snapping
            // back.
            anim.setFillAfter(true);
            levelLinearLayout.startAnimation(anim);
        }
        // The index passed with each theme is the position that mOnThemeClick later receives.
        this.mLevelView1.setup(
                mLevel.getThemes().get(0),
                0,
                mOnThemeClick);
        this.mLevelView2.setup(
                mLevel.getThemes().get(1),
                1,
                mOnThemeClick);
        this.mLevelView3.setup(
                mLevel.getThemes().get(2),
                2,
                mOnThemeClick);

        // Does nothing unless a game result armed mLevelCompletedAnimation.
        startAnimationLevelCompleted();

        mEnterAnimationDone = true;

        // The ad color comes from the third theme's palette.
        mNativeAdThemeLevelView.load(mLevel.getThemes().get(2).getPalette().getBackgroundColor());
    }

    /**
     * Click callback for the level views: the game opens first, then the position becomes
     * GameManager's step index. Null is returned where Kotlin expects Unit.
     */
    private Function2<Theme, Integer, Unit> mOnThemeClick = (theme, position) -> {
        startGameActivity(theme);
        GameManager.Companion.setStepIndex(position);
        return null;
    };

    /**
     * Displayed balance = current coins − level reward + coins already landed, so the counter
     * climbs back to the real balance. For example, 120 coins, reward 10 and 3 landed show 113 and
     * +7.
     */
    private void updateCountCoins(boolean incOneCoin) {
        // The guard stops increments past the reward; the last coin still counts, because the
        // check uses the value before incrementing (9 < 10, then 10).
        if (this.mCountCoinsTextView != null && this.mCountCoinsWinUI < ProfileManager.getCoinsCountLevelFinished()) {
            if (incOneCoin) {
                this.mCountCoinsWinUI++;
            }
            this.mCountCoinsTextView.setText(String.valueOf(PlayerManager.getCoins() - ProfileManager.getCoinsCountLevelFinished() + this.mCountCoinsWinUI));
            if (this.mCountCoinsWinTextView != null) {
                this.mCountCoinsWinTextView.setText(String.format("+%s", ProfileManager.getCoinsCountLevelFinished() - this.mCountCoinsWinUI));
            }
        }

        // When the last coin lands (for example the 10th of 10), all four reward labels start
        // fading and the counter resets, so the sequence can run again after another game.
        if (incOneCoin && this.mCountCoinsWinUI == ProfileManager.getCoinsCountLevelFinished()) {
            startDismissCountCoinsTvAnimation();
            startDismissWellDoneTvAnimation();
            startDismiss3StarsTvAnimation();
            startDismissCountCoinsWinTvAnimation();

            this.mCountCoinsWinUI = 0;
        }
    }

    private void startGameActivity(Theme theme) {
        isOpeningGameActivity = true;
        startGameActivity(theme, null);
    }

    /**
     * The last unlocked level number and the last-level flag are re-read from the launching Intent
     * on each launch.
     */
    private void startGameActivity(Theme theme, AnswerPrimary answerPrimaryNotification) {
        isOpeningGameActivity = true;
        GameActivity.openMeForResult(this,
                theme,
                this.mLevel,
                getIntent().getExtras().getInt("num_last_level_unlock"),
                getIntent().getExtras().getBoolean(ARG_IS_LAST_LEVEL),
                answerPrimaryNotification
        );
    }

    /**
     * Shown at most once ever, since the pref is committed before the dialog opens. The extras are
     * re-checked because onResumeFragments can call this without onCreate's check.
     */
    private void displayIncentiveRateDialog() {
        // Cleared first so onResumeFragments does not reopen it; if anything below throws, the
        // catch sets it again so the next fragment resume retries.
        this.mDisplayIncentiveRate = false;

        try {
            if (!AppPrefs.getPrefsApp().getBoolean("incentive_rate_displayed", false) &&
                    getIntent().getExtras() != null && getIntent().getExtras().containsKey(ARG_DISPLAY_RATE_INCENTIVE) &&
                    getIntent().getExtras().getBoolean(ARG_DISPLAY_RATE_INCENTIVE)) {

                AppPrefs.getEditorApp().putBoolean("incentive_rate_displayed", true).commit();
                final GeneralDialog dlg = GeneralDialog.newInstance(this,
                        mLevel.getBackgroundColor(),
                        mLevel.getBackgroundColor(),
                        String.format(getString(R.string.incentive_share_dialog_text)),
                        getResources().getInteger(R.integer.coins_rate_reward),
                        true,
                        true,
                        0);
                // The dialog cannot be left without a button; its buttons reach positiveOnClick
                // and negativeOnClick with the tag below.
                dlg.setCanExitPopup(false);
                dlg.show(getSupportFragmentManager(), "incentive_rate_dialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.mDisplayIncentiveRate = true;
        }
    }

    /**
     * Runs at most once per armed result, because the flag is cleared before the shine sequence
     * starts.
     */
    private void startAnimationLevelCompleted() {
        if (this.mLevelCompletedAnimation) {
            this.mLevelCompletedAnimation = false;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator star1Animator = this.mLevelView1.getDisplayStarShineAnimator(350);
            ObjectAnimator star2Animator = this.mLevelView2.getDisplayStarShineAnimator(0);
            ObjectAnimator star3Animator = this.mLevelView3.getDisplayStarShineAnimator(0);
            // before() chains the animators so level view 1 shines, then view 2, then view 3.
            animatorSet.play(star1Animator).before(star2Animator);
            animatorSet.play(star2Animator).before(star3Animator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both labels start fading together; the end of the number label's fade starts
                    // the next stage.
                    startDismissLevelTvAnimation();
                    startDismissNumLevelTvAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }

    private void startDismissLevelTvAnimation() {
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mLevelTextView, "alpha", 1, 0);
        valAnimator.setDuration(350);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LevelActivity.this.mLevelTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDismissNumLevelTvAnimation() {
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mNumLevelTextView, "alpha", 1, 0);
        valAnimator.setDuration(350);
        // Delayed 175 ms, so it ends after the level label (525 ms against 350 ms) and its end
        // listener can hide both.
        valAnimator.setStartDelay(175);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Level labels collapse to GONE; the three reward labels are set INVISIBLE here,
                // and each becomes VISIBLE in its own fade-in's start callback.
                LevelActivity.this.mNumLevelTextView.setVisibility(View.GONE);
                LevelActivity.this.mLevelTextView.setVisibility(View.GONE);
                LevelActivity.this.mWellDoneTextView.setVisibility(View.INVISIBLE);
                LevelActivity.this.m3StarsTextView.setVisibility(View.INVISIBLE);
                LevelActivity.this.mCountCoinsWinTextView.setVisibility(View.INVISIBLE);

                // Staggered fade-ins: well-done at 0 ms, three-stars at 175 ms, coins-win at 350
                // ms.
                startDisplayWellDoneTvAnimation();
                startDisplay3StarsTvAnimation();
                startDisplayCountCoinsWinTvAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDisplayWellDoneTvAnimation() {
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mWellDoneTextView, "alpha", 0, 1);
        valAnimator.setDuration(350);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LevelActivity.this.mWellDoneTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDisplay3StarsTvAnimation() {
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.m3StarsTextView, "alpha", 0, 1);
        valAnimator.setDuration(350);
        valAnimator.setStartDelay(175);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LevelActivity.this.m3StarsTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDisplayCountCoinsWinTvAnimation() {
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mCountCoinsWinTextView, "alpha", 0, 1);
        valAnimator.setDuration(350);
        valAnimator.setStartDelay(350);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LevelActivity.this.mCountCoinsWinTextView.setVisibility(View.VISIBLE);
                // The coin counter slide-in is chained to the start of the coins-win fade, not to
                // its end.
                startDisplayCountCoinsTvAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDisplayCountCoinsTvAnimation() {
        // Starts shifted up by its own top plus its height, fully above the parent's top edge;
        // with y 40 and height 30 it begins at -70 and slides down to 0.
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mCountCoinsTextView,
                "translationY",
                (this.mCountCoinsTextView.getY() * -1) - this.mCountCoinsTextView.getHeight(),
                0);
        valAnimator.setDuration(350);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Refreshes the counter so it shows the pre-reward balance as it appears.
                updateCountCoins(false);

                LevelActivity.this.mCountCoinsTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // One temporary icon per reward coin; each flies from the coins-win label to the
                // counter and, on landing, is removed and adds one to the counter.
                for (int i = 0; i < ProfileManager.getCoinsCountLevelFinished(); i++) {
                    final ImageView coinViewTmp = new ImageView(LevelActivity.this);
                    coinViewTmp.setImageResource(R.drawable.ic_startheme);
                    coinViewTmp.setLayoutParams(new FrameLayout.LayoutParams(
                            (int) getResources().getDimension(R.dimen.size_ic_count_coins),
                            (int) getResources().getDimension(R.dimen.size_ic_count_coins)
                    ));

                    // Start X is the screen center plus half the label width minus one icon size;
                    // the half-width uses integer division.
                    final Float coinViewTmpX = (ScreenUtil.getScreenWidth(LevelActivity.this) / 2f) +
                            (LevelActivity.this.mCountCoinsWinTextView.getWidth() / 2) -
                            (int) getResources().getDimension(R.dimen.size_ic_count_coins);
                    // Start Y places the icon vertically centered on the label, offset by
                    // hidden_layout's Y; for example, layout 600, label 40, label height 48 and
                    // icon 32 give 648.
                    final Float coinViewTmpY = findViewById(R.id.hidden_layout).getY() +
                            LevelActivity.this.mCountCoinsWinTextView.getY() +
                            (LevelActivity.this.mCountCoinsWinTextView.getHeight() - LevelActivity.this.getResources().getDimension(R.dimen.size_ic_count_coins)) / 2.0f;

                    coinViewTmp.setX(coinViewTmpX);
                    coinViewTmp.setY(coinViewTmpY);
                    LevelActivity.this.mRootView.addView(coinViewTmp);

                    AnimatorSet animatorSet = new AnimatorSet();
                    // The target X centers the icon on the counter; the target Y is the counter's
                    // top.
                    final ObjectAnimator coinAnimX = ObjectAnimator.ofFloat(
                            coinViewTmp,
                            "translationX",
                            coinViewTmpX,
                            LevelActivity.this.mCountCoinsTextView.getX() +
                                    (LevelActivity.this.mCountCoinsTextView.getWidth() / 2) -
                                    (LevelActivity.this.getResources().getDimension(R.dimen.size_ic_count_coins) / 2.0f));
                    final ObjectAnimator coinAnimY = ObjectAnimator.ofFloat(
                            coinViewTmp,
                            "translationY",
                            coinViewTmpY,
                            LevelActivity.this.mCountCoinsTextView.getY());
                    animatorSet.playTogether(coinAnimX, coinAnimY);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            LevelActivity.this.mRootView.removeView(coinViewTmp);
                            updateCountCoins(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animatorSet.setDuration(300);
                    // Staggered landings: coin i leaves 500 + 150·i ms after the counter arrives,
                    // so 10 coins depart between 500 and 1850 ms and each flight takes 300 ms.
                    animatorSet.setStartDelay(500 + (i * 150));
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDismissCountCoinsTvAnimation() {

        // Reverses the slide-in, sending the counter back above the parent's top edge before it is
        // removed from layout.
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mCountCoinsTextView, "translationY", 0, (this.mCountCoinsTextView.getY() * -1) - this.mCountCoinsTextView.getHeight());
        valAnimator.setDuration(350);
        // The 500 ms delay, shared by all four dismissals, keeps the final count on screen before
        // it fades.
        valAnimator.setStartDelay(500);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LevelActivity.this.mCountCoinsTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDismissWellDoneTvAnimation() {
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mWellDoneTextView, "alpha", 1, 0);
        valAnimator.setDuration(350);
        valAnimator.setStartDelay(500);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LevelActivity.this.mWellDoneTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDismiss3StarsTvAnimation() {
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.m3StarsTextView, "alpha", 1, 0);
        valAnimator.setDuration(350);
        valAnimator.setStartDelay(500);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LevelActivity.this.m3StarsTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDismissCountCoinsWinTvAnimation() {
        // Its end listener restores the level labels, reverses the star shine and decides where to
        // go next; the other three dismissals only hide their views.
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mCountCoinsWinTextView, "alpha", 1, 0);
        valAnimator.setDuration(350);
        valAnimator.setStartDelay(500);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LevelActivity.this.mCountCoinsWinTextView.setVisibility(View.GONE);

                startDisplayLevelTvAnimation();
                startDisplayNumLevelTvAnimation();

                AnimatorSet animatorSet = new AnimatorSet();

                ObjectAnimator star1Animator = LevelActivity.this.mLevelView1.getDismissStarShineAnimator();
                ObjectAnimator star2Animator = LevelActivity.this.mLevelView2.getDismissStarShineAnimator();
                ObjectAnimator star3Animator = LevelActivity.this.mLevelView3.getDismissStarShineAnimator();
                animatorSet.play(star1Animator).before(star2Animator);
                animatorSet.play(star2Animator).before(star3Animator);
                animatorSet.start();

                // Runs with its own 1 s delay, so the reverse shine has started before the
                // activity finishes.
                goToNextLevelOrHome();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDisplayLevelTvAnimation() {
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mLevelTextView, "alpha", 0, 1);
        valAnimator.setDuration(350);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LevelActivity.this.mLevelTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    private void startDisplayNumLevelTvAnimation() {
        final ValueAnimator valAnimator = ObjectAnimator.ofFloat(this.mNumLevelTextView, "alpha", 0, 1);
        valAnimator.setDuration(350);
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LevelActivity.this.mNumLevelTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valAnimator.start();
        this.valueAnimatorList.add(valAnimator);
    }

    /**
     * Acts only when all three stars are unlocked; otherwise the activity stays open.
     */
    private void goToNextLevelOrHome() {

        if (this.mLevel.getTotalStarsUnlocked() == 3) {
            // Finishes without setting a result here unless the last unlocked level is this one,
            // or the next one without all stars. For level 5: last unlocked 5 opens the next
            // level, 6 without all stars opens the next level, and 6 with all stars or 8 just
            // finishes.
            if (getIntent().getExtras().getInt("num_last_level_unlock") != this.mLevel.getNumLevel() &&
                    (getIntent().getExtras().getInt("num_last_level_unlock") != this.mLevel.getNumLevel() + 1 ||
                            getIntent().getExtras().getBoolean("all_stars_last_level_is_unlocked", false))) {
                // Runnables posted to mHandler run directly and never reach handleMessage, so its
                // thread-id switch is not involved.
                this.mHandler.postDelayed(this::finish, 1000);
            } else {
                this.mHandler.postDelayed(() -> {
                    final Intent intent = new Intent();
                    // Tells the caller not to show an interstitial for this return.
                    intent.putExtra("display_interstitial_from_level", false);
                    intent.putExtra(ARG_GO_TO_NEXT_LEVEL, true);
                    intent.putExtra(ARG_FROM_NUM_LEVEL, mLevel.getNumLevel());
                    // The star total returned is the incoming total plus the stars gained in the
                    // latest fetch, for example 9 + (3 − 2) = 10.
                    intent.putExtra(ARG_COUNT_STARS_UNLOCKED, getIntent().getIntExtra(ARG_COUNT_STARS_UNLOCKED, 0) + (mLevel.getTotalStarsUnlocked() - mCountLevelStarsBeforeUpdate));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mNativeAdThemeLevelView != null) {
            mNativeAdThemeLevelView.onDestroy();
        }

        if (this.mLevel != null) {
            // Level end is logged with the integer mean of the three found percentages, for
            // example (90 + 80 + 75) / 3 = 81; -1 is used when the level does not have exactly
            // three themes.
            if (this.mLevel.getThemes().size() == 3) {
                int levelPercentFind0 = mLevel.getThemes().get(0).getPercentFind();
                int levelPercentFind1 = mLevel.getThemes().get(1).getPercentFind();
                int levelPercentFind2 = mLevel.getThemes().get(2).getPercentFind();
                FirebaseAnalyticsManager.INSTANCE.logLevelEnd(
                        (levelPercentFind0 + levelPercentFind1 + levelPercentFind2) / 3,
                        levelPercentFind0,
                        levelPercentFind1,
                        levelPercentFind2);
            } else {
                FirebaseAnalyticsManager.INSTANCE.logLevelEnd(-1, -1,
                        -1,
                        -1);
            }
        }

        if (this.mFetchThemeForLevelThread != null) {
            this.mFetchThemeForLevelThread.onDestroy();
        }

        // Iterates a copy, because cancel() fires end listeners and some of them start new
        // animators that add themselves to this list.
        for (ValueAnimator animator : new ArrayList<>(this.valueAnimatorList)) {
            if (animator != null) {
                animator.cancel();
            }
        }
        this.valueAnimatorList.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!isOpeningGameActivity) {
            FirebaseAnalyticsManager.INSTANCE.pauseDuration();
        }

        // The fetch thread and the ad view follow the activity's pause and resume.
        if (this.mFetchThemeForLevelThread != null) {
            this.mFetchThemeForLevelThread.onPause();
        }

        if (mNativeAdThemeLevelView != null) {
            mNativeAdThemeLevelView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isOpeningGameActivity) {
            FirebaseAnalyticsManager.INSTANCE.resumeDuration();
        }

        TagManager.loca().tagScreen(getString(R.string.screen_level));

        if (this.mFetchThemeForLevelThread != null) {
            this.mFetchThemeForLevelThread.onResume();
        }

        if (mNativeAdThemeLevelView != null) {
            mNativeAdThemeLevelView.onResume();
        }

        // Every resume after the first shows the back_theme interstitial, including returns from a
        // game.
        if (comeBack) {
            displayInterstitial("back_theme");
        } else {
            comeBack = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Retries a rate dialog that could not be shown earlier, now that fragments are resumed.
        if (this.mDisplayIncentiveRate) {
            displayIncentiveRateDialog();
        }
    }

    @Override
    public void onGlobalLayout() {
        // First layout pass only: the listener removes itself, so later relayouts do not rebind
        // the views or replay the sequence.
        setupThemesUI();

        this.mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10: when the game did not report theme_completed, the result is preset to
        // ask the caller for an interstitial; goToNextLevelOrHome may replace it later.
        if (requestCode == 10) {
            if (data == null || data.getExtras() == null || !data.getBooleanExtra("theme_completed", false)) {
                final Intent intent = new Intent();
                intent.putExtra("display_interstitial_from_level", true);
                setResult(Activity.RESULT_OK, intent);
            }

            // The refetch picks up stars won in the game. The animation flag set just below is
            // already in place when the fetch result later reaches setupThemesUI on the main
            // thread.
            fetchThemeForCurrentLevel();
            if (resultCode == Activity.RESULT_OK && data != null) {
                this.mLevelCompletedAnimation = data.getBooleanExtra(ARG_LEVEL_COMPLETED_ANIMATION, false);
            }
            GameDataWorker.updateProgression(this);
            SaveProgressionService.saveProgression(this);
        }
    }
    // endregion : overrides

    //region : thread progression

    Handler mHandler = new Handler() {
        // Created without a Looper, so it is bound to the looper of the thread that builds the
        // activity; FetchThemeForLevelThread results are applied there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();

            // Only thread id 3 is handled; any other id throws.
            switch (data.getInt("thread_id")) {
                case 3:
                    // Results are applied only while the latest fetch thread still reports
                    // running; otherwise the message is dropped.
                    if (mFetchThemeForLevelThread.getIsThreadRunnning().get()) {
                        // The fetched themes replace the level's list before any star or UI work
                        // reads it.
                        mLevel.setThemes(data.getParcelableArrayList("theme_list"));
                        // Notification launch: the flag is cleared first so later fetches do not
                        // reopen the game, then the theme with the notified id is opened with the
                        // notified answer.
                        if (mFromNotification) {
                            mFromNotification = false;
                            for (Theme theme : mLevel.getThemes()) {
                                Theme notificationTheme = (Theme) getIntent().getExtras().get("notification_theme");
                                if (notificationTheme != null && theme.getId() == notificationTheme.getId()) {
                                    startGameActivity(theme, (AnswerPrimary) getIntent().getExtras().get("notification_answer_primary"));
                                    break;
                                }
                            }
                        }

                        // Each finished theme adds its position's value to the level: 1, 2 and 4
                        // for positions 0 to 2, so each theme has its own bit.
                        int i = 0;
                        for (Theme theme : mLevel.getThemes()) {
                            if (theme.isFinished()) {
                                switch (i) {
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
                            i++;
                        }
                        // Views are set up after the stars are added, so they show this fetch's
                        // stars.
                        setupThemesUI();

                        // Pre-sync star count supplied by the thread; it is used only for the
                        // last-level dialog test.
                        int countStarTotalUnlockedBeforeUpdate = data.getInt("count_of_stars_before_synchronize");
                        int levelTotalStarUnlocked = mLevel.getTotalStarsUnlocked();
                        // Three mutually exclusive outcomes: an unlock toast in multiple-star
                        // mode, a first-star unlock toast in single-star mode, or the last-level
                        // dialog.
                        if (AppManager.isMultipleStarsProgression() && !getIntent().getBooleanExtra(ARG_IS_LAST_LEVEL, false)) {
                            mCountTotalStars += levelTotalStarUnlocked - mCountLevelStarsBeforeUpdate;
                            // Each 2 stars unlock one level: levels unlocked = stars / 2 + 1. With
                            // an incoming 5 this gives 3; gaining one star makes 6, which gives 4,
                            // even and higher, so level 4 is announced if it does not exceed the
                            // maximum.
                            final int previousLevelUnlocked = (getIntent().getIntExtra(ARG_COUNT_STARS_UNLOCKED, 0) / 2) + 1;
                            final int currentLevelUnlocked = (mCountTotalStars / 2) + 1;
                            final boolean isNewLevelUnlocked = mCountTotalStars % 2 == 0 &&
                                    (previousLevelUnlocked < currentLevelUnlocked &&
                                            (currentLevelUnlocked <= getIntent().getIntExtra(ARG_MAX_COUNT_LEVEL, 0)));
                            if (isNewLevelUnlocked) {
                                Toast toast = new Toast(LevelActivity.this);

                                final View view = LevelActivity.this.getLayoutInflater().inflate(R.layout.view_toast_new_level_unlocked, null);
                                TextView tv = view.findViewById(R.id.toast_new_level_unlocked_text_view);

                                GradientDrawable shape = new GradientDrawable();
                                shape.setCornerRadius(getResources().getDimension(R.dimen.radius_general));
                                shape.setColor(mLevel.getBackgroundColor());

                                tv.setText(getString(R.string.toast_new_level_unlocked, currentLevelUnlocked));
                                tv.setTextColor(getResources().getColor(R.color.text_white));
                                // Devices before Jelly Bean lack setBackground, so the older call
                                // is used there.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    tv.setBackgroundDrawable(shape);
                                } else {
                                    tv.setBackground(shape);
                                }
                                toast.setView(view);
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else if (!AppManager.isMultipleStarsProgression() && mCountLevelStarsBeforeUpdate == 0 && levelTotalStarUnlocked > 0 && !getIntent().getBooleanExtra(ARG_IS_LAST_LEVEL, false)) {
                            Toast toast = new Toast(LevelActivity.this);

                            final View view = LevelActivity.this.getLayoutInflater().inflate(R.layout.view_toast_new_level_unlocked, null);
                            TextView tv = view.findViewById(R.id.toast_new_level_unlocked_text_view);

                            GradientDrawable shape = new GradientDrawable();
                            shape.setCornerRadius(getResources().getDimension(R.dimen.radius_general));
                            shape.setColor(mLevel.getBackgroundColor());

                            tv.setText(getString(R.string.toast_new_level_unlocked, mLevel.getNumLevel() + 1));
                            tv.setTextColor(getResources().getColor(R.color.text_white));
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                tv.setBackgroundDrawable(shape);
                            } else {
                                tv.setBackground(shape);
                            }
                            toast.setView(view);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.show();
                        } else if ((!AppManager.isMultipleStarsProgression() && countStarTotalUnlockedBeforeUpdate == 0 &&
                                levelTotalStarUnlocked > 0 &&
                                getIntent().getBooleanExtra(ARG_IS_LAST_LEVEL, false)) ||
                                (AppManager.isMultipleStarsProgression() && countStarTotalUnlockedBeforeUpdate == 1 &&
                                        levelTotalStarUnlocked > 1 && getIntent().getBooleanExtra(ARG_IS_LAST_LEVEL, false))) {
                            GeneralDialog dlg = GeneralDialog.newInstance(null,
                                    mLevel.getBackgroundColor(),
                                    getString(R.string.last_level_dialog_text),
                                    false);

                            dlg.show(getSupportFragmentManager(), "last_level_dialog");
                        }
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown thread id: " + data.getInt("thread_id"));
            }

        }
    };

    //endregion : thread progression

    //region : GeneralDialog.ButtonGeneralDialogOnClick

    @Override
    public void positiveOnClick(String dialogTag) {
        // Only the rate dialog's positive button acts: it opens rating, credits the configured
        // coin reward and passes the same amount to AchievementManager with the Google API client.
        if ("incentive_rate_dialog".equalsIgnoreCase(dialogTag)) {
            rateApp();
            PlayerManager.creditCoins(getResources().getInteger(R.integer.coins_rate_reward));
            AchievementManager.rewardedCoins250Achievement(this.mGoogleApiClient,
                    getResources().getInteger(R.integer.coins_rate_reward));
        }
    }

    @Override
    public void negativeOnClick(String dialogTag) {

    }

    // endregion : GeneralDialog.ButtonGeneralDialogOnClick

    @Override
    public void backOnClick(View v) {
        super.backOnClick(v);
        // The click sound plays after the base back handling.
        SoundManager.getInstance().playClicWoosh3();
    }

    /**
     * Each call captures the level's star count, then starts a new thread that posts its result to
     * mHandler; the field then points to this newest thread.
     */
    public void fetchThemeForCurrentLevel() {
        AppLog.d("mLevel count theme finished: " + mLevel.getTotalStarsUnlocked());
        this.mCountLevelStarsBeforeUpdate = mLevel.getTotalStarsUnlocked();
        this.mFetchThemeForLevelThread = new FetchThemeForLevelThread(this.mHandler, this.mLevel);
        this.mFetchThemeForLevelThread.start();
    }
}
