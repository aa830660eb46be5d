/*
 * Shows the screen that follows a finished theme. It reads the theme and counters from the
 * launching intent and builds a card for the theme. It then runs a chain of animations: the card
 * flips in, the reward coins are credited one by one into the coin counter, the top panel shrinks
 * to half height, and the congratulation text and buttons fade in. Sizes depend on the root view's
 * measured height, so that part is built from onGlobalLayout after the first layout pass. An
 * interstitial is loaded at start and displayed at most once, and a rating dialog may open based
 * on counters kept in app preferences.
 */
package com.lanrevio.ninetyfour.percent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.dialog.RateThemeDialog;
import com.lanrevio.ninetyfour.percent.main.UsefulAnimatorListener;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.ProfileManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.tag.service.ThemeSummaryTaggingService;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.lanrevio.ninetyfour.percent.utils.CreditCoinsAnimator;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;
import com.lanrevio.ninetyfour.percent.utils.ShareUtils;
import com.lanrevio.ninetyfour.percent.utils.extension.ContextExtensions;
import com.squareup.picasso.Picasso;
import com.gardenor.analytics.TagManager;

import java.util.Random;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Listens for global layout so it can size views from real measurements, and receives the rating
 * chosen in RateThemeDialog through rateThemeOnClick.
 */
public class ThemeCompletedActivity extends GoogleGameServiceActivity implements ViewTreeObserver.OnGlobalLayoutListener, RateThemeDialog.RateThemeDialogOnClick {

    private RelativeLayout mRootView;
    private ConstraintLayout mThemeRelativeLayout;
    private FrameLayout mCongratsFrameLayout;
    private TextView mCoinsWinTextView;
    private ImageView mCoinWinTextIcon;
    private TextView mCountCoinsTextView;
    private TextView mWellDoneTextView;

    private FrameLayout mVariableLocation;

    private ImageButton mShareImageButton;
    private ImageButton mNextImageButton;

    /**
     * Number of reward coins already moved into the counter on screen. It runs from 0 up to
     * mReward, and the coin text shows stored coins minus the part not yet credited.
     */
    private int mCountCoinsWinUI = 0;

    private Theme mTheme;
    private boolean mIsThemeLevel;

    /**
     * Starts as the "screen_height" extra but is overwritten with the root view's measured height
     * in setupDynamicUI, before any size is derived from it.
     */
    private int mScreenHeight = 0;
    private int mNumLevel = 0;

    private long mThemeId = 0;

    /**
     * Coins shown as won. For a theme level it is the theme's own reward; otherwise it is the
     * fixed amount for finishing a theme.
     */
    private int mReward;

    /**
     * Set only when Next displays the interstitial, so that closing the ad finishes the activity
     * instead of returning to this screen.
     */
    private boolean mFinishAfterAds = false;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras nothing below runs: no layout is set, no ad is loaded and no sound plays.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("theme")) {
                mTheme = extras.getParcelable("theme");
            }
            if (extras.containsKey("screen_height")) {
                mScreenHeight = extras.getInt("screen_height");
            }
            if (extras.containsKey("num_level")) {
                mNumLevel = extras.getInt("num_level");
            }
            if (extras.containsKey("theme_id")) {
                mThemeId = extras.getLong("theme_id");
            }

            // A theme level is detected only by the presence of a "themeLevel" parcelable extra;
            // its content is never read.
            mIsThemeLevel = getIntent().getParcelableExtra("themeLevel") != null;

            // A theme is required because every colour, the card and the reward depend on it.
            if (mTheme == null) {
                throw new IllegalArgumentException("Theme not set");
            }

            mReward = mIsThemeLevel ? mTheme.getReward() : ProfileManager.getCoinsCountThemeFinished();

            // The layout must be set before setupUI looks up views, and setupUI must run before
            // the ad and sound so the views exist when later callbacks use them.
            setContentView(R.layout.activity_theme_completed);

            sendEventLocalytics();

            setupUI();

            initAdmobMediationInterstitial();

            SoundManager.getInstance().playJingWin();
        }
    }

    @Override
    protected void initAdmobMediationInterstitial() {
        // Closing the ad ends the activity only if Next triggered it. The load and failure
        // callbacks both record the outcome on the "interstitial_call" trace and then stop it.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (mFinishAfterAds) {
                    finish();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                TagManager.loca().event("AdDisplayed").attribute("AdType", "Interstitial").attribute("Value", getResources().getInteger(R.integer.inter_value)).tag();
            }


            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                TagManager.fp().putAttribute("interstitial_call", "ad_loaded", "false");
                TagManager.fp().stopTrace("interstitial_call");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                TagManager.fp().putAttribute("interstitial_call", "ad_loaded", "true");
                TagManager.fp().stopTrace("interstitial_call");

            }
        };

        createInterstitial(getString(R.string.cmp_interstitial));
        setInterstitialAdListner(adListener);

        loadInterstitial();
    }

    private boolean interstitialDisplayed = false;

    /**
     * Guards against showing more than one ad per screen. It returns true only on the call that
     * actually displays the ad; later calls return false. If displayInterstitial reports failure,
     * the flag stays false and a later call tries again.
     */
    private boolean customDisplayInterstitial() {
        if (interstitialDisplayed) {
            return false;
        }

        interstitialDisplayed = displayInterstitial("theme_completed");
        return interstitialDisplayed;
    }

    private void sendEventLocalytics() {

        // Records the win with the theme id and the player's current coin total.
        ThemeSummaryTaggingService.tagWon(this, mThemeId, PlayerManager.getCoins());
    }


    private void setupUI() {
        this.mRootView = (RelativeLayout) this.findViewById(R.id.theme_completed_relative_layout);
        this.mThemeRelativeLayout = (ConstraintLayout) this.findViewById(R.id.theme_relative_layout);
        this.mCongratsFrameLayout = (FrameLayout) this.findViewById(R.id.congrats_framelayout);
        this.mCountCoinsTextView = (TextView) this.findViewById(R.id.count_coins_textview);
        this.mCoinWinTextIcon = (ImageView) this.findViewById(R.id.coins_win_textview_icon);

        // Tapping the coin counter opens the store with request code 4, passing the level number
        // and theme id so the store knows where it was opened from.
        this.mCountCoinsTextView.setOnClickListener(v -> {
            Intent mIntentShop = new Intent(ThemeCompletedActivity.this, StoreActivity.class);
            mIntentShop.putExtra("source", "sublevel");
            mIntentShop.putExtra("num_level", mNumLevel);
            mIntentShop.putExtra("theme_id", mThemeId);
            ContextExtensions.startActivityForResultAnimated(ThemeCompletedActivity.this, mIntentShop, 4);
        });


        // Theme levels use the fixed themes colour and other themes use their palette background.
        // Either way the colour is darkened by 0.1 for the top panel.
        this.mThemeRelativeLayout.setBackgroundColor(ColorUtils.setColorMinusBrightness(mIsThemeLevel ? ContextCompat.getColor(this, R.color.bottom_bar_themes) : mTheme.getPalette().getBackgroundColor(), 0.1f));

        /**
         * Custom statusbar color
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ColorUtils.setColorMinusBrightness(mTheme.getPalette().getBackgroundColor(), 0.3f));
        }
        int colorWellDone;
        if (mIsThemeLevel) {
            colorWellDone = ContextCompat.getColor(this, R.color.bottom_bar_themes);
        } else {
            colorWellDone = mTheme.getPalette().getBackgroundColor();
        }

        this.mWellDoneTextView = (TextView) this.findViewById(R.id.well_done_textview);
        this.mWellDoneTextView.setTextColor(colorWellDone);
        this.mVariableLocation = (FrameLayout) this.findViewById(R.id.variable_location);
        ((TextView) this.findViewById(R.id.complete_theme_textview)).setTextColor(colorWellDone);
        ((TextView) this.findViewById(R.id.complete_theme_level_textview)).setTextColor(colorWellDone);
        this.mShareImageButton = (ImageButton) (this.findViewById(R.id.share_imagebutton));
        // mutate() gives this button its own drawable state, so the MULTIPLY tint does not leak to
        // other views sharing the same drawable resource.
        this.mShareImageButton.getDrawable().mutate().setColorFilter(colorWellDone, PorterDuff.Mode.MULTIPLY);

        this.mNextImageButton = (ImageButton) (this.findViewById(R.id.next_imagebutton));
        this.mNextImageButton.getDrawable().mutate().setColorFilter(colorWellDone, PorterDuff.Mode.MULTIPLY);

        // At this point mCoinsWinTextView is still null, so this only writes the starting coin
        // count, which is stored coins minus the reward.
        this.updateCountCoins(false);

        // The dynamic sizes need the root's measured height and width, which are only known after
        // layout, so they are built in onGlobalLayout.
        ViewTreeObserver viewTreeObserver = this.mRootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);

    }

    private void setupDynamicUI() {
        View themeView = null;
        final FrameLayout themeFrameLayout = (FrameLayout) this.findViewById(R.id.theme_framelayout);
        // Uses the actual root height rather than the extra. For example, with 1920 px the card
        // side below is (1920/2)*0.52 = 499 px. The integer division comes first, so 1921 gives
        // the same result.
        this.mScreenHeight = this.mRootView.getHeight();

        // Text themes show their description on the card, and picture themes load their image with
        // Picasso, fitted to the view.
        if (mTheme instanceof ThemeText) {
            themeView = this.getLayoutInflater().inflate(R.layout.view_theme_text_level_activity, null);
            ((TextView) themeView.findViewById(R.id.view_theme_text_level_textview)).setText(this.mTheme.getDescription());

        } else if (mTheme instanceof ThemePicture) {
            themeView = this.getLayoutInflater().inflate(R.layout.view_theme_picture_level_activity, null);
            ImageView pictureImageView = themeView.findViewById(R.id.view_theme_picture_level_imageview);
            if (mIsThemeLevel) {
                com.squareup.picasso.RequestCreator requestC = Picasso.get().load(((ThemePicture) mTheme).getPictureUrl());
                requestC.fit();
                requestC.into(pictureImageView);
            } else {
                com.squareup.picasso.RequestCreator requestC = Picasso.get().load(((ThemePicture) mTheme).getPictureUrl());
                requestC.fit();
                // The cached drawable is looked up by name. getIdentifier returns 0 when no such
                // drawable exists, and then no placeholder is set.
                int placeholderId = this.getResources().getIdentifier(((ThemePicture) mTheme).getCacheDrawableString(), "drawable", getPackageName());
                if (placeholderId != 0) {
                    requestC.placeholder(placeholderId);
                }
                requestC.into(pictureImageView);
            }
        }
        ImageView validateImageView = (ImageView) themeView.findViewById(R.id.view_theme_validate_imageview);
        // Theme levels use a resized validate icon from resources; other themes keep the layout's
        // default.
        if (mIsThemeLevel) {
            int iconSize = this.getResources().getDimensionPixelSize(R.dimen.validate_icon_size);
            ViewGroup.LayoutParams layoutParams = validateImageView.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            validateImageView.setLayoutParams(layoutParams);
            validateImageView.setImageResource(R.drawable.ic_validate_themes);
        }
        validateImageView.setVisibility(View.VISIBLE);
        themeView.findViewById(R.id.view_theme_arrow_imageview).setVisibility(View.GONE);
        FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams((int) (this.mScreenHeight / 2 * 0.52f), (int) (this.mScreenHeight / 2 * 0.52f));
        themeView.setLayoutParams(llParams);

        // mutate() keeps setColor from changing the shared layer-list used elsewhere. The
        // background layer takes the palette colour, but this drawable is only applied to
        // non-level themes.
        Drawable drawable = this.getResources().getDrawable(R.drawable.theme_layer_list).mutate();
        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) drawable).findDrawableByLayerId(R.id.shape_background);
        shape.setColor(this.mTheme.getPalette().getBackgroundColor());
        if (mIsThemeLevel) {
            themeFrameLayout.setBackgroundResource(R.drawable.border_shape);
        } else {
            themeFrameLayout.setBackground(drawable);
        }
        // The card stays hidden until the flip animation starts, which makes it visible.
        themeFrameLayout.setVisibility(View.GONE);
        themeFrameLayout.addView(themeView);

        this.mCoinsWinTextView = (TextView) this.findViewById(R.id.coins_win_textview);
        this.mCoinsWinTextView.setText(String.format("+%s", mReward));

        LinearLayout.LayoutParams variableParams = (LinearLayout.LayoutParams) this.mVariableLocation.getLayoutParams();
        // The sentence area is 10.625% of the root height and 70% of its width. For example, a
        // 1920 x 1080 root gives 204 x 756 px.
        variableParams.height = (int) (this.mScreenHeight * 0.10625f);
        variableParams.width = (int) (this.mRootView.getWidth() * 0.7f);
        this.mVariableLocation.setLayoutParams(variableParams);

        View shareButtonsView = this.findViewById(R.id.share_buttons_view);
        FrameLayout.LayoutParams shareButtonsViewParams = (FrameLayout.LayoutParams) shareButtonsView.getLayoutParams();
        // Offsets the button area by half the card width minus half its own width. With a 499 px
        // card and a 96 px view, the margin is 249 - 48 = 201 px. The view's width is already
        // measured because this runs after layout.
        shareButtonsViewParams.rightMargin = ((int) (this.mScreenHeight / 2 * 0.52f) / 2) - (shareButtonsView.getWidth() / 2);
        shareButtonsView.setLayoutParams(shareButtonsViewParams);
        // Forwards every touch on the larger container to the image button, so the whole area
        // presses and clicks it. Returning true keeps the container itself from handling the
        // events.
        shareButtonsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mShareImageButton.onTouchEvent(event);
                return true;
            }
        });
        View nextButtonsView = this.findViewById(R.id.next_buttons_view);
        FrameLayout.LayoutParams nextButtonsViewParams = (FrameLayout.LayoutParams) nextButtonsView.getLayoutParams();
        nextButtonsViewParams.leftMargin = ((int) (this.mScreenHeight / 2 * 0.52f) / 2) - (nextButtonsView.getWidth() / 2);
        nextButtonsView.setLayoutParams(nextButtonsViewParams);
        nextButtonsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mNextImageButton.onTouchEvent(event);
                return true;
            }
        });

        // Theme levels hide the sentence area and push the buttons down by a fixed margin instead.
        // Other themes fill the sentence area, which fades in later.
        if (mIsThemeLevel) {
            this.mVariableLocation.setVisibility(View.GONE);
            View buttonsView = this.findViewById(R.id.buttons_view);
            ViewGroup.MarginLayoutParams buttonsLayoutParams = (ViewGroup.MarginLayoutParams) buttonsView.getLayoutParams();
            buttonsLayoutParams.topMargin = this.getResources().getDimensionPixelSize(R.dimen.margin_ll_buttons);
            buttonsView.setLayoutParams(buttonsLayoutParams);
        } else {
            this.selectVariableLocation();
        }

        this.startThemeFrameLayoutAnimation(themeFrameLayout, this.mCoinsWinTextView);
    }

    private void selectVariableLocation() {
        // Cleared first so repeated calls do not stack sentence views.
        this.mVariableLocation.removeAllViews();

        View classicSentenceView = this.getLayoutInflater().inflate(R.layout.view_theme_completed_classic_sentence, null);
        ((TextView) classicSentenceView.findViewById(R.id.theme_completed_sentence_textview)).setTextColor(this.mTheme.getPalette().getBackgroundColor());
        ((TextView) classicSentenceView.findViewById(R.id.theme_completed_sentence_textview)).setText(String.format(this.getString(R.string.theme_completed_classic_sentence)));
        this.mVariableLocation.addView(classicSentenceView);
    }

    private void startThemeFrameLayoutAnimation(final FrameLayout themeFrameLayout, final View coinsWinView) {
        // Flips the card from edge-on (-90°) to facing the user over 350 ms, after a 500 ms delay.
        // When the flip ends, the coin animations start.
        ObjectAnimator themeFrameLayoutRotationAnimator = ObjectAnimator.ofFloat(themeFrameLayout, "rotationY", -90, 0);
        themeFrameLayoutRotationAnimator.setDuration(350);
        themeFrameLayoutRotationAnimator.setStartDelay(500);

        themeFrameLayoutRotationAnimator.addListener(new UsefulAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                themeFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ThemeCompletedActivity.this.startCoinsWinAnimation(coinsWinView);
            }
        });

        themeFrameLayoutRotationAnimator.start();
    }

    private void startCoinsWinAnimation(View coinsWinView) {
        // Fades in the "+N" reward text and the coin icon together over 350 ms, then starts
        // crediting coins.
        ValueAnimator coinsWinTextViewAnimator = ValueAnimator.ofFloat(0, 1);
        final View finalCoinsWinView = coinsWinView;
        coinsWinTextViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                finalCoinsWinView.setAlpha((float) valueAnimator.getAnimatedValue());
                mCoinWinTextIcon.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });

        coinsWinTextViewAnimator.setDuration(350);
        coinsWinTextViewAnimator.addListener(new UsefulAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                finalCoinsWinView.setVisibility(View.VISIBLE);
                mCoinWinTextIcon.setVisibility(View.VISIBLE);
                SoundManager.getInstance().playPiece();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With nothing to credit, no coins fly. One increment call starts the
                // congratulation sequence when the reward is zero, because the count and the
                // reward are both 0. The ad is offered here as well as after the buttons appear;
                // customDisplayInterstitial keeps it to one display.
                if (mReward <= 0) {
                    updateCountCoins(true);
                    customDisplayInterstitial();
                    return;
                }

                CreditCoinsAnimator creditCoinsAnimator = new CreditCoinsAnimator();
                creditCoinsAnimator.setListener(new CreditCoinsAnimator.CreditCoinsAnimatorListener() {
                    @Override
                    public void onCoinAnimationFinish(int num, int countCoins) {
                        // the animator moves countCoins + 1 coins (indices 0 to countCoins): the
                        // last one credits nothing, so the congrats sequence starts once
                        updateCountCoins(num < countCoins);
                    }

                    @Override
                    public void onAllCoinsAnimationFinish() {
                        updateCountCoins(false);
                        customDisplayInterstitial();
                    }
                });
                // Animates mReward coins from the icon into the counter text inside the root view.
                // The listener above updates the counter as each coin lands.
                creditCoinsAnimator.start(ThemeCompletedActivity.this, mRootView, mCoinWinTextIcon, mCountCoinsTextView, mReward);

            }
        });

        coinsWinTextViewAnimator.start();
    }

    private void startCongratsAnimation() {
        AppLog.d("2 - mRootView.getHeight(): %d", this.mScreenHeight);

        RelativeLayout.LayoutParams congratsParams = (RelativeLayout.LayoutParams) this.mCongratsFrameLayout.getLayoutParams();
        // The congrats area takes the lower half of the root, rounded. For example, 1920 gives 960
        // px.
        congratsParams.height = Math.round(this.mScreenHeight / 2f);
        this.mCongratsFrameLayout.setLayoutParams(congratsParams);
        // Pivot at the top so the panel stays anchored to the top edge while it shrinks.
        this.mThemeRelativeLayout.setPivotY(0);

        // Shrinks the top panel's height from the full root height to half over 350 ms by
        // rewriting its layout params on each frame. When it ends, the "well done" text fades in.
        ValueAnimator height = ValueAnimator.ofInt(this.mScreenHeight, this.mScreenHeight / 2);
        height.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ThemeCompletedActivity.this.mThemeRelativeLayout.getLayoutParams();
                params.height = value;
                ThemeCompletedActivity.this.mThemeRelativeLayout.setLayoutParams(params);
            }
        });
        height.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ThemeCompletedActivity.this.startWellDoneAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        height.setDuration(350);
        height.start();
    }

    private void startWellDoneAnimation() {

        ObjectAnimator wellDoneAnimation = ObjectAnimator.ofFloat(this.mWellDoneTextView, "alpha", 0, 1);
        wellDoneAnimation.setDuration(350);
        wellDoneAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ThemeCompletedActivity.this.mWellDoneTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Theme levels skip the sentence area, which was hidden earlier, and go straight
                // to the buttons. The rating check runs at the same moment in both cases.
                if (mIsThemeLevel) {
                    ThemeCompletedActivity.this.startButtonsViewAnimation();
                } else {
                    ThemeCompletedActivity.this.startVariableLocationViewAnimation();
                }
                showRateThemeDialog();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        wellDoneAnimation.start();
    }

    private void startVariableLocationViewAnimation() {
        ObjectAnimator variableLocationViewAnimation = ObjectAnimator.ofFloat(this.mVariableLocation, "alpha", 0, 1);
        variableLocationViewAnimation.setDuration(350);

        variableLocationViewAnimation.addListener(new UsefulAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ThemeCompletedActivity.this.mVariableLocation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The buttons fade in only after the sentence area is fully visible.
                ThemeCompletedActivity.this.startButtonsViewAnimation();
            }
        });
        variableLocationViewAnimation.start();
    }

    private void startButtonsViewAnimation() {
        final View buttonsView = this.findViewById(R.id.buttons_view);

        ObjectAnimator buttonsViewAnimator = ObjectAnimator.ofFloat(buttonsView, "alpha", 0, 1);
        buttonsViewAnimator.setDuration(350);
        buttonsViewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                buttonsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end of the animation chain, where the interstitial is offered if it has not
                // already been displayed.
                customDisplayInterstitial();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        buttonsViewAnimator.start();
    }

    private void updateCountCoins(boolean incrementCount) {
        // Once the whole reward is credited, or when the counter view is missing, this falls to
        // the else branch and shows the plain stored total.
        if (this.mCountCoinsTextView != null && this.mCountCoinsWinUI < mReward) {
            if (incrementCount) {
                this.mCountCoinsWinUI++;
            }

            // When a level was also completed, its coins are held back too, so that part of the
            // total is not shown yet. For example, 500 coins, reward 30, level coins 5 and 10
            // credited gives 500 - 30 - 5 + 10 = 475. Without the flag it would show 480.
            if (getIntent().hasExtra("is_level_completed") && getIntent().getBooleanExtra("is_level_completed", false)) {
                this.mCountCoinsTextView.setText(String.valueOf(PlayerManager.getCoins() - mReward - ProfileManager.getCoinsCountLevelFinished() + this.mCountCoinsWinUI));
            } else {
                this.mCountCoinsTextView.setText(String.valueOf(PlayerManager.getCoins() - mReward + this.mCountCoinsWinUI));
            }
            if (this.mCoinsWinTextView != null) {
                // The "+N" label counts down the coins still to credit. At zero, the label and
                // icon fade out over 150 ms.
                this.mCoinsWinTextView.setText(String.format("+%s", (mReward - this.mCountCoinsWinUI)));
                if (mReward - this.mCountCoinsWinUI == 0) {
                    ObjectAnimator alphaAnimation1 = ObjectAnimator.ofFloat(this.mCoinsWinTextView, "alpha", 1, 0).setDuration(150);
                    alphaAnimation1.start();
                    ObjectAnimator alphaAnimation2 = ObjectAnimator.ofFloat(mCoinWinTextIcon, "alpha", 1, 0).setDuration(150);
                    alphaAnimation2.start();
                }
            }
        } else {
            this.mCountCoinsTextView.setText(String.valueOf(PlayerManager.getCoins()));
        }

        // Only increment calls can start the congrats sequence, and the coin animation makes
        // exactly mReward of them (one for a zero reward), so it starts once. The final call with
        // false, made after all coins land, does not start it.
        if (incrementCount && this.mCountCoinsWinUI == mReward) {
            startCongratsAnimation();
        }
    }

    /**
     * Counts finished themes of type 2 and opens the rating dialog when the count reaches a
     * threshold. Before the first rating the threshold is random; afterwards it is every 15.
     */
    public void showRateThemeDialog() {
        if (mTheme.getType() == 2) {
            AppPrefs.getEditorApp().putInt("count_theme_text_for_rate", AppPrefs.getPrefsApp().getInt("count_theme_text_for_rate", 0) + 1).commit();
        }

        // Picks the first threshold once and stores it. nextInt(10) + 5 gives a value from 5 to 14
        // inclusive.
        if (AppPrefs.getPrefsApp().getInt("first_count_theme_for_rating", 0) == 0) {
            int maxValue = 14;
            int minValue = 5;
            int counterThemeForRating = new Random().nextInt((maxValue - minValue) + 1) + minValue;
            AppPrefs.getEditorApp().putInt("first_count_theme_for_rating", counterThemeForRating).commit();
        }

        // Themes of other types never raise the count, but the check still runs for them. The
        // dialog can appear after any theme once the count is high enough.
        int countThemeModulo = AppPrefs.getPrefsApp().getBoolean("first_rate_done", false) ? 15 : AppPrefs.getPrefsApp().getInt("first_count_theme_for_rating", 0);

        if (AppPrefs.getPrefsApp().getInt("count_theme_text_for_rate", 0) >= countThemeModulo) {
            try {
                RateThemeDialog rta = RateThemeDialog.newInstance(mTheme.getPalette().getBackgroundColor());
                rta.show(getSupportFragmentManager(), "dialog_rate_theme");
                // Reset only after show() returns. If show() throws, the exception is printed and
                // the count and the first-rating flag stay as they were, so the next finished
                // theme tries again.
                AppPrefs.getEditorApp().putInt("count_theme_text_for_rate", 0).commit();

                if (!AppPrefs.getPrefsApp().getBoolean("first_rate_done", false)) {
                    AppPrefs.getEditorApp().putBoolean("first_rate_done", true).commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void rateThemeOnClick(int rating) {
        // Sends the theme id as "tid" and the rating as "r" in a POST form.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("tid", String.valueOf(mTheme.getId()));
        builder.add("r", String.valueOf(rating));
        RequestBody body = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("http://api.example/webservices/rate");
        requestBuilder.post(body);
        Request request = requestBuilder.build();
        OkHttpClient client = NetworkUtils.getHttpClient();
        Call call = client.newCall(request);
        // Enqueued asynchronously through the performance wrapper so the request is traced. The
        // empty callback means the response, or any failure, is ignored.
        FirebasePerfOkHttpClient.enqueue(call, NetworkUtils.EMPTY_CALLBACK);
    }


    public void shareOnClick(View v) {
        String chooserTitle = this.getString(R.string.complete_theme_chooser_sharing);
        String message;
        String textToSend;
        Uri uri = null;
        String type = "text/plain";

        // Picture themes share an image alongside the message. Theme levels use the remote picture
        // URL and other themes use the cached drawable; text themes share only text containing the
        // description.
        if (mTheme instanceof ThemePicture) {
            message = String.format(getString(R.string.complete_theme_picture_subject));
            textToSend = String.format(getString(R.string.complete_theme_picture_message), getString(R.string.theme_trailer_link));
            if (mIsThemeLevel) {
                uri = Uri.parse(((ThemePicture) mTheme).getPictureUrl());
            } else {
                uri = getImageUri(this, ((ThemePicture) mTheme).getCacheDrawableString());

            }
            type = "image/jpg";

        } else {
            message = String.format(getString(R.string.complete_theme_text_subject));
            textToSend = String.format(getString(R.string.complete_theme_text_message), mTheme.getDescription(), getString(R.string.theme_trailer_link));
        }

        ShareUtils.shareApp(this, type, chooserTitle, message, textToSend, uri);
    }

    public void nextOnClick(View v) {
        SoundManager.getInstance().playClic();
        // If the ad is displayed now, finishing waits for onAdClosed. If the ad was already
        // displayed or cannot be displayed, the activity finishes immediately.
        if (customDisplayInterstitial()) {
            mFinishAfterAds = true;
        } else {
            finish();
        }
    }


    @Override
    public void backOnClick(View view) {
        super.backOnClick(view);

        SoundManager.getInstance().playClickSweepNiveau1();
    }

    @Override
    public void onGlobalLayout() {
        // Runs only once: the listener removes itself right after building the dynamic UI, so
        // later layout passes do not rebuild views or restart animations.
        setupDynamicUI();

        ViewTreeObserver viewTreeObserver = this.mRootView.getViewTreeObserver();

        // removeOnGlobalLayoutListener exists from API 16; older versions only have the earlier
        // removeGlobalOnLayoutListener name.
        if (Build.VERSION.SDK_INT >= 16) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);

        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tags the screen view on every resume, including after returning from the store.
        TagManager.loca().tagScreen(getString(R.string.Screen_ThemeCompleted));
    }
}
