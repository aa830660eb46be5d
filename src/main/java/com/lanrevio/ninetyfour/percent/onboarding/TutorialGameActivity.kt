/*
 * Runs the tutorial rounds on top of the game screen inherited from GameActivity. It reads the
 * tutorial level, round number and onboarding flag from the intent, then changes the base screen
 * for each round: it hides or shows the joker, enables or disables word entry, and opens help. In
 * round 1, setupUI hides the joker. Once onAnswersSet finds no answer and no joker used, a chain
 * of animations widens the joker container, fades the joker in and overlays pulsing circles that
 * force a tap on it. When an activity started with request code 3 returns OK, onActivityResult
 * fades that overlay out. Progress is saved as a star bitmask through the content resolver, and
 * the shared pulseAnimator must be cancelled when the overlay goes away or the activity is
 * destroyed.
 */
package com.lanrevio.ninetyfour.percent.onboarding

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantMediumCondensed
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.dialog.IncentiveDialog
import com.lanrevio.ninetyfour.percent.game.GameActivity
import com.lanrevio.ninetyfour.percent.game.OnBoardingDelegate
import com.lanrevio.ninetyfour.percent.main.UsefulAnimatorListener
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.lanrevio.ninetyfour.percent.model.Level
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevel
import com.lanrevio.ninetyfour.percent.tag.service.ThemeSummaryTaggingService
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.extension.startActivityForResultAnimated
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.thread.postInMainThread
import com.gardenor.kutil.view.setWidth

class TutorialGameActivity : GameActivity() {

    companion object {

        /**
         * Packs the theme, a Level built from the tutorial level, the tutorial level itself, the
         * round number and the onboarding flag into extras, then starts this screen for a result
         * with request code 11. goToThemeCompletedActivity later returns RESULT_OK with the round
         * number to the caller.
         */
        fun openMe(activity: AppCompatActivity, theme: Theme?, tutorialLevel: TutorialLevel?, tutorialThemeNumber: Int, remainingThemes: Boolean = false) {
            val intent = Intent(activity, TutorialGameActivity::class.java)
            intent.putExtra("theme", theme)
            intent.putExtra("level", Level.transform(tutorialLevel))
            intent.putExtra("tutorialLevel", tutorialLevel)
            intent.putExtra("tutorialThemeNumber", tutorialThemeNumber)
            intent.putExtra("shouldShowOnBoarding", remainingThemes)

            activity.startActivityForResultAnimated(intent, 11)
        }

        /**
         * Only the key's presence in AppPrefs.prefsApp is checked, never its stored value, so
         * writing it once suppresses the onboarding on every later launch.
         */
        private const val IS_ON_BOARDING_DISPLAYED_ONCE = "pref_on_boarding_shown"
    }

    private var shouldShowOnBoarding = false
    private var tutorialLevel: TutorialLevel? = null
    /**
     * Stays null when the intent has no extras; otherwise Bundle.getInt yields 0 if the key is
     * absent. Round 0 gets automatic help and a hidden joker, round 1 gets the forced-joker flow
     * and round 2 shows the joker.
     */
    private var tutorialThemeNumber: Int? = null
    /**
     * Infinite repeating animator started by animateCirclesAroundJoker. It keeps running until
     * cancelled, so onDestroy and the overlay fade-out both cancel it and clear this reference.
     */
    private var pulseAnimator: ValueAnimator? = null

    /**
     * The fields are assigned before super.onCreate so any overridden hook the base class calls
     * during creation already sees them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        tutorialLevel = intent.extras?.getParcelable("tutorialLevel")
        tutorialThemeNumber = intent.extras?.getInt("tutorialThemeNumber")
        mIsTutorialLevel = tutorialLevel != null
        // If AppPrefs.prefsApp is null, contains yields null, which is not equal to false, so the
        // onboarding is skipped rather than shown.
        shouldShowOnBoarding = intent.extras?.getBoolean("shouldShowOnBoarding") == true && AppPrefs.prefsApp?.contains(IS_ON_BOARDING_DISPLAYED_ONCE) == false
        super.onCreate(savedInstanceState)

        if (shouldShowOnBoarding) {
            // The key is written as soon as the onboarding is displayed, not when it is completed.
            // A user who leaves midway will therefore not see it again. A null editor silently
            // skips the write.
            AppPrefs.editorApp?.putBoolean(IS_ON_BOARDING_DISPLAYED_ONCE, true)?.apply()
            val onBoardingLayout = findViewById<ConstraintLayout>(R.id.on_boarding_layout)!!
            onBoardingLayout.visibility = View.VISIBLE
            val etAddWord = findViewById<EditText>(R.id.addWordEditText)!!
            // Word entry stays disabled until the OnBoardingDelegate callback registered in
            // setupUI enables it again.
            etAddWord.isEnabled = false

            TagManager.loca().tagScreen(getString(R.string.tag_screen_welcome))
            TagManager.fp().putAttribute("first_app_launch", "welcome_screen", "true")
            TagManager.fp().stopTrace("first_app_launch")
            TagManager.fp().stopTrace("app_launch")
        } else TagManager.fp().stopTrace("first_action")
    }

    /**
     * Cancelling here stops the infinite pulse from outliving the activity.
     */
    override fun onDestroy() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDestroy()
    }

    /**
     * Recomputed from mGameManager on every access, so it always reflects the current found state;
     * nothing is cached.
     */
    private val foundAnswers: List<AnswerPrimary>
        get() = mGameManager.answerPrimaryList.filter { it.isFind }

    /**
     * Returning 0 also makes the win tag in goToThemeCompletedActivity report 0 coins remaining.
     */
    override fun getCurrentCoinsCount(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tutorial_game
    }

    override fun hasBannerAd(): Boolean {
        return false
    }

    override fun isJokerFree(): Boolean {
        return true
    }

    /**
     * Only round 0 forbids grid clicks for the joker; a null round or any other number allows
     * them.
     */
    override fun canClickOnGridForJoker(): Boolean {
        return tutorialThemeNumber == null || tutorialThemeNumber != 0
    }

    override fun setupUI() {
        super.setupUI()

        // When the onboarding finishes, the callback enables the word entry, focuses it and opens
        // the keyboard. It then stops the "first_action" trace, which onCreate stops directly when
        // no onboarding is shown.
        OnBoardingDelegate(this) {
            val etAddWord = findViewById<EditText>(R.id.addWordEditText)!!
            etAddWord.isEnabled = true
            etAddWord.requestFocus()
            showKeyboard()
            TagManager.fp().stopTrace("first_action")
        }

        val tvCountCoins = findViewById<TextViewBryantMediumCondensed>(R.id.game_count_coins_tv)!!
        tvCountCoins.visibility = View.GONE

        val etAddWord = findViewById<EditText>(R.id.addWordEditText)!!

        // Without onboarding, focus and the keyboard come after a 500 ms delay. The view is looked
        // up again inside the delayed block rather than captured.
        if (!shouldShowOnBoarding) {
            etAddWord?.postDelayed({
                val etAddWordPostDelayed = findViewById<EditText>(R.id.addWordEditText)!!
                etAddWordPostDelayed.requestFocus()
                showKeyboard()
            }, 500)
        }

        // A null round or a round other than 0 takes this branch. Round 1 hides the joker and
        // disables entry until onAnswersSet decides otherwise. Round 2 shows the joker, and any
        // other value changes nothing here.
        if (tutorialThemeNumber == null || tutorialThemeNumber != 0) {
            if (tutorialThemeNumber != null && tutorialThemeNumber == 1) {
                mGVDelegate.setJokerHasSpecialBehavior(true)
                val joker = findViewById<ImageButton>(R.id.jokerLettersImageButton)!!
                joker.visibility = View.GONE
                val addWord = findViewById<EditText>(R.id.addWordEditText)!!
                addWord.isEnabled = false
            } else if (tutorialThemeNumber != null && tutorialThemeNumber == 2) {
                val ibJoker = findViewById<ImageButton>(R.id.jokerLettersImageButton)!!
                ibJoker.visibility = View.VISIBLE
            }
        } else {
            // Round 0 hides the joker and gives it special behavior, but leaves word entry
            // enabled.
            mGVDelegate.setJokerHasSpecialBehavior(true)
            val joker = findViewById<ImageButton>(R.id.jokerLettersImageButton)!!
            joker.visibility = View.GONE
        }
    }

    // ---------------------------------------------------------------------------------------------
    //  On Activity Result
    // ---------------------------------------------------------------------------------------------
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The overlay is dismissed only when all four hold: request code 3, RESULT_OK, exactly one
        // found answer and round 1. Any other request-code-3 result just reopens the keyboard.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && foundAnswers.size == 1 && tutorialThemeNumber == 1) {
            val views = arrayOf<View>(
                findViewById(R.id.iv_circle_1)!!, // 0
                findViewById(R.id.iv_circle_2)!!, // 1
                findViewById(R.id.iv_circle_3)!!, // 2
                findViewById(R.id.iv_circle_4)!!, // 3
                findViewById(R.id.v_background_blocking_actions_to_force_joker)!!, // 4
                findViewById(R.id.ib_joker_button)!!, // 5
                findViewById(R.id.container_help_joker)!! // 6
            )

            // All seven views fade out together over 200 ms with no delay. Index 6, the help
            // bubble container and last entry, is the one whose end runs the cleanup, so that work
            // happens once rather than seven times.
            views.forEachIndexed { index, view ->
                view.fadeOut(duration = 200, startDelay = 0, listener = object : UsefulAnimatorListener() {
                    override fun onAnimationEnd(animator: Animator) {
                        view.visibility = View.GONE
                        if (index == 6) {
                            // The pulse is cancelled before the circles vanish. Word entry is
                            // enabled and focused 500 ms later, while the dialog opens at once.
                            pulseAnimator?.cancel()
                            pulseAnimator = null
                            findViewById<EditText>(R.id.addWordEditText)?.postDelayed({
                                findViewById<EditText>(R.id.addWordEditText)!!.let {
                                    it.isEnabled = true
                                    it.requestFocus()
                                    showKeyboard()
                                }
                            }, 500)

                            displayJokersAreFreeDialog()
                        }
                    }
                })
            }

        } else if (requestCode == 3) showKeyboard()
    }

    /**
     * Shows a dialog the user cannot dismiss by exiting, using the current theme palette's
     * background color. mGameManager.theme must be non-null, or the !! throws.
     */
    fun displayJokersAreFreeDialog() {

        val dialogTheme = mGameManager.theme!!.palette
        val label = resources.getString(R.string.on_boarding_free_jokers_lbl)

        val incentiveDialog = IncentiveDialog.newInstance(this, dialogTheme.backgroundColor, label, "", R.drawable.drawable_ico_intructions, false)
        incentiveDialog.setCanExitPopup(false)
        incentiveDialog.show(supportFragmentManager, "tag_dialog_explain_joker_free")

    }

    /**
     * The keyboard is dismissed before the base back handling, so it does not stay open over the
     * next screen.
     */
    override fun backOnClick(view: View) {
        dismissKeyboard()
        super.backOnClick(view)
    }

    /**
     * Returns the 1-based position of the current theme in the tutorial level. For example, index
     * 2 gives 3. A theme not in the list gives indexOf -1, so 0, and a null tutorial level gives
     * 1.
     */
    override fun getThemeNumber(): Int {
        val themes = tutorialLevel?.themes
        var number = 0
        if (tutorialLevel != null && themes != null) {
            number = themes.indexOf(mGameManager.theme)
        }
        return number + 1
    }

    override fun getLevelCode(): String {
        return getLevelCodeForTagging(tutorialThemeNumber)
    }

    /**
     * Only round 1 reacts. If no joker is used and nothing is found, entry is locked and the joker
     * animates in. Otherwise, for example when a found answer is already restored, the joker is
     * simply shown and entry re-enabled.
     */
    override fun onAnswersSet() {
        if (tutorialThemeNumber != null && tutorialThemeNumber == 1) {
            val usedJoker = mGameManager.answerPrimaryList.find { it.isUsedJoker }
            if (usedJoker == null && foundAnswers.isEmpty()) {
                val addWord = findViewById<EditText>(R.id.addWordEditText)!!
                addWord.isEnabled = false
                animateDisplayOfJokerButton()
            } else {
                val ibJoker = findViewById<ImageButton>(R.id.jokerLettersImageButton)!!
                ibJoker.visibility = View.VISIBLE
                val addWord = findViewById<EditText>(R.id.addWordEditText)!!
                addWord.isEnabled = true
            }
        }
    }

    /**
     * Adds star value 1, 2 or 4 for the current theme at level index 0, 1 or 2. For example,
     * finishing the second theme passes 2 to addStar. A match at index 3 or beyond only logs a
     * warning, and no match does nothing.
     */
    override fun updateLevelProgression() {
        // Update bitmask
        val themes = mLevel.themes
        for ((index, theme) in themes.withIndex()) {
            if (theme.id == mGameManager.theme!!.id) {
                when (index) {
                    0 -> mLevel.addStar(1)
                    1 -> mLevel.addStar(2)
                    2 -> mLevel.addStar(4)
                    else -> AppLog.w("Theme not found in level!")
                }
            }
        }

        // Total progression in database
        val values = ContentValues()

        // The whole current bitmask is written, not just the new star.
        values.put("BITMASK_STAR", mLevel.bitMaskStar)

        val uri = Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/tutorial_level_progression")
        val selectionArgs = arrayOf(mLevel.id.toString(), SettingsManager.getLocalizationSelected().id.toString())
        // Updates the row matching this level id and the selected localization id, each bound to
        // one "?" in order.
        val updatedRow = contentResolver.update(uri, values, "TUTORIAL_LEVEL_ID = ? AND LOCALIZATION_ID = ?", selectionArgs)
        // Zero updated rows means no row exists yet for this level and localization. The key
        // columns are then added to the same values and a row is inserted, giving an
        // update-or-insert.
        if (updatedRow == 0) {
            values.put("TUTORIAL_LEVEL_ID", mLevel.id)
            values.put("LOCALIZATION_ID", SettingsManager.getLocalizationSelected().id)
            contentResolver.insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/tutorial_level_progression"), values)
        }
        setTutorialLevelFinished()
    }

    /**
     * Only round 0 opens the help automatically; other rounds and a null round skip it.
     */
    override fun initializeHelp() {
        if (tutorialThemeNumber != null && tutorialThemeNumber == 0) {
            showHelp = true
            startHelp()
        }
    }

    /**
     * The result is set before the 500 ms delay, so it is already in place when finish runs. A
     * null theme is tagged with id 0.
     */
    override fun goToThemeCompletedActivity() {
        val result = Intent()
        result.putExtra("tutorialThemeNumber", tutorialThemeNumber)
        setResult(Activity.RESULT_OK, result)
        // Wait a little before tagging and finishing
        Handler().postDelayed({
            dismissKeyboard()
            ThemeSummaryTaggingService.tagWon(context = this@TutorialGameActivity, themeId = mGameManager.theme?.id ?: 0L, coinsRemaining = getCurrentCoinsCount())
            finish()
        }, 500L)
    }

    /**
     * The FINISHED flag is written only once all stars are unlocked on mLevel; otherwise nothing
     * is stored.
     */
    private fun setTutorialLevelFinished() {
        if (mLevel.allStarsUnlocked()) {
            updateTutorialLevelInDB("FINISHED")
        }
    }

    /**
     * Sets the named column to 1 on the row whose _id is the level id. Unlike
     * updateLevelProgression, nothing is inserted if that row is missing.
     */
    private fun updateTutorialLevelInDB(column: String) {
        val uri: Uri = Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/tutorial_level_state_table")
        val values = ContentValues()
        values.put(column, 1)
        contentResolver.update(uri, values, "_id = ?", arrayOf(mLevel.id.toString()))
    }

    override fun displayIncentiveJokerDialog() {
        //No incentive for the joker in the tutorial
    }


    override fun displayTutoFirstTimeGameDialog() {
        displayTutoFirstTimePictureGameDialog()
    }

    /**
     * toggleSoftInput flips the keyboard's state, so calling it while the keyboard is already open
     * can hide it. The manager is returned for callers that need it.
     */
    fun showKeyboard(): InputMethodManager {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(0, 0)
        return inputMethodManager
    }

    /**
     * The bubble background is wrapped and tinted, then set back on the view. A view without a
     * background is left unchanged.
     */
    private fun setBubbleColor(color: Int) {
        val textView = findViewById<TextViewBryantRegular>(R.id.text_help_joker)!!
        textView?.let { textViewHelpJoker ->
            textViewHelpJoker.background?.let { bgDrawable ->
                val wrappedDrawable = DrawableCompat.wrap(bgDrawable)
                DrawableCompat.setTint(wrappedDrawable, color)
                findViewById<TextViewBryantRegular>(R.id.text_help_joker)?.background = wrappedDrawable
            }
        }
    }

    /**
     * Starts the forced-joker chain. The container widens over 700 ms after a 1000 ms delay, the
     * joker then fades in over 450 ms, and addPulseAnimation runs last. Measuring with UNSPECIFIED
     * gives the button's natural width even while it is hidden.
     */
    private fun animateDisplayOfJokerButton() {
        postInMainThread {
            findViewById<ImageButton>(R.id.jokerLettersImageButton)!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

            val widthValueAnimator = ValueAnimator.ofInt(0, findViewById<ImageButton>(R.id.jokerLettersImageButton)!!.measuredWidth).apply {
                duration = 700
                startDelay = 1000
                interpolator = AccelerateDecelerateInterpolator()
            }

            widthValueAnimator.addUpdateListener {
                findViewById<FrameLayout>(R.id.ib_joker_container)!!.setWidth(it.animatedValue as Int)
            }

            widthValueAnimator.addListener(object : UsefulAnimatorListener() {
                override fun onAnimationEnd(animator: Animator) {
                    findViewById<ImageButton>(R.id.jokerLettersImageButton)!!.fadeIn(450, 0, object : UsefulAnimatorListener() {
                        override fun onAnimationEnd(animator: Animator) {
                            addPulseAnimation()
                        }
                    })
                }
            })

            widthValueAnimator.start()
        }
    }

    /**
     * Places the circle group over the joker and the help bubble above the action bar, tints the
     * circles, then starts the background and circle fade-ins.
     */
    fun addPulseAnimation() {
        // Move view to cover the joker
        findViewById<ConstraintLayout>(R.id.root_joker_circles_for_theme_b)!!.run {
            // The group is measured first because its pivot and calculateTranslationYForCircles
            // both rely on measuredWidth and measuredHeight.
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            pivotX = (measuredWidth / 2).toFloat()
            pivotY = (measuredHeight / 2).toFloat()
            translationY = calculateTranslationYForCircles()
            translationX = -calculateTranslationXForCircles()
            visibility = View.VISIBLE
        }

        findViewById<FrameLayout>(R.id.container_help_joker)!!.run {
            translationX = resources.getDimension(R.dimen.spacing_medium)
            translationY = calculateTranslationYForHelpBubble()
            setBubbleColor(Color.parseColor("#E86551"))
        }

        // The outer three circles get this color through MULTIPLY, while the innermost circle gets
        // the bubble's color instead.
        val graySemiTransparent = Color.parseColor("#0DFFFFFF")

        arrayOf<View>(
            findViewById(R.id.iv_circle_4)!!,
            findViewById(R.id.iv_circle_3)!!,
            findViewById(R.id.iv_circle_2)!!
        ).forEachIndexed { _, v -> v.background.setColorFilter(graySemiTransparent, PorterDuff.Mode.MULTIPLY) }

        findViewById<ImageView>(R.id.iv_circle_1)!!.background.setColorFilter(Color.parseColor("#E86551"), PorterDuff.Mode.MULTIPLY)
        // A tap on the overlay's own joker button is forwarded to jokerOnClick, since the blocking
        // background covers the real joker.
        findViewById<ImageButton>(R.id.ib_joker_button)!!.setOnClickListener {
            jokerOnClick(findViewById(R.id.ib_joker_button)!!)
        }

        fadeInBackgroundToBlockActions()
    }

    /**
     * Aligns the circle group's centre with the joker's vertical centre, shifted up by half the
     * dimension. For example, with y 1000, joker height 80, group height 300 and dimension 40, the
     * result is 1000 + 40 − 150 − 20 = 870. The halves use integer division.
     */
    private fun calculateTranslationYForCircles(): Float {
        var translationY = findViewById<ConstraintLayout>(R.id.ll_game_action)!!.y
        translationY += findViewById<ImageButton>(R.id.jokerLettersImageButton)!!.height / 2
        translationY -= findViewById<ConstraintLayout>(R.id.root_joker_circles_for_theme_b)!!.measuredHeight / 2
        translationY -= (resources.getDimensionPixelSize(R.dimen.tutorial_rounds_animation_joker_difference_height_background_biggest_circle) / 2)
        return translationY
    }

    /**
     * The caller negates this value. For example, with group width 300, joker x 500, joker width
     * 80 and dimension 40, the result is 150 − 500 − 40 + 20 = −370, so translationX becomes 370.
     * The joker's x and width must already be laid out.
     */
    private fun calculateTranslationXForCircles(): Float {
        var translationX = (findViewById<ConstraintLayout>(R.id.root_joker_circles_for_theme_b)!!.measuredWidth / 2).toFloat()
        translationX -= findViewById<ImageButton>(R.id.jokerLettersImageButton)!!.x
        translationX -= findViewById<ImageButton>(R.id.jokerLettersImageButton)!!.width / 2
        translationX += (resources.getDimensionPixelSize(R.dimen.tutorial_rounds_animation_joker_difference_height_background_biggest_circle) / 2)
        return translationX
    }

    private fun fadeInBackgroundToBlockActions() {
        // The empty click listener consumes taps, so views under the overlay cannot be used until
        // it fades out.
        findViewById<View>(R.id.v_background_blocking_actions_to_force_joker)!!.setOnClickListener { }

        findViewById<View>(R.id.v_background_blocking_actions_to_force_joker)!!.fadeIn(duration = 200, startDelay = 0, listener = object : UsefulAnimatorListener() {
            override fun onAnimationEnd(animator: Animator) {
                fadeInCirclesAndHelpBubble()
            }
        })
    }

    /**
     * Places the bubble so its bottom edge meets the top of ll_game_action.
     */
    private fun calculateTranslationYForHelpBubble(): Float {
        var translationY = findViewById<ConstraintLayout>(R.id.ll_game_action)!!.y
        translationY -= findViewById<FrameLayout>(R.id.container_help_joker)!!.height
        return translationY
    }

    /**
     * Each of the five views fades over 200 ms, starting at 0, 200, 400, 600 and 800 ms. The pulse
     * starts when the fourth circle (index 3) ends at 800 ms, while the bubble is still fading in
     * until 1000 ms.
     */
    private fun fadeInCirclesAndHelpBubble() {
        val views = arrayOf<View>(
            findViewById(R.id.iv_circle_1)!!,
            findViewById(R.id.iv_circle_2)!!,
            findViewById(R.id.iv_circle_3)!!,
            findViewById(R.id.iv_circle_4)!!,
            findViewById<FrameLayout>(R.id.container_help_joker)!!
        )

        val durationBetweenEachCircle = 200

        views.forEachIndexed { index, view ->
            view.fadeIn(duration = 200, startDelay = index * durationBetweenEachCircle, listener = object : UsefulAnimatorListener() {
                override fun onAnimationEnd(animator: Animator) {
                    if (index == 3) animateCirclesAroundJoker()
                }
            })
        }
    }

    /**
     * Scales the outer three circles from 1.0 to 1.3 and back, 500 ms each way, forever; circle 1
     * stays fixed. Any earlier pulse is cancelled before the new one is stored, so two never run
     * at once.
     */
    fun animateCirclesAroundJoker() {
        val valueAnimator = ValueAnimator.ofFloat(1.0f, 1.3f).apply {
            duration = 500
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }

        valueAnimator.addUpdateListener { valueAnim ->
            arrayOf(
                findViewById<View>(R.id.iv_circle_4)!!,
                findViewById<View>(R.id.iv_circle_3)!!,
                findViewById<View>(R.id.iv_circle_2)!!
            ).forEach {
                it.run {
                    scaleX = (valueAnim.animatedValue as Float)
                    scaleY = (valueAnim.animatedValue as Float)
                }
            }
        }

        pulseAnimator?.cancel()
        pulseAnimator = valueAnimator
        valueAnimator.start()
    }

    /**
     * Alpha is set to 0 and the view made visible before the start delay, so the view takes its
     * space but stays invisible until its turn. The animator is not kept, so only the listener can
     * react to its end.
     */
    fun View.fadeIn(duration: Int, startDelay: Int, listener: Animator.AnimatorListener) {
        this.alpha = 0f
        visibility = View.VISIBLE

        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration.toLong()
            interpolator = AccelerateDecelerateInterpolator()
            this.startDelay = startDelay.toLong()

            addUpdateListener {
                alpha = it.animatedValue as Float
            }

            addListener(listener)

            start()
        }
    }

    /**
     * The view is forced fully opaque and visible first, and this method never sets GONE. Callers
     * hide the view in their listener once the fade ends.
     */
    private fun View.fadeOut(duration: Int, startDelay: Int, listener: Animator.AnimatorListener) {
        this.alpha = 1f
        visibility = View.VISIBLE

        ValueAnimator.ofFloat(1f, 0f).apply {
            this.duration = duration.toLong()
            interpolator = AccelerateDecelerateInterpolator()
            this.startDelay = startDelay.toLong()

            addUpdateListener {
                alpha = it.animatedValue as Float
            }

            addListener(listener)
            start()
        }
    }
}
