/*
 * Runs the screen where the player spells a hidden answer from a grid of letters and can use three
 * jokers: add a letter, remove letters, or reveal the word. A joker is paid for with coins, with a
 * rewarded video (add letter only), or is free in tutorial mode and, once per joker, when the
 * screen was opened from a notification. onCreate builds a JokerLettersManager from the intent
 * extras, restores saved joker progress from the content provider, and sets a cancelled result
 * that carries the answer. After the first layout pass the letter tiles are sized and built. Every
 * tap or joker changes the manager's random-letter and answer-letter arrays, and then
 * updateRandomLetters and updatePlayerAnswerLetters redraw the tiles from those arrays. onPause
 * writes the joker progress back.
 */
package com.lanrevio.ninetyfour.percent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.customview.JokerView;
import com.lanrevio.ninetyfour.percent.customview.ProgressPercentView;
import com.lanrevio.ninetyfour.percent.customview.StreamDrawable;
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular;
import com.lanrevio.ninetyfour.percent.customview.TouchImageView;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.dialog.ConfirmJokerDialogFragment;
import com.lanrevio.ninetyfour.percent.dialog.GeneralDialog;
import com.lanrevio.ninetyfour.percent.dialog.HighLightAppIncentiveDialog;
import com.lanrevio.ninetyfour.percent.manager.AchievementManager;
import com.lanrevio.ninetyfour.percent.manager.JokerLettersManager;
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.ProfileManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemePicture;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.model.nativeaction.AppNativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction;
import com.lanrevio.ninetyfour.percent.tag.service.ThemeSummaryTaggingService;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.lanrevio.ninetyfour.percent.utils.extension.ContextExtensions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.view.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * The activity is its own listener for the manager's answer checks, the layout pass, tile clicks,
 * dialogs, joker views and rewarded-video callbacks. Tiles are placed absolutely with Gravity.LEFT
 * | Gravity.TOP and leftMargin/topMargin inside FrameLayouts.
 */
@SuppressLint("RtlHardcoded")
public class JokerLettersActivity extends GoogleGameServiceActivity implements JokerLettersManager.OnAnswerCorrectionListener, ViewTreeObserver.OnGlobalLayoutListener,
        View.OnClickListener, GeneralDialog.ButtonGeneralDialogOnClick, JokerView.OnJokerClickListener, OnRewardedAdListener,
        ConfirmJokerDialogFragment.DialogListener{

    // View tag keys (resource ids)
    private static final int VIEW_TAG_KEY = 2131297309;
    /**
     * VIEW_POSITION_KEY holds the tile's index in the manager's random-letter or answer-letter
     * array, and onClick reads it back. View.setTag(int, Object) only accepts keys that are
     * resource ids.
     */
    private static final int VIEW_POSITION_KEY = 2131297308;

    // Values stored under VIEW_TAG_KEY
    private static final int TAG_TYPE_DELETE_BUTTON = 1;
    /**
     * onClick switches on these type values to decide whether a tap adds, removes or deletes the
     * last letter.
     */
    private static final int TAG_TYPE_RANDOM_LETTER = 2;
    private static final int TAG_TYPE_PLAYER_ANSWER_LETTER = 3;

    /**
     * Start delay in milliseconds added before the second and the third joker spin in the looping
     * animation built in setupUI.
     */
    private static final int BUTTONS_ANIMATION_DELAY_BETWEEN_JOKER = 1000;

    /**
     * The root's measured width and height drive the letter sizes and the picture size, so they
     * are read only after the first global layout.
     */
    private View mRootView;

    /**
     * Holds one tile per answer slot, on one row or split into two rows at a space.
     */
    private FrameLayout mPlayerAnswerLettersFrameLayout;
    /**
     * Holds the 18 random-letter tiles (two rows of nine) plus the delete button in the tenth
     * column.
     */
    private FrameLayout mRandomLettersFrameLayout;

    /**
     * Looked up lazily the first time updateCountCoins runs, then reused.
     */
    private TextView mCountCoinsTextView;

    /**
     * Set in computeLettersDimensions to 87.8% of the random-letter frame width divided by 10
     * columns. For example, a width of 1000 px gives 878 / 10 = 87 px.
     */
    private int mMaxWidthLetter;
    /**
     * Root height divided by 12 rows, or by 14 when the answer has more than 10 slots. For
     * example, a height of 1800 px gives 150 or 128 px.
     */
    private int mMaxHeightLetter;

    /**
     * 12.2% of the random-letter frame width split over 9 gaps. For example, 1000 px gives 122 / 9
     * = 13 px.
     */
    private int mMaxSpacingBetweenLetter;

    // Player answer refs
    private float mScalePlayerAnswer; // Ratio applied to letter width, spacing, font size and corner radius

    // Active jokers
    private JokerView mAddLetterJoker;
    /**
     * Each joker view is set up with an integer id (add letter 0, remove letters 1, show word 2),
     * and onJokerClick switches on that id.
     */
    private JokerView mRemoveLettersJoker;
    private JokerView mShowWordJoker;

    /**
     * Looping spin of the three joker icons. It is ended on any tile tap, and cancelled and
     * released in onDestroy.
     */
    private AnimatorSet mButtonsAnimator;

    /**
     * Each free notification joker can be used once per activity instance. After that use, the
     * button switches back to its normal paid flow and icon.
     */
    private boolean mFreeAddLetterJokerNotifUsed;
    private boolean mFreeRemoveLetterJokerNotifUsed;

    /**
     * Set in onCreate when the "key_action" extra equals the package name followed by
     * ".Intent.FROM_NOTIFICATION".
     */
    private boolean mFromNotification = false;

    /**
     * Holds all answer and letter state. onCreate throws before any UI is built unless this exists
     * and has both theme and answer.
     */
    private JokerLettersManager mJokerLettersManager;

    /**
     * Two letter rows plus one spacing. For example, 2 × 150 + 13 = 313 px.
     */
    private int mHeightRandomLetterFrameLayout;

    private int mNumLevel; // The level of the theme
    /**
     * Forwarded to the store screen in its extras and used as the key for every theme-summary
     * tagging update here.
     */
    private long mThemeId; // Id of the theme

    /**
     * Reset in onResume and after every tagTimeSpent call, so each reported interval counts only
     * the time since the previous report.
     */
    private long mTimestamp; // Used to track time spent

    private RewardVideoDelegate mRewardVideoDelegate;

    /**
     * Posts the out-of-coins dialogs 550 ms after the tap.
     */
    private Handler mHandler;
    /**
     * Read from the "freeJokers" extra. When true it hides the coin counter, skips every coin
     * check, debit and achievement, and makes add-letter skip its confirmation dialog.
     */
    private boolean mIsJokersFreeForTutorial;

    /**
     * Non-null only while a rewarded video started from the confirm dialog is showing.
     * onRewardVideoAdClosed uses it to know which confirmation the reward completes, then clears
     * it.
     */
    private String mConfirmTagForReward;


    /**
     * The order of steps matters: the manager must be built from the extras before the cached
     * joker data is read into its answer. init() runs only after that data has been set. The
     * result is set before the layout so that leaving without a joker still returns the answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        mRewardVideoDelegate = new RewardVideoDelegate(new WeakReference<>(this), this, getString(R.string.google_analytics_screen_joker_letters));

        Bundle args = getIntent().getExtras();

        if (args != null) {
            // The manager is created only when both parcelables are present. Otherwise it stays
            // null and the check below throws.
            if (args.containsKey("answer") && args.containsKey("theme")) {
                mJokerLettersManager = new JokerLettersManager(this, args.<AnswerPrimary>getParcelable("answer"), args.<Theme>getParcelable("theme"));
            }
            if (args.containsKey("num_level")) {
                mNumLevel = args.getInt("num_level");
            }

            if (args.containsKey("theme_id")) {
                mThemeId = args.getLong("theme_id");
            }

            if(args.containsKey("freeJokers")){
                mIsJokersFreeForTutorial = args.getBoolean("freeJokers");
            }
        }

        if (getIntent().hasExtra("key_action") && getIntent().getStringExtra("key_action").equals(getPackageName() + ".Intent.FROM_NOTIFICATION")) {
            mFromNotification = true;
        }

        // Without both extras nothing on this screen can work, so a missing theme or answer fails
        // fast with IllegalArgumentException.
        if (mJokerLettersManager == null || !mJokerLettersManager.themeAndAnswerIsSet()) {
            throw new IllegalArgumentException("Answer or Theme not set");
        }

        /** Read jokers from cache **/
        Cursor c = getContentResolver().query(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"),
                new String[] {"AP.JSON_JOKER" },
                "_id = ?",
                new String[] {
                        String.valueOf(mJokerLettersManager.getAnswerToFind().getId())
                },
                null);

        // The cursor is queried by answer id. Only the first row's JSON_JOKER value is applied,
        // and nothing is set when the query returns no rows or a null cursor.
        if(c != null){
            if(c.getCount() > 0){
                c.moveToFirst();
                mJokerLettersManager.getAnswerToFind().setJsonJoker(c.getString(c.getColumnIndexOrThrow("JSON_JOKER")));
            }
            c.close();
        }

        mJokerLettersManager.init();

        //Set activity result in case no jokers has been used
        Intent data = new Intent();
        // RESULT_CANCELED still carries the answer object, so the caller receives any joker
        // progress even when the answer was not found. onAnswerIsCorrect later replaces this with
        // RESULT_OK.
        data.putExtra("primary_answer_find_with_joker", mJokerLettersManager.getAnswerToFind());
        setResult(RESULT_CANCELED, data);

        // The layout must be inflated before setupUI, which finds every view by id.
        setContentView(R.layout.activity_joker_letters);

        setupUI();

        // Save that the user already accessed the jokers screen
        if (!AppPrefs.getPrefsApp().getBoolean("already_access_to_joker_letters", false)) {
            // The flag is written only the first time, so later visits do not rewrite preferences.
            AppPrefs.getEditorApp().putBoolean("already_access_to_joker_letters", true).commit();
        }

        // The premium info dialog is shown at most once: only outside tutorial mode, only to
        // premium players, and only while its preference flag is unset.
        if(!mIsJokersFreeForTutorial){

            boolean isPremiumPopupDisplayed = AppPrefs.getPrefsApp().getBoolean("dialog_info_premium_display", false);

            if (!isPremiumPopupDisplayed && PlayerManager.isPremium()) {
                try {
                    GeneralDialog.newInstance(null,
                            mJokerLettersManager.getThemeColor(),
                            getString(R.string.dialog_message_info_premium), false
                    ).show(getSupportFragmentManager(), "info_premium");

                    // The flag is saved only after show() returned, so a failed show lets the
                    // dialog be tried again on a later visit.
                    AppPrefs.getEditorApp().putBoolean("dialog_info_premium_display", true).commit();
                } catch (IllegalStateException ise) {
                    // show() can throw IllegalStateException once the fragment state has been
                    // saved. The exception is reported to Crashlytics instead of crashing the
                    // screen.
                    FirebaseCrashlytics.getInstance().recordException(ise);
                }

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Starts the interval that tagTimeSpent measures on pause or background.
        mTimestamp = System.currentTimeMillis();
        mRewardVideoDelegate.onResume();

        AppLog.d("Screen Display Letters");
        TagManager.loca().tagScreen(getString(R.string.google_analytics_screen_joker_letters));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The delegate is told about the destroy before the spin animation is torn down.
        mRewardVideoDelegate.onDestroy();

        if (mButtonsAnimator != null) {
            // Cancels the looping spin set, drops its listeners and clears the field, so nothing
            // keeps animating the joker views of a destroyed activity.
            mButtonsAnimator.cancel();
            mButtonsAnimator.removeAllListeners();
            mButtonsAnimator = null;
        }
    }

    /**
     * Setup all the UI for view the activity
     *
     * @see JokerLettersActivity#updateRandomLetters()
     * @see JokerLettersActivity#updatePlayerAnswerLetters()
     */
    private void setupUI() {
        mRootView = findViewById(R.id.root);

        View toolbar = findViewById(R.id.toolbar);
        // The toolbar uses the theme color, and the status bar below uses the same color darkened
        // by 0.2.
        toolbar.setBackgroundColor(mJokerLettersManager.getThemeColor());


        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.setColorMinusBrightness(mJokerLettersManager.getThemeColor(), 0.2f));
        }

        mPlayerAnswerLettersFrameLayout = (FrameLayout) findViewById(R.id.player_answer_frame_layout);
        mRandomLettersFrameLayout = (FrameLayout) findViewById(R.id.random_letters_frame_layout);

        ProgressPercentView progressPercentView = (ProgressPercentView) findViewById(R.id.progress_views);
        progressPercentView.setFinalPercent(mJokerLettersManager.getAnswerToFind().getPercent());
        // Animates the progress view up to the answer's percent after 500 ms.
        progressPercentView.startAnimationWithDelay(500L);

        updateCountCoins();

        // Views have no size until the first layout. onGlobalLayout builds the size-dependent
        // tiles once and then removes this listener.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        /** Jokers **/
        mAddLetterJoker = (JokerView) findViewById(R.id.joker_add_letter);
        mRemoveLettersJoker = (JokerView) findViewById(R.id.joker_remove_letters);
        mShowWordJoker = (JokerView) findViewById(R.id.joker_reveal);

        // Arguments are the joker id that onJokerClick dispatches on, the icon, the color, the
        // label, the coin price, a flag that is false in tutorial mode, and the click listener.
        mAddLetterJoker.setup(
                0,
                R.drawable.joker_add_letter,
                R.color.joker_add_letter,
                getString(R.string.joker_add_letters),
                ProfileManager.getPriceJokerAddLetters(),
                !mIsJokersFreeForTutorial,
                this);

        mRemoveLettersJoker.setup(
                1,
                R.drawable.joker_remove_letters,
                R.color.joker_remove_letters,
                getString(R.string.joker_remove_letters),
                ProfileManager.getPriceJokerRemoveLetters(),
                !mIsJokersFreeForTutorial,
                this);

        mShowWordJoker.setup(
                2,
                R.drawable.joker_show_word,
                R.color.joker_show_word,
                getString(R.string.joker_show_word),
                ProfileManager.getPriceJokerShowWord(),
                !mIsJokersFreeForTutorial,
                this);

        /** Set Animation of jokers **/
        ObjectAnimator animatorY_1 = ObjectAnimator.ofFloat(mRemoveLettersJoker, "rotationY", 0.0f, 360f);
        animatorY_1.setDuration(500L);

        ObjectAnimator animatorY_2 = ObjectAnimator.ofFloat(mAddLetterJoker, "rotationY", 0.0f, 360f);
        animatorY_2.setDuration(500L);
        animatorY_2.setStartDelay(BUTTONS_ANIMATION_DELAY_BETWEEN_JOKER);

        ObjectAnimator animatorY_3 = ObjectAnimator.ofFloat(mShowWordJoker, "rotationY", 0.0f, 360f);
        animatorY_3.setDuration(500L);
        animatorY_3.setStartDelay(BUTTONS_ANIMATION_DELAY_BETWEEN_JOKER);

        // animator into an AnimatorSet
        mButtonsAnimator = new AnimatorSet();
        // Timeline of the loop: the remove joker spins from 34.0 s to 34.5 s. The add joker then
        // waits 1 s and spins from 35.5 s to 36.0 s. The show joker spins from 37.0 s to 37.5 s.
        mButtonsAnimator.play(animatorY_1).after(34000L);
        mButtonsAnimator.play(animatorY_2).after(animatorY_1);
        mButtonsAnimator.play(animatorY_3).after(animatorY_2);
        // Restarting the set from its end callback makes the spin sequence repeat for as long as
        // the screen stays open.
        mButtonsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.start();
            }
        });
        mButtonsAnimator.start();

        AppLog.d("[ANIM] --> in setupUi");
    }

    /**
     * Runs once after the first layout, when the root and the frames have real sizes. A text theme
     * shows its description and hides the picture. A picture theme hides the description and shows
     * a sized, tappable picture. Both then build and fill the letter tiles.
     */
    private void setupUIAfterGlobalLayout() {
        final TextView textViewDescription = (TextView) findViewById(R.id.description_text_view);
        final ImageView imageViewPicture = (ImageView) findViewById(R.id.picture_image_view);

        if (mJokerLettersManager.getTheme() instanceof ThemeText) {
            textViewDescription.setText(mJokerLettersManager.getTheme().getDescription());
            imageViewPicture.setVisibility(View.GONE);
        } else if (mJokerLettersManager.getTheme() instanceof ThemePicture) {

            boolean hasCachedBitmap = true;

            imageViewPicture.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Looks up a bundled drawable by the name the theme provides. A missing resource gives
            // a null bitmap, and then the picture is downloaded with Picasso instead.
            Bitmap cachedBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(((ThemePicture) mJokerLettersManager.getTheme()).getCacheDrawableString(), "drawable", getPackageName()));
            if(cachedBitmap == null){
                hasCachedBitmap = false;
            }

            // The picture box is 39% of the root width with a 5:4 ratio, rounded to the nearest
            // pixel. For example, a 1080 px root gives (int)(421.2 + 0.5) = 421 px wide and
            // (int)(336.8 + 0.5) = 337 px high.
            int widthCase = (int)(mRootView.getWidth() * 0.39f + 0.5f);
            int heightCase = (int)(widthCase / 1.25f + 0.5f); //1.25 --> ratio 5/4

            if (hasCachedBitmap) {

                // getResizedBitmap recycles cachedBitmap, so only the resized copy may be used
                // from here on.
                Bitmap bitmap = getResizedBitmap(cachedBitmap, widthCase, heightCase);

                StreamDrawable streamDrawable = new StreamDrawable(bitmap, getResources().getDimension(R.dimen.radius_general), 0);
                imageViewPicture.setImageDrawable(streamDrawable);

            } else {
                // Use Picasso
                RequestCreator singleBuilder = Picasso.get().load(((ThemePicture) mJokerLettersManager.getTheme()).getPictureUrl());
                singleBuilder.centerInside();
                singleBuilder.resize(widthCase, heightCase);
                singleBuilder.into(imageViewPicture);
            }

            // The cast requires the picture's parent to be a LinearLayout. The box size is applied
            // to the view in both the bundled and the downloaded case.
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) imageViewPicture.getLayoutParams();
            linearLayoutParams.height = heightCase;
            linearLayoutParams.width = widthCase;
            imageViewPicture.setLayoutParams(linearLayoutParams);

            // Copied into a final local because the click lambda can only capture effectively
            // final variables.
            final boolean finalCacheBitmap = hasCachedBitmap;
            // A tap opens a cancelable full-screen dialog with a zoomable image of the full-size
            // URL. When a bundled drawable exists, it is shown as the placeholder while the
            // download loads.
            imageViewPicture.setOnClickListener(view -> {

                Dialog mapDialog = new Dialog(JokerLettersActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                mapDialog.setCancelable(true);

                TouchImageView touchImageView = new TouchImageView(JokerLettersActivity.this);

                if (finalCacheBitmap) {
                    RequestCreator singleBuilder = Picasso.get().load(((ThemePicture) mJokerLettersManager.getTheme()).getPictureUrl());
                    singleBuilder.placeholder(getResources().getIdentifier(((ThemePicture) mJokerLettersManager.getTheme()).getCacheDrawableString(), "drawable", getPackageName()));
                    singleBuilder.into(touchImageView);
                } else {
                    Picasso.get().load(((ThemePicture) mJokerLettersManager.getTheme()).getPictureUrl()).into(touchImageView);
                }

                mapDialog.setContentView(touchImageView);
                mapDialog.show();

            });

            textViewDescription.setVisibility(View.GONE);
        }

        // Sizes must be computed before building, and tiles must exist before the update methods
        // find them by id.
        computeLettersDimensions();
        buildRandomLetterUI();
        updateRandomLetters();
        buildPlayerAnswerLetterUI();
        updatePlayerAnswerLetters();

        // The joker buttons are refreshed after the letters, since their state depends on the
        // manager's current letters.
        updateJokerRemoveLetterButton();
        updateJokerAddLetterButton();
    }

    /**
     * Scales independently on each axis to exactly the requested size, so the aspect ratio can
     * change. For example, 600×480 to 421×337 scales by 0.7017 and 0.7021. The input bitmap is
     * recycled, so callers must not use it afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap image, int newWidth, int newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                image, 0, 0, width, height, matrix, false);
        image.recycle();
        return resizedBitmap;
    }

    private void buildRandomLetterUI() {
        // Centers a 10-column grid (9 letter columns plus the delete button). For example, with
        // frame 1000, width 87 and spacing 13: 13 × 9 + 87 × 10 = 987, so the margin is (1000 −
        // 987) / 2 = 6.
        int randomLetterLeftMargin = (mRandomLettersFrameLayout.getWidth() - ((mMaxSpacingBetweenLetter * 9) + (mMaxWidthLetter * 10))) / 2;

        ViewUtil.setHeight(mRandomLettersFrameLayout, mHeightRandomLetterFrameLayout);

        int numberOfLetterOnRow = 9;
        TypedArray typedArray = getResources().obtainTypedArray(R.array.random_letters_id);

        // Exactly 18 tiles are built: indices 0–8 form the top row and 9–17 the bottom row.
        // R.array.random_letters_id must hold at least 18 ids.
        for (int indexRandomLetters = 0; indexRandomLetters < 18; indexRandomLetters++) {
            TextView randomLetter = new TextViewBryantRegular(this);
            // Ids come from the resource array, so updateRandomLetters can find the tile for array
            // index i with the same array.
            randomLetter.setId(typedArray.getResourceId(indexRandomLetters, 0));
            randomLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_random_letter));
            randomLetter.setTextColor(getResources().getColor(R.color.text_letter_joker));
            randomLetter.setGravity(Gravity.CENTER);
            randomLetter.setTag(VIEW_TAG_KEY, TAG_TYPE_RANDOM_LETTER);
            randomLetter.setTag(VIEW_POSITION_KEY, indexRandomLetters);
            randomLetter.setOnClickListener(this);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mMaxWidthLetter, mMaxHeightLetter);
            params.gravity = Gravity.LEFT | Gravity.TOP;

            if (indexRandomLetters < numberOfLetterOnRow) {
                if (indexRandomLetters != 0) {
                    // Column offset is one letter plus one spacing per step. With the numbers
                    // above, tile 3 sits at 6 + 3 × 100 = 306.
                    params.leftMargin = randomLetterLeftMargin + mMaxSpacingBetweenLetter * indexRandomLetters + mMaxWidthLetter * indexRandomLetters;
                } else {
                    params.leftMargin = randomLetterLeftMargin;
                }
            } else {
                if (indexRandomLetters != numberOfLetterOnRow) {
                    // The bottom row restarts at column 0: index 9 maps to column 0 and index 17
                    // to column 8. Its top offset is one letter height plus one spacing.
                    params.leftMargin = randomLetterLeftMargin + mMaxSpacingBetweenLetter * (indexRandomLetters - numberOfLetterOnRow) + mMaxWidthLetter * (indexRandomLetters - numberOfLetterOnRow);
                } else {
                    params.leftMargin = randomLetterLeftMargin;
                }
                params.topMargin = mMaxHeightLetter + mMaxSpacingBetweenLetter;
            }
            randomLetter.setLayoutParams(params);
            mRandomLettersFrameLayout.addView(randomLetter);
        }
        typedArray.recycle();

        // Button removing the last letter of the player answer
        FrameLayout joker = new FrameLayout(this);
        // The delete button fills the tenth column and spans both rows, since its height is the
        // whole random-letter frame.
        joker.setBackgroundResource(R.drawable.bg_text_input);
        joker.setPadding(0, 0, (int) getResources().getDimension(R.dimen.stroke_general), 0);
        joker.setTag(VIEW_TAG_KEY, TAG_TYPE_DELETE_BUTTON);
        joker.setOnClickListener(this);

        FrameLayout.LayoutParams paramsJoker = new FrameLayout.LayoutParams(mMaxWidthLetter, mHeightRandomLetterFrameLayout);
        paramsJoker.gravity = Gravity.LEFT | Gravity.TOP;
        // With the example numbers it sits at 6 + 9 × 100 = 906.
        paramsJoker.leftMargin = randomLetterLeftMargin + mMaxSpacingBetweenLetter * numberOfLetterOnRow + mMaxWidthLetter * numberOfLetterOnRow;
        joker.setLayoutParams(paramsJoker);

        mRandomLettersFrameLayout.addView(joker);

        ImageView imageViewJokerIcon = new ImageView(this);
        imageViewJokerIcon.setImageResource(2131230890);
        imageViewJokerIcon.setScaleType(ImageView.ScaleType.CENTER);
        joker.addView(imageViewJokerIcon);

    }

    private void computeLettersDimensions() {

        // Calculate Width
        int maxLetterDeltaForPadding = 10; //Max number of letters on a row 10
        // 0.878 and 0.122 add up to the full frame width, shared by 10 letter columns and 9 gaps.
        double ratioTotalLettersWidth = 0.878;
        double widthLetter = ratioTotalLettersWidth * mRandomLettersFrameLayout.getWidth();

        mMaxWidthLetter = (int) (widthLetter / (double) maxLetterDeltaForPadding);

        // Calculate Height
        int answerLetterCount = mJokerLettersManager.getAnswerLetters().length;
        // Longer answers reserve more rows of the root height, so every tile becomes shorter.
        int maxRow = answerLetterCount > 10 ? 14 : 12;

        mMaxHeightLetter = mRootView.getHeight() / maxRow;

        // Calculate spacing of Letter
        int spaceCount = 9; //Number of spaces is always 9
        double ratioTotalSpacingWidth = 0.122;
        double spacingWidth = ratioTotalSpacingWidth * mRandomLettersFrameLayout.getWidth();

        mMaxSpacingBetweenLetter = (int) (spacingWidth / (double) spaceCount);

        // Calculate Height bloc letters
        mHeightRandomLetterFrameLayout = (mMaxHeightLetter * 2) + mMaxSpacingBetweenLetter;
    }

    /**
     * Two passes, where the second overrides the first. The first pass shows each non-null random
     * letter with its character and hides null slots. The second marks the grid slot that every
     * answer letter came from: an enabled answer letter leaves an empty placeholder at its source
     * slot, and a letter placed by the add-letter joker hides its source slot.
     */
    private void updateRandomLetters() {
        // Update letter text and there visibility
        TypedArray randomLettersViewId = getResources().obtainTypedArray(R.array.random_letters_id);
        // The loop runs over the manager's random-letter array length. Tiles whose id is not found
        // are skipped by the null check.
        for (int index = 0; index < mJokerLettersManager.getRandomLetters().length; index++) {
            TextView textViewLetter = (TextView) findViewById(randomLettersViewId.getResourceId(index, 0));
            if (textViewLetter != null) {
                if (mJokerLettersManager.getRandomLetters()[index] != null) {
                    textViewLetter.setText(String.valueOf(mJokerLettersManager.getRandomLetters()[index].getLetter()));
                    textViewLetter.setBackgroundResource(R.drawable.bg_text_input);
                    if (textViewLetter.getVisibility() != View.VISIBLE) {
                        textViewLetter.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textViewLetter.getVisibility() != View.INVISIBLE) {
                        textViewLetter.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        for (int index = 0; index < mJokerLettersManager.getAnswerLetters().length; index++) {
            if (mJokerLettersManager.getAnswerLetters()[index] != null) {
                // getPositionInRandomLetters links an answer letter back to its tile in the random
                // grid.
                TextView textViewLetter = (TextView) findViewById(randomLettersViewId.getResourceId(mJokerLettersManager.getAnswerLetters()[index].getPositionInRandomLetters(), 0));
                if (textViewLetter != null) {
                    if(mJokerLettersManager.getAnswerLetters()[index].isEnable()){
                        textViewLetter.setBackgroundResource(R.drawable.bg_square_players_answer_letter_positive);
                        textViewLetter.setText("");
                        if (textViewLetter.getVisibility() != View.VISIBLE) {
                            textViewLetter.setVisibility(View.VISIBLE);
                        }
                    } else if(mJokerLettersManager.getAnswerLetters()[index].isJokerAddLetter()){
                        if (textViewLetter.getVisibility() != View.INVISIBLE) {
                            textViewLetter.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
        randomLettersViewId.recycle();
    }

    /**
     * Lays out one tile per answer slot, spaces included. Answers with a space near the middle are
     * split into two rows, and tiles shrink so the longer part fits the width of 10 full tiles.
     * For example, 13 slots with a space at index 6: round(6.5) = 7 is not a space, the left
     * search finds 6 and the right finds none (−1). |7 − 6| = 1 < |−1 − 7| = 8, so the split is at
     * 6, giving 6 tiles above and 13 − 6 − 1 = 6 below.
     */
    private void buildPlayerAnswerLetterUI() {
        int playerAnswerAreaWidth = mPlayerAnswerLettersFrameLayout.getWidth();
        int playerAnswerLeftMargin;
        int playerAnswerRightMargin;

        if (mJokerLettersManager != null) {
            int minCharacter = 10;
            int answerLengthWithoutSpace = mJokerLettersManager.getAnswerLetters().length;
            // Math.round rounds half up, so 13 slots give 7 and 12 slots give 6.
            int answerDivide = Math.round(answerLengthWithoutSpace / 2f);
            boolean answerHasSpace = mJokerLettersManager.getAnswerLetters()[answerDivide] != null && mJokerLettersManager.getAnswerLetters()[answerDivide].getLetter() == ' ';
            int leftAnswerHasSpaceStartPosition = -1;
            int rightAnswerHasSpaceStartPosition = -1;
            int beforeSpace;
            int afterSpace;

            // Find position on left of space
            if (!answerHasSpace) {
                // Scans down to index 1, never index 0, for the nearest space left of the middle.
                for (int i = answerDivide; i > 0; i--) {
                    if (mJokerLettersManager.getAnswerLetters()[i] != null && mJokerLettersManager.getAnswerLetters()[i].getLetter() == ' ') {
                        leftAnswerHasSpaceStartPosition = i;
                        break;
                    }
                }
            }

            // Find position on right of space
            if (!answerHasSpace) {
                // The right-hand scan stops at slot 19 even for longer answers.
                for (int i = answerDivide; i < Math.min(answerLengthWithoutSpace, 20); i++) {
                    if (mJokerLettersManager.getAnswerLetters()[i] != null && mJokerLettersManager.getAnswerLetters()[i].getLetter() == ' ') {
                        rightAnswerHasSpaceStartPosition = i;
                        break;
                    }
                }
            }

            // Find the closest side, even if this is not centered
            if (!answerHasSpace) {
                // Ties go to the right. When neither side has a space, both distances equal
                // answerDivide + 1, so the right result −1 is chosen, which means a single row.
                if (Math.abs(answerDivide - leftAnswerHasSpaceStartPosition) < Math.abs(rightAnswerHasSpaceStartPosition - answerDivide)) {
                    answerDivide = leftAnswerHasSpaceStartPosition;
                } else {
                    answerDivide = rightAnswerHasSpaceStartPosition;
                }
            }

            // Calculate sides number of answer
            if (answerDivide == -1 && answerLengthWithoutSpace <= minCharacter) {
                // Up to 10 slots on one row keep full size: scale 1.
                beforeSpace = mMaxWidthLetter;
            } else if (answerDivide == -1) {
                // A longer single row shrinks by 10 / length. For example, 14 slots give scale 10
                // / 14 ≈ 0.714.
                beforeSpace = (int) (mMaxWidthLetter / (answerLengthWithoutSpace / 10f));
            } else {
                // With a split, the longer side (counting from the split index) sets the scale.
                // Sides of up to 10 give a value above the full width, which the min below caps at
                // 1.
                beforeSpace = (int) (mMaxWidthLetter / (Math.max(answerDivide, answerLengthWithoutSpace - answerDivide) / 10f));
            }

            // Calculate reduction ratio applied to the letter sizes
            mScalePlayerAnswer = Math.min(beforeSpace / (float) mMaxWidthLetter, 1f);

            int spacingLetter = (int) (mMaxSpacingBetweenLetter * mScalePlayerAnswer);
            int widthLetter = (int) (mMaxWidthLetter * mScalePlayerAnswer);

            // Margin sides number
            if (answerDivide == -1) {
                // Centers the single row. For example, 8 tiles of 87 px with 13 px spacing in 1000
                // px give (1000 − 787) / 2 = 106.
                playerAnswerLeftMargin = (playerAnswerAreaWidth - ((answerLengthWithoutSpace * widthLetter) + ((answerLengthWithoutSpace - 1) * spacingLetter))) / 2;
                playerAnswerRightMargin = 0;
            } else {
                playerAnswerLeftMargin = (playerAnswerAreaWidth - ((answerDivide * widthLetter) + ((answerDivide - 1) * spacingLetter))) / 2;
                afterSpace = answerLengthWithoutSpace - answerDivide - 1; // -- for space
                // playerAnswerRightMargin is the left offset that centers the second row.
                // afterSpace excludes the space slot itself.
                playerAnswerRightMargin = (playerAnswerAreaWidth - ((afterSpace * widthLetter) + ((afterSpace - 1) * spacingLetter))) / 2;
            }

            // Add it
            TypedArray idLetter = getResources().obtainTypedArray(R.array.player_answer_letters_id);
            // R.array.player_answer_letters_id must hold an id for every answer slot, and
            // updatePlayerAnswerLetters finds the tiles through the same ids.
            for (int i = 0; i < answerLengthWithoutSpace; i++) {
                TextView tmpTextView = new TextViewBryantRegular(this);
                tmpTextView.setId(idLetter.getResourceId(i, 0));
                tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_random_letter) * mScalePlayerAnswer);
                tmpTextView.setTextColor(getResources().getColor(R.color.text_letter_joker));
                tmpTextView.setGravity(Gravity.CENTER);
                tmpTextView.setTag(VIEW_TAG_KEY, TAG_TYPE_PLAYER_ANSWER_LETTER);
                // The slot index is stored so that a tap can remove that exact letter through the
                // manager.
                tmpTextView.setTag(VIEW_POSITION_KEY, i);
                tmpTextView.setOnClickListener(this);
                tmpTextView.setBackgroundResource(R.drawable.bg_text_input);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthLetter, mMaxHeightLetter);
                params.gravity = Gravity.LEFT | Gravity.TOP;

                if (answerDivide == -1) {
                    if (i != 0) {
                        params.leftMargin = playerAnswerLeftMargin + spacingLetter * i + widthLetter * i;
                    } else {
                        params.leftMargin = playerAnswerLeftMargin;
                    }
                } else {
                    if (i < answerDivide) {
                        if (i != 0) {
                            params.leftMargin = playerAnswerLeftMargin + spacingLetter * i + widthLetter * i;
                        } else {
                            params.leftMargin = playerAnswerLeftMargin;
                        }
                    } else if (i >= answerDivide) { // Letters after the space go on the second row, the space is hidden
                        // The slot right after the space starts the second row at its centered
                        // offset, and later slots step right by one scaled letter plus spacing.
                        if (i == answerDivide + 1) {
                            params.leftMargin = playerAnswerRightMargin;
                        } else if (i != answerDivide) {
                            params.leftMargin = playerAnswerRightMargin + spacingLetter * (i - answerDivide - 1) + widthLetter * (i - answerDivide - 1);
                        } else {
                            // The space slot itself gets a tile that is GONE, so slot indices
                            // still match the answer array.
                            tmpTextView.setVisibility(View.GONE);
                        }
                        params.topMargin = mMaxHeightLetter + spacingLetter;
                    }
                }
                tmpTextView.setLayoutParams(params);
                mPlayerAnswerLettersFrameLayout.addView(tmpTextView);
            }
            idLetter.recycle();
        }
    }

    // Update text, color and background of each letter of the player answer
    private void updatePlayerAnswerLetters() {
        TypedArray answerLettersViewId = getResources().obtainTypedArray(R.array.player_answer_letters_id);
        GradientDrawable greyRoundRectangle = new GradientDrawable();
        greyRoundRectangle.setCornerRadius(getResources().getDimension(R.dimen.radius_general) * mScalePlayerAnswer);
        greyRoundRectangle.setStroke((int) getResources().getDimension(R.dimen.stroke_general), getResources().getColor(R.color.black_25));
        greyRoundRectangle.setColor(Color.WHITE);

        GradientDrawable greyRoundRectangle2 = new GradientDrawable();
        greyRoundRectangle2.setCornerRadius(getResources().getDimension(R.dimen.radius_general) * mScalePlayerAnswer);
        greyRoundRectangle2.setColor(getResources().getColor(R.color.black_25));


        GradientDrawable greyRoundRectangle3 = new GradientDrawable();
        greyRoundRectangle3.setCornerRadius(getResources().getDimension(R.dimen.radius_general) * mScalePlayerAnswer);
        greyRoundRectangle3.setColor(getResources().getColor(R.color.black_15));

        for (int indexAnswerLetter = 0; indexAnswerLetter < mJokerLettersManager.getAnswerLetters().length; indexAnswerLetter++) {
            TextView textViewLetter = (TextView) findViewById(answerLettersViewId.getResourceId(indexAnswerLetter, 0));
            if (textViewLetter != null) {
                if (mJokerLettersManager.getAnswerLetters()[indexAnswerLetter] != null) {

                    if(!mJokerLettersManager.getAnswerLetters()[indexAnswerLetter].isEnable()){
                        textViewLetter.setBackgroundColor(Color.WHITE);
                    } else {
                        StateListDrawable stateListDrawable = new StateListDrawable();
                        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, greyRoundRectangle2);
                        stateListDrawable.addState(new int[]{}, greyRoundRectangle);
                        textViewLetter.setBackground(stateListDrawable.mutate());
                    }

                    if(mJokerLettersManager.getAnswerLetters()[indexAnswerLetter].isJokerAddLetter()){
                        textViewLetter.setTextColor(getResources().getColor(R.color.coin_color));
                    } else {
                        textViewLetter.setTextColor(getResources().getColor(R.color.text_letter_joker));
                    }

                    textViewLetter.setText(String.valueOf(mJokerLettersManager.getAnswerLetters()[indexAnswerLetter].getLetter()));
                } else {
                    textViewLetter.setText("");
                    textViewLetter.setBackground(greyRoundRectangle3);
                }
            }
        }
        answerLettersViewId.recycle();
    }

    private void updateJokerRemoveLetterButton() {

        // Looks the view up again if the field is null, so the method works even when called
        // before setupUI assigned it.
        if (mRemoveLettersJoker == null) {
            mRemoveLettersJoker = (JokerView) findViewById(R.id.joker_remove_letters);
        }

        // The manager decides whether remove-letters can still be used. When it cannot, the button
        // is disabled, and in notification mode it gets the non-enabled icon.
        if (mJokerLettersManager != null && !mJokerLettersManager.canUseRemoveLetterJoker()) {
            mRemoveLettersJoker.disable();

            if (mFromNotification) {
                mRemoveLettersJoker.update(R.drawable.joker_remove_letters_color_nonenable);
            }

        } else if (mFromNotification) {
            if (!mFreeRemoveLetterJokerNotifUsed) {
                mRemoveLettersJoker.update(R.drawable.joker_color_notification);
            } else {
                mRemoveLettersJoker.update(R.drawable.joker_remove_letters_color_nonenable);
            }
        }
    }

    private void updateJokerAddLetterButton() {

        // Only notification mode changes this icon. It relies on setupUI having already assigned
        // mAddLetterJoker.
        if (mFromNotification) {
            if (!mFreeAddLetterJokerNotifUsed) {
                mAddLetterJoker.update(R.drawable.joker_color_notification);
            } else {
                mAddLetterJoker.update(R.drawable.joker_add_letter_color);
            }
        }
    }

    /**
     * The first call finds the coin view, hides it in tutorial mode and wires it to the store.
     * Every call refreshes the balance text.
     */
    @Override
    protected void updateCountCoins() {

        super.updateCountCoins();

        if (mCountCoinsTextView == null) {

            mCountCoinsTextView = (TextView) findViewById(R.id.countCoins_textView);

            if(mIsJokersFreeForTutorial){
                mCountCoinsTextView.setVisibility(View.GONE);
            }

            mCountCoinsTextView.setOnClickListener(view -> {
                Intent i = new Intent(JokerLettersActivity.this, StoreActivity.class);
                i.putExtra("source", "joker");
                i.putExtra("num_level", mNumLevel);
                i.putExtra("theme_id", mThemeId);
                // Request code 4 makes onActivityResult refresh the balance after returning from
                // the store.
                ContextExtensions.startActivityForResultAnimated(JokerLettersActivity.this, i, 4);
            });
        }

        mCountCoinsTextView.setText(String.valueOf(PlayerManager.getCoins()));
    }

    /**
     * Without a highlighted app action, shows a general out-of-coins dialog. Otherwise shows an
     * incentive dialog for that app. Both are posted 550 ms later, and their tags
     * "dialog_not_enough_coins" and "dialog_highlight_app" route the button taps in
     * positiveOnClick and negativeOnClick.
     */
    private void displayNotEnoughCoins() {
        AppNativeAction highLightAppNativeAction = NativeActionManager.getHighLightAppNativeAction(this);
        if (highLightAppNativeAction == null) {
            final GeneralDialog notEnoughCoinsDialog = GeneralDialog.newInstance(
                    this,
                    mJokerLettersManager.getTheme().getPalette().getBackgroundColor(),
                    getString(R.string.dialog_msg_not_enough_coins_with_reward),
                    false
            );

            notEnoughCoinsDialog.setCanExitPopup(false);

            mHandler.postDelayed(() -> notEnoughCoinsDialog.show(getSupportFragmentManager(), "dialog_not_enough_coins"), 550);
        } else {
            HighLightAppIncentiveDialog highLightAppIncentiveDialog = HighLightAppIncentiveDialog.newInstance(
                    this,
                    mJokerLettersManager.getTheme().getPalette().getBackgroundColor(),
                    highLightAppNativeAction.getHighlightTitle(),
                    highLightAppNativeAction.getHighlightAppName(),
                    highLightAppNativeAction.getHighlightUrlAppIcon(),
                    highLightAppNativeAction.getVerb(),
                    highLightAppNativeAction.getQuantity()
            );
            mHandler.postDelayed(() -> highLightAppIncentiveDialog.show(getSupportFragmentManager(), "dialog_highlight_app"), 550);

        }
    }

    //************************************/onClick/************************************//

    @Override
    public void onJokerClick(int jokerId, View v) {
        // The ids match the values passed to JokerView.setup in setupUI. Any other id is ignored.
        switch (jokerId) {
            case 0:
                jokerAddLetterOnClick(v);
                break;

            case 1:
                jokerRemoveLetterOnClick(v);
                break;

            case 2:
                jokerShowWordOnClick(v);
                break;
        }
    }

    /**
     * In notification mode the first use is free: no coin check, no debit and no tagging, only
     * achievements. Every later use goes through onJokerRemoveLetters, which charges coins and
     * counts achievements only outside tutorial mode.
     */
    public void jokerRemoveLetterOnClick(View v) {

        if (mFromNotification &&
                !mFreeRemoveLetterJokerNotifUsed) {

            mFreeRemoveLetterJokerNotifUsed = true;

            mJokerLettersManager.useRemoveLetterJoker();
            updateRandomLetters();
            updatePlayerAnswerLetters();
            updateJokerRemoveLetterButton();

            AchievementManager.usedJoker25Achievement(mGoogleApiClient);
            AchievementManager.usedJoker50Achievement(mGoogleApiClient);

        } else {
            onJokerRemoveLetters(!mIsJokersFreeForTutorial, !mIsJokersFreeForTutorial);
        }

    }

    /**
     * The first use from a notification is applied at once for free. Later uses go through
     * onJokerAddLetter and its confirmation or tutorial path.
     */
    public void jokerAddLetterOnClick(View v) {

        if (mFromNotification && !mFreeAddLetterJokerNotifUsed) {

            mFreeAddLetterJokerNotifUsed = true;

            mJokerLettersManager.useAddLetterJoker();
            updateRandomLetters();
            updatePlayerAnswerLetters();
            updateJokerAddLetterButton();

            AchievementManager.usedJoker25Achievement(mGoogleApiClient);
            AchievementManager.usedJoker50Achievement(mGoogleApiClient);

        } else {
            onJokerAddLetter();
        }

    }

    /**
     * Reveal has no free notification use and always goes through the paid or tutorial logic.
     */
    public void jokerShowWordOnClick(View v) {
        onJokerShowWord();
    }

    /**
     * Only views tagged with a type react here; the joker views use their own listener. An answer
     * tile removes the letter at its slot, a random tile adds its letter, and the delete button
     * removes the last letter. Both grids are then redrawn from the manager.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag(VIEW_TAG_KEY) != null) {
            int viewType = (int) view.getTag(VIEW_TAG_KEY);
            if (viewType == TAG_TYPE_PLAYER_ANSWER_LETTER) {
                int positionToRemove = (int) view.getTag(VIEW_POSITION_KEY);
                mJokerLettersManager.removeLetterFromAnswer(positionToRemove);

                mPlayerAnswerLettersFrameLayout.clearAnimation();
                mButtonsAnimator.end(); // To stop animations

                SoundManager.getInstance().playDisparitionLettres();

            } else if (viewType == TAG_TYPE_RANDOM_LETTER) {
                int positionToAdd = (int) view.getTag(VIEW_POSITION_KEY);
                mJokerLettersManager.addLetterToAnswer(positionToAdd);
                mButtonsAnimator.end(); // To stop animations

                SoundManager.getInstance().playApparitionLettreBonus();

            } else if (viewType == TAG_TYPE_DELETE_BUTTON) {
                // Remove the last letter of the playerAnswer
                mJokerLettersManager.removeLastLetterFromAnswer();
                mButtonsAnimator.end(); // to stop animations

                SoundManager.getInstance().playDisparitionLettres();
            }
            updateRandomLetters();
            updatePlayerAnswerLetters();
        }
    }

    //************************************/Answer listener/************************************//

    @Override
    public void onAnswerIsCorrect() {
        // Replaces the cancelled result set in onCreate, so the caller receives the solved answer
        // with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("primary_answer_find_with_joker", mJokerLettersManager.getAnswerToFind());

        AppLog.d("[JOKER_LOG] mJokerLettersManager.getAnswerToFind().isFindWithJoker: " + mJokerLettersManager.getAnswerToFind().isFindWithJoker());

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onAnswerIsIncorrect() {

        ThemeSummaryTaggingService.update(this, mJokerLettersManager.getTheme().getId(), "wrongAnswer");
        ValueAnimator animator = ObjectAnimator.ofFloat(mPlayerAnswerLettersFrameLayout, "translationX", 0, 0.03f * mPlayerAnswerLettersFrameLayout.getWidth());
        animator.setDuration(75);
        animator.setRepeatCount(7);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        SoundManager.getInstance().playRumble();
    }

    /**
     * Sends a joker analytics event only when an answer exists. CoinsSpent is 0 when the
     * "levelCode" extra contains "tuto", and the price otherwise.
     */
    private void tagJoker(String jokerName, int jokerPrice) {
        AnswerPrimary answerToFind = mJokerLettersManager == null ? null : mJokerLettersManager.getAnswerToFind();

        if (answerToFind != null) {
            TagManager.loca().event("Joker")
                    .attribute("LevelCode", getIntent().getStringExtra("levelCode"))
                    .attribute("TapFrom", "JokerView")
                    .attribute("WordLabel", answerToFind.getAnswer())
                    .attribute("JokerUsed", jokerName)
                    .attribute("PercentAssociated", answerToFind.getPercent())
                    .attribute("CoinsSpent", getIntent().getStringExtra("levelCode").contains("tuto") ? 0 : jokerPrice) // on tuto level free jokers
                    .tag();
        }
    }

    //************************************/GeneralDialog listener/************************************//

    @Override
    public void positiveOnClick(String tag) {
        if ("dialog_not_enough_coins".equalsIgnoreCase(tag)) {

            Intent i = new Intent(this, StoreActivity.class);
            i.putExtra("source", "joker_view_out_of_coins");
            i.putExtra("num_level", mNumLevel);
            i.putExtra("theme_id", mThemeId);
            ContextExtensions.startActivityForResultAnimated(this, i, 4);

        } else if ("dialog_highlight_app".equalsIgnoreCase(tag)) {

            AppNativeAction highLightAppNativeAction = NativeActionManager.getHighLightAppNativeAction(this);
            if (highLightAppNativeAction != null) {
                highLightAppNativeAction.makeAction(this);
            }

        }
    }

    @Override
    public void negativeOnClick(String tag) {
        if ("dialog_highlight_app".equalsIgnoreCase(tag)) {
            Intent i = new Intent(this, StoreActivity.class);
            i.putExtra("source", "joker_view_out_of_coins");
            i.putExtra("num_level", mNumLevel);
            i.putExtra("theme_id", mThemeId);
            ContextExtensions.startActivityForResultAnimated(this, i, 4);
        }
    }

    //************************************/ClickOnJokers Logic/***********************************//

    public void onJokerRemoveLetters(boolean isPaidVersion, boolean countForAchievements) {
        if (isPaidVersion && !PlayerManager.canDebitCoins(ProfileManager.getPriceJokerRemoveLetters())) {
            displayNotEnoughCoins();
        } else if (mJokerLettersManager != null) {

            if (isPaidVersion) {
                PlayerManager.debitCoins(ProfileManager.getPriceJokerRemoveLetters());
                AchievementManager.withdrawnCoins500Achievement(mGoogleApiClient, ProfileManager.getPriceJokerRemoveLetters());

                sendSpentCreditEventFb(ProfileManager.getPriceJokerRemoveLetters());
                sendSpentCreditLocalytics(ProfileManager.getPriceJokerRemoveLetters(), mThemeId);
            }

            updateCountCoins();


            mJokerLettersManager.useRemoveLetterJoker();
            updateRandomLetters();
            updatePlayerAnswerLetters();
            updateJokerRemoveLetterButton();
            SoundManager.getInstance().playDisparitionLettres();

            if (countForAchievements) {
                AchievementManager.usedJoker25Achievement(mGoogleApiClient);
                AchievementManager.usedJoker50Achievement(mGoogleApiClient);
            }

            tagJoker("RemoveLetter", ProfileManager.getPriceJokerRemoveLetters());
            ThemeSummaryTaggingService.update(this, mThemeId, "removeJoker");
        }
    }

    /**
     * In tutorial mode the confirmation is skipped and validation runs with payWithCoins false.
     * Otherwise a confirmation dialog offers the price and, when a video ad is ready, a video
     * option.
     */
    public void onJokerAddLetter() {

        if(mIsJokersFreeForTutorial){
            onJokerDialogValidate("AddLetter", false);
        } else {
            ConfirmJokerDialogFragment df = ConfirmJokerDialogFragment.newInstance(
                    mJokerLettersManager.getThemeColor(),
                    getString(R.string.message_add_letter),
                    ProfileManager.getPriceJokerAddLetters(),
                    mRewardVideoDelegate.hasVideoAd());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(df, "dialog_used_joker");
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, where commit() would throw.
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Outside tutorial mode the balance must cover the price. The show-word button is disabled
     * after one use. The debit and achievement update come before the word is revealed, and
     * spent-credit events and usage achievements are sent only outside tutorial mode.
     */
    public void onJokerShowWord() {
        if (!mIsJokersFreeForTutorial && !PlayerManager.canDebitCoins(ProfileManager.getPriceJokerShowWord())) {
            displayNotEnoughCoins();
        } else {

            if(!mIsJokersFreeForTutorial){
                PlayerManager.debitCoins(ProfileManager.getPriceJokerShowWord());
                AchievementManager.withdrawnCoins500Achievement(mGoogleApiClient, ProfileManager.getPriceJokerShowWord());
            }

            updateCountCoins();

            mShowWordJoker.disable();

            mJokerLettersManager.useShowWordJoker();
            updateRandomLetters();
            updatePlayerAnswerLetters();

            if(!mIsJokersFreeForTutorial){
                sendSpentCreditEventFb(ProfileManager.getPriceJokerShowWord());
                sendSpentCreditLocalytics(ProfileManager.getPriceJokerShowWord(), mThemeId);

                AchievementManager.usedJoker25Achievement(mGoogleApiClient);
                AchievementManager.usedJoker50Achievement(mGoogleApiClient);
            }

            tagJoker("Reveal", ProfileManager.getPriceJokerShowWord());
            ThemeSummaryTaggingService.update(this, mThemeId, "revealJoker");
        }
    }


    @Override
    public void onNativeActionRewarded(NativeAction nativeAction) {

        super.onNativeActionRewarded(nativeAction);

        // The reward callback may arrive off the main thread, and views may only be changed on the
        // UI thread.
        runOnUiThread(this::updateCountCoins);
    }

    /**
     * Builds the UI once and unregisters, since later layout passes would otherwise rebuild and
     * add duplicate tiles.
     */
    @Override
    public void onGlobalLayout() {
        setupUIAfterGlobalLayout();
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mRewardVideoDelegate.onPause();

        // Time spent is reported before the progress is saved.
        tagTimeSpent();

        // Save the joker progression of the answer
        ContentValues values = new ContentValues();
        values.put("JSON_JOKER", mJokerLettersManager.toJson().toString());
        values.put("USED_CLUE", false);
        values.put("USED_JOKER", mJokerLettersManager.getAnswerToFind().isUsedJoker() ? 1 : 0);

        // Upsert keyed by answer and selected localization: the row is updated first, and when no
        // row matched (for example on the first visit), the key columns are added and a new row is
        // inserted.
        int rowsUpdate = getContentResolver().update(
                Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"),
                values,
                "ANSWER_ID = ? AND LOCALIZATION_ID = ?",
                new String[] {
                        String.valueOf(mJokerLettersManager.getAnswerToFind().getId()),
                        String.valueOf(SettingsManager.getLocalizationSelected().getId())
                });

        if (rowsUpdate == 0) { // If we don't have already record
            values.put("ANSWER_ID", mJokerLettersManager.getAnswerToFind().getId());
            values.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().getId());
            getContentResolver().insert(
                    Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer_progression"),
                    values);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 4 is used for every store launch here, so returning from the store refreshes the
        // balance.
        if (requestCode == 4) {
            updateCountCoins();
        }
    }

    @Override
    protected void onBackground() {
        super.onBackground();

        // The time interval is flushed, and the theme summary is tagged with the theme's found
        // percent and the current coin balance.
        tagTimeSpent();
        ThemeSummaryTaggingService.tag(this,
                mThemeId,
                false,
                mJokerLettersManager.getTheme().getPercentFind(),
                PlayerManager.getCoins());
    }

    private void tagTimeSpent() {

        long now = System.currentTimeMillis();
        long timeSpent = now - mTimestamp;

        mTimestamp = now;

        // Reported in whole seconds by integer division. For example, 90 500 ms gives 90.
        ThemeSummaryTaggingService.update(this, mThemeId, "timeSpent", timeSpent / 1000);
    }

    @Override
    public void onJokerDialogDismissed(String dialogTag, boolean validated) {
        // A dialog closed without confirming triggers a new video ad load, so a video can be
        // offered next time.
        if(!validated && mRewardVideoDelegate != null){
            mRewardVideoDelegate.loadVideoAd();
        }
    }

    @Override
    public void onJokerDialogValidate(String dialogTag, boolean payWithCoins) {

        // Proceeds in tutorial mode, when the reward replaces payment (payWithCoins false), or
        // when the balance covers the price. Otherwise the out-of-coins dialog is shown. The
        // letter is added before any coins are debited.
        if (mIsJokersFreeForTutorial || !payWithCoins || PlayerManager.canDebitCoins(ProfileManager.getPriceJokerAddLetters())) {

            if (mJokerLettersManager != null) {

                mJokerLettersManager.useAddLetterJoker();
                updateRandomLetters();
                updatePlayerAnswerLetters();

                SoundManager.getInstance().playApparitionLettreBonus();

                if(!mIsJokersFreeForTutorial){

                    if(payWithCoins){
                        PlayerManager.debitCoins(ProfileManager.getPriceJokerAddLetters());
                        AchievementManager.withdrawnCoins500Achievement(mGoogleApiClient, ProfileManager.getPriceJokerAddLetters());

                        sendSpentCreditEventFb(ProfileManager.getPriceJokerAddLetters());
                        sendSpentCreditLocalytics(ProfileManager.getPriceJokerAddLetters(), mThemeId);
                    }
                }

                updateCountCoins();

                if(!mIsJokersFreeForTutorial){
                    AchievementManager.usedJoker25Achievement(mGoogleApiClient);
                    AchievementManager.usedJoker50Achievement(mGoogleApiClient);
                }

                // Tags the add-letter use with its price, whatever way it was paid for.
                tagJoker("AddLetter", ProfileManager.getPriceJokerAddLetters());
                ThemeSummaryTaggingService.update(this, mThemeId, "addJoker");
            }
        } else {
            displayNotEnoughCoins();
        }
    }

    /**
     * Called after a rewarded video closes without a reward. No action is taken.
     */
    @Override
    public void onJokerDialogClose(String dialogTag) {

    }

    @Override
    public void showRewardedVideoAd(String confirmTag) {
        // The confirmation tag is remembered only when an ad is ready to show. Otherwise the
        // request does nothing.
        if (mRewardVideoDelegate != null && mRewardVideoDelegate.hasVideoAd()){
            mConfirmTagForReward = confirmTag;
            mRewardVideoDelegate.getVideoAd().show();
        }
    }

    @Override
    public void onRewardVideoAdClosed(boolean rewarded) {

        // A completed reward validates the pending add-letter without coins, and an incomplete one
        // closes it.
        if(mConfirmTagForReward != null){
            if(rewarded){
                // Rewarded video replaces the coins payment
                onJokerDialogValidate(mConfirmTagForReward, false);
            } else {
                onJokerDialogClose(mConfirmTagForReward);
            }
        }

        // The video outcome is tagged whether or not a confirmation was pending.
        TagManager.loca().event("RewardVideo")
                .attribute("RewardCompleted", rewarded ? "yes" : "no")
                .attribute("RewardFrom", "joker_add")
                .attribute("RewardContext", getIntent().getStringExtra("levelCode"))
                .tag();

        // Cleared so a later close cannot be credited to this confirmation.
        mConfirmTagForReward = null;
    }

    /**
     * These ad callbacks need no action here. The outcome is handled in onRewardVideoAdClosed.
     */
    @Override
    public void onRewardVideoAdLoaded(Object o) {

    }

    @Override
    public void onRewardVideoAdRewarded(int i) {

    }

    @Override
    public void onRewardVideoAdOpened(Object o) {

    }

    @Override
    public void onRewardVideoAdFailedToLoad() {

    }

    /**
     * No premium popup is shown from this screen for this callback.
     */
    @Override
    public void showPremiumPopup(String s) {

    }
}
