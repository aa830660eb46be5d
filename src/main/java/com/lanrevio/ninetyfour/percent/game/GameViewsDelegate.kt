/*
 * Binds the game screen's views for a GameActivity and runs their animations. setup() looks up
 * each view, sends clicks, editor actions and scroll events back to the activity, colours the
 * status bar and help bubble, and shows the starting coin count and theme percent. Most methods do
 * nothing to a view until setup() has stored it. Finding an answer can enlarge the percent view
 * (scalePercentView), which replays the percent and then either opens the theme-completed screen
 * or shrinks back (downscalePercentView). While that runs, found-answer ids wait in animQueue and
 * are replayed when the shrink ends.
 */
package com.lanrevio.ninetyfour.percent.game

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.ads.AdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.customview.ProgressPercentView
import com.lanrevio.ninetyfour.percent.customview.TouchImageView
import com.lanrevio.ninetyfour.percent.customview.answer.AnswerHorizontalScrollView
import com.lanrevio.ninetyfour.percent.main.UsefulAnimatorListener
import com.lanrevio.ninetyfour.percent.manager.GameManager
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemePicture
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.lanrevio.ninetyfour.percent.utils.Typefaces
import com.squareup.picasso.Picasso
import java.util.ArrayDeque
import kotlin.math.min

/**
 * backgroundColor is the undarkened base colour that scroll darkening starts from. isThemeLevel
 * keeps the background fixed during scrolling and selects the picture-loading branch in
 * setupGameView.
 */
class GameViewsDelegate(
    val activity: GameActivity,
    private val gameManager: GameManager,
    private val backgroundColor: Int,
    private val isThemeLevel: Boolean
) {

    private var bannerView: AdView? = null
    var rootView: View? = null
        private set
    private var actionBarView: View? = null
    private var backgroundActionBarView: View? = null
    var gameView: View? = null
        private set
    private var countCoinsTextView: TextView? = null
    private var gameRootView: View? = null
    var percentProgressionFrameLayout: FrameLayout? = null
        private set
    private var progressPercentView: ProgressPercentView? = null
    var addWordEditText: EditText? = null
        private set
    private var themeTextTextView: TextView? = null
    private var themePictureImageView: ImageView? = null
    var addWordImageButton: ImageButton? = null
        private set
    var scrollView: AnswerHorizontalScrollView? = null
        private set
    var containerHelp: View? = null
        private set
    private var textHelp: TextView? = null

    /**
     * When true, setup() and updateJokerLettersState() leave the joker button's visibility as it
     * is. It must be set through setJokerHasSpecialBehavior before setup() for setup() to see it.
     */
    private var isJokerHasSpecialBehavior: Boolean = false
    private var jokerLettersImageButton: ImageButton? = null
    /**
     * Frame animation taken from the joker button's current drawable and cached by
     * startJokerLettersAnimation; null means the next start reads the drawable again.
     */
    private var jokerFrameAnimation: AnimationDrawable? = null
    private var mAnimationSetCopyright: AnimatorSet? = null
    var copyrightTextView: TextView? = null
        private set

    /**
     * Set to true when scalePercentView starts enlarging and cleared when downscalePercentView's
     * shrink ends; while it is true, animFoundAnswer queues ids instead of animating them.
     */
    internal var percentAnimationRunning: Boolean = false
    /**
     * FIFO of answer ids found while the percent view was animating, drained in arrival order at
     * the end of the shrink.
     */
    internal val animQueue: ArrayDeque<Long> = ArrayDeque()

    /**
     * The `!!` lookups throw if the layout lacks mainView, scrollView, the coin counter, the word
     * field, the theme picture or the add button. The other lookups may stay null, and later calls
     * skip those views.
     */
    fun setup() {
        // the activity watches global layout changes of the root view
        rootView = activity.findViewById<View>(R.id.mainView)!!.apply {
            viewTreeObserver.addOnGlobalLayoutListener(activity)
            setBackgroundColor(backgroundColor)
        }

        gameRootView = activity.findViewById(R.id.resultView)
        gameView = activity.findViewById(R.id.gameContainer)
        bannerView = activity.findViewById(R.id.ad_mob_view_ad)
        actionBarView = activity.findViewById(R.id.actionBar)
        backgroundActionBarView = activity.findViewById(R.id.backgroundActionBar)
        scrollView = activity.findViewById<AnswerHorizontalScrollView>(R.id.scrollView)!!

        // The scroll view reports item clicks, scroll changes and find-animation events to the
        // activity.
        scrollView?.apply{
            clickListener = activity
            scrollListener = activity
            findAnimationListener = activity
        }
        // Tapping the coin count plays a click and opens the store with the "sublevel" tag.
        countCoinsTextView = activity.findViewById<TextView>(R.id.game_count_coins_tv)!!.apply {
            setOnClickListener (object: View.OnClickListener {
                override fun onClick(v: View?) {
                    SoundManager.getInstance().playClic()
                    activity.goToStore("sublevel")
                }
            })
        }

        progressPercentView = activity.findViewById(R.id.animatedPercentView)
        percentProgressionFrameLayout = activity.findViewById(R.id.percentProgressionFrameLayout)
        addWordEditText = activity.findViewById<EditText>(R.id.addWordEditText)!!.also{ editTxt ->
            editTxt.requestFocus()
            // With the Russian setting on, the field keeps its default typeface.
            if (!SettingsManager.isRussian()) {
                editTxt.typeface = Typefaces.get(activity, "font/Bryant Regular.otf")
            }
            // the keyboard "done" action adds the typed word
            editTxt.setOnEditorActionListener(object : TextView.OnEditorActionListener{
                override fun onEditorAction(
                    view: TextView?,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    // Returning false for any other action leaves it to the default editor
                    // handling.
                    var handled = false
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        activity.onAddWord()
                        handled = true
                    }
                    return handled
                }
            })
        }
        themeTextTextView = activity.findViewById(R.id.themeTextTextView)

        // A tap on the theme picture opens the full-screen viewer in onPictureClick.
        themePictureImageView = activity.findViewById<ImageView>(R.id.themePictureImageView)!!.also {

                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onPictureClick()
                    }

                })
        }
        addWordImageButton = activity.findViewById<ImageButton>(R.id.addWordImageButton)!!.also {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    activity.onAddWord()
                }

            })
        }
        textHelp = activity.findViewById(R.id.beep_nohelp)
        containerHelp = activity.findViewById(R.id.container_help)

        // Unlike the lookups above, this one is nullable, so the joker button is optional in the
        // layout.
        jokerLettersImageButton = activity.findViewById<ImageButton>(R.id.jokerLettersImageButton)?.apply {
            if (!isJokerHasSpecialBehavior) visibility = View.VISIBLE
        }
        copyrightTextView = activity.findViewById(R.id.copyrightTextView)

        // statusBarColor is only available from Lollipop on. Picture themes get black; other
        // themes get the background darkened by 0.2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // theme type 3 is a picture theme, type 2 a text theme
            if (gameManager.theme?.type == Theme.TYPE_PICTURE) {
                activity.window.statusBarColor = Color.BLACK
            } else {
                activity.window.statusBarColor = ColorUtils.setColorMinusBrightness(backgroundColor, 0.2f)
            }
        }

        // Initial state: the percent is shown without the gauge sound, and the bubble gets the
        // unscrolled colour.
        updateProgressPercentView(false)
        updateCountCoins()
        setBubbleColor(backgroundColor)

    }

    /**
     * Updates the ProgressPercentView with the percent found in the current theme.
     * @param haveScale true when called after the percent view was scaled up
     */

    fun updateProgressPercentView(haveScale: Boolean){

        // With no percent view or no theme, the animation is skipped but the completion check
        // still runs, so a finished theme still moves on.
        if (progressPercentView != null && gameManager.theme != null) {
            progressPercentView?.let {
                    // A null percentFind counts as 0.
                    it.setFinalPercent(gameManager.theme?.percentFind ?: 0)
                    if (haveScale) {
                        SoundManager.getInstance().playJauge()
                    }
                    it.startAnimationWithDelay(250)

                }
            progressPercentView?.let {
                // The listener is replaced on each call. Only the haveScale path reacts at the
                // end: it stops the gauge sound, then opens the completed screen or shrinks the
                // view back. This is where the sequence started by scalePercentView resolves.
                it.setAnimatorProgressPercentViewListener(object : ProgressPercentView.AnimatorProgressPercentViewListener{
                    override fun onAnimationEnd() {
                        AppLog.d("onAnimationEnd")
                        if (haveScale) {
                            SoundManager.getInstance().stopJauge()
                            if (gameManager.canGoToThemeCompletedActivity()) {
                                activity.goToThemeCompletedActivity()
                            } else {
                                downscalePercentView()
                            }
                        }

                    }
                })
            }

        } else if (gameManager.canGoToThemeCompletedActivity()) {
            activity.goToThemeCompletedActivity()
        }
    }

    fun updateCountCoins(){
        // Reads the current coin total from PlayerManager; call again whenever coins change.
        countCoinsTextView?.let {
            it.text = PlayerManager.getCoins().toString()
        }
    }

    /**
     * Tints the help bubble's background. Wrapping with DrawableCompat lets the tint apply on
     * older API levels, and the wrapped drawable is set back on the view. Does nothing if there is
     * no help text view or it has no background.
     */
    private fun setBubbleColor(color: Int) {
        textHelp?.let {
            it.background?.let {bg ->
                DrawableCompat.wrap(bg).apply {
                    DrawableCompat.setTint(this, color)
                    textHelp?.let {text ->
                        text.background = this
                    }
                }
            }
        }
    }

    /**
     * min(-offset, 0) only lets the bar slide left: an offset of 300 gives translationX -300, and
     * a negative offset gives 0.
     */
    fun animateOnAnswerHorizontalScroll(offset: Float){
        actionBarView?.translationX = min(-offset, 0f)
        percentProgressionFrameLayout?.translationX = min(-offset, 0f)
        // Adapt background according to page bar top left position
        gameManager.theme?.let {
            if (it.type == Theme.TYPE_TEXT) {
                themeTextTextView?.translationX = min(-offset, 0f)
                // x is the scrolled fraction of the root width, clamped to 0..1. With width 1080
                // and translationX -540, x = 0.5, so the background is darkened by 0.15. A null
                // root view makes the divisor -1.
                val x = clamp((actionBarView?.translationX?:0F)/(-1 * (rootView?.width ?: 1)), 0f, 1f)

                val backgroundColor = ColorUtils.setColorMinusBrightness(this.backgroundColor, 0.3f * x)
                // Theme levels keep their background fixed while scrolling.
                if (!isThemeLevel) {
                    rootView?.setBackgroundColor(backgroundColor)
                    setBubbleColor(backgroundColor)
                    // At x = 0 this equals the status bar colour set in setup(), and it darkens by
                    // a further 0.3·x.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.window
                            .statusBarColor = ColorUtils.setColorMinusBrightness(
                            ColorUtils.setColorMinusBrightness(
                                this.backgroundColor,
                                0.2f
                            ),
                            0.3f * x
                        )
                    }
                }
            }else if(it.type == Theme.TYPE_PICTURE){
                // For picture themes x runs the other way: 1 with no scroll, 0.5 at half width, 0
                // at full width. The action bar background therefore fades out as it slides away.
                val x = clampInverse((actionBarView?.translationX?: 0F) / (-1 * (rootView?.width ?: 1)), 0f, 1f)
                backgroundActionBarView?.alpha = x
                if (!isThemeLevel) {
                    // Because x is inverted, the bubble is darkest (0.3) with no scroll and
                    // reaches the base colour at full width.
                    setBubbleColor(ColorUtils.setColorMinusBrightness(this.backgroundColor, 0.3f * x))
                }
            }
        }
    }
    // Helpers to animate theme background on scroll

    private fun clamp(value: Float, min: Float, max: Float) = Math.max(Math.min(value, max), min)

    /**
     * Returns 1 minus the clamped value, so 0.25 becomes 0.75.
     */
    private fun clampInverse(value: Float, min: Float, max: Float) = 1 - clamp(value, min, max)

    /**
     * Posting to the banner queues the height update on the UI thread instead of running it inside
     * the load callback.
     */
    fun onBannerLoaded(){
        bannerView?.post(object : Runnable{
            override fun run() {
                setGameViewHeight()
            }

        })
    }

    /**
     * Sizes the game area from the window root height, the keyboard height saved under
     * "height_keyboard", and the banner height. The cast assumes the game view sits in a
     * FrameLayout.
     */
    fun setGameViewHeight(){
        gameView?.let { view ->
            val params = view.layoutParams as FrameLayout.LayoutParams
            val height = rootView?.rootView?.height ?: 0
            val padding = AppPrefs.prefsApp?.getInt("height_keyboard", 0) ?: 0
            var bannerHeight  = 0
            // The banner counts only while visible; a null ad size counts as 0.
            bannerView?.takeIf { it.visibility == View.VISIBLE }?.apply {
                bannerHeight = adSize?.getHeightInPixels(activity)?:0
            }
            // without a known keyboard height the game view takes half of the space left by the banner
            params.height = if (padding == 0) (height - bannerHeight)/2 else height - bannerHeight - padding
            AppLog.d("Root height $height" +
                " / Keyboard height $padding"+
                " / Banner Height $bannerHeight"+
                " / Game view height ${params.height}")
            view.layoutParams = params
        }

    }

    /**
     * Fills the theme header by theme type: the description for text themes, the remote picture
     * for picture themes. Other types are left untouched.
     */
    fun setupGameView(campaign: Campaign?){
            gameManager.theme?.let {gTheme ->
                if (gTheme.type == Theme.TYPE_TEXT) {
                    val themeText = activity.findViewById<View>(R.id.themeTextTextView) as TextView
                    themeText.text = gameManager.theme?.description
                } else if (gTheme.type == Theme.TYPE_PICTURE) {
                    val themePicture = activity.findViewById<View>(R.id.themePictureImageView) as ImageView

                    // This `!!` throws if the layout has no backgroundActionBar view.
                    activity.findViewById<View>(R.id.backgroundActionBar)!!.setBackgroundResource(R.drawable.theme_bg)

                    // Bottom padding is margin_bottom_with_keyboard plus spacing_medium, converted
                    // to whole pixels.
                    scrollView?.setPadding(
                        0, 0, 0, (activity.resources
                            .getDimension(R.dimen.margin_bottom_with_keyboard) + activity.resources
                            .getDimension(R.dimen.spacing_medium)).toInt()
                    )


                    // Outside campaigns and theme levels, the placeholder is found by the theme's
                    // cached drawable name. getIdentifier returns 0 when there is no such
                    // drawable, and then no placeholder is set. Both other branches load the URL
                    // without a placeholder.
                    if (campaign == null && !this.isThemeLevel) {
                        val placeholderId = activity.resources.getIdentifier(
                            (gameManager.theme as ThemePicture).cacheDrawableString,
                            "drawable",
                            activity.packageName
                        )
                        Picasso.get().load((gameManager.theme as ThemePicture).pictureUrl)
                            .apply { if (placeholderId != 0) placeholder(placeholderId) }
                            .into(themePicture)
                    } else if (isThemeLevel) {
                        Picasso.get().load((gameManager.theme as ThemePicture).pictureUrl)
                            .into(themePicture)
                    } else {
                        Picasso.get().load((gameManager.theme as ThemePicture).pictureUrl)
                            .into(themePicture)
                    }
                }
            }

    }

    /**
     * Shakes the field and button by up to 3% of the field width: 600 px gives 18 px. One run plus
     * 7 reversed repeats at 75 ms makes 8 half-swings over 600 ms, ending back at 0.
     */
    fun onBadWordUIUpdate(){
        val editTextAnimator = ValueAnimator.ofFloat(0f, (addWordEditText?.width?:0)* 0.03f)
        editTextAnimator.duration = 75
        editTextAnimator.repeatCount = 7
        editTextAnimator.repeatMode = ValueAnimator.REVERSE

        editTextAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animation: ValueAnimator) {
                addWordEditText?.translationX = editTextAnimator.animatedValue as Float
                addWordImageButton?.translationX = editTextAnimator.animatedValue as Float
            }

        })

        editTextAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Once the shake ends, the activity decides whether to show an interstitial for
                // "ingame_failure".
                activity.checkForDisplayingInterstitial("ingame_failure")
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

        editTextAnimator.start()

        // The rotation lasts 50 + 500 + 50 = 600 ms, the same as the shake.
        AnimatorSet().apply {
            // rotate the button
            val plusButtonAnimDown = ObjectAnimator.ofFloat(addWordImageButton, "rotation", 0f, -45f)
            plusButtonAnimDown.duration = 50
            // hold the rotated position
            val plusButtonAnimUp = ObjectAnimator.ofFloat(addWordImageButton, "rotation", -45f, -45f)
            plusButtonAnimUp.duration = 500
            // rotate the button back
            val plusButtonAnimEnd = ObjectAnimator.ofFloat(addWordImageButton, "rotation", -45f, 0f)
            plusButtonAnimEnd.duration = 50
            this.playSequentially(plusButtonAnimDown, plusButtonAnimUp, plusButtonAnimEnd)
            // play the rumble and keep the button unclickable meanwhile
            this.addListener(object : UsefulAnimatorListener() {
                override fun onAnimationStart(animation: Animator) {
                    SoundManager.getInstance().playRumble()
                    addWordImageButton?.isClickable = false
                }

                // The wrong word is cleared and the button is clickable again only after the
                // rotation ends.
                override fun onAnimationEnd(animation: Animator) {
                    addWordEditText?.setText("")
                    addWordImageButton?.isClickable = true
                }
            })
            start()
        }
    }

    /**
     * Does nothing unless forceInvisible is true. It fades the help out over 350 ms and then
     * removes it from layout.
     */
    fun hideHelp(forceInvisible: Boolean) {
        if (forceInvisible) {
            containerHelp?.clearAnimation()
            containerHelp?.animate()?.alpha(0f)?.setDuration(350)?.setInterpolator(AccelerateInterpolator())?.setListener(object  : UsefulAnimatorListener(){
                override fun onAnimationEnd(animation: Animator) {
                    containerHelp?.visibility = View.GONE
                }

            })
        }
    }

    fun showHelp(answer: String) {
        // Fills the bubble from the the_correct_answer string with the given answer.
        textHelp?.text = activity.getString(R.string.the_correct_answer, answer)
        containerHelp?.let {
            it.visibility = View.VISIBLE
            // Starting from alpha 0 makes the fade-in begin transparent, even if a hide was under
            // way.
            it.alpha = 0f
            it.clearAnimation()
            // ViewPropertyAnimator keeps the last listener, so clearing it stops hideHelp's end
            // callback from hiding the container when this fade ends.
            it.animate()?.alpha(1f)?.setDuration(350)?.setInterpolator(AccelerateInterpolator())?.setListener(null)
        }
    }

    /**
     * Undoes scalePercentView: height goes back to action_bar_height and scale from 3.93 to 1,
     * over 250 ms after a 500 ms delay.
     */
    private fun downscalePercentView() {
        val params: RelativeLayout.LayoutParams? = percentProgressionFrameLayout?.layoutParams as RelativeLayout.LayoutParams

        params?.let { param ->
            val heightAnim: ValueAnimator = ValueAnimator.ofInt(param.height, activity.resources.getDimension(R.dimen.action_bar_height).toInt())
            heightAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    param.height = heightAnim.animatedValue as Int
                    percentProgressionFrameLayout?.layoutParams = param
                }

            })

            val animatorSetResult: AnimatorSet = AnimatorSet()
            animatorSetResult.playTogether(ObjectAnimator.ofFloat(progressPercentView, "scaleY", 3.93f, 1f),
                ObjectAnimator.ofFloat(progressPercentView, "scaleX", 3.93f, 1f),
                heightAnim)
            animatorSetResult.interpolator = AccelerateDecelerateInterpolator()
            animatorSetResult.addListener(object : Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }

                // The flag is cleared before draining, so each replayed id animates instead of
                // being queued again.
                override fun onAnimationEnd(animation: Animator) {
                    displayThemeWithAnimation()
                    percentAnimationRunning = false

                    // poll() returns null once the queue is empty. animFoundAnswer returns Unit,
                    // so the let result is non-null while ids remain.
                    while (animQueue.poll()?.let { animFoundAnswer(it)} != null) {
                        // each queued answer is replayed by the loop condition
                    }
                    // After the replays, the activity decides whether to show an interstitial for
                    // "ingame_success".
                    activity.checkForDisplayingInterstitial("ingame_success")
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            animatorSetResult.startDelay = 500
            animatorSetResult.duration = 250
            animatorSetResult.start()
        }
    }

    fun setJokerHasSpecialBehavior(jokerLettersHasSpecialBehavior: Boolean) {
        this.isJokerHasSpecialBehavior = jokerLettersHasSpecialBehavior
    }

    /**
     * Resets the button to ic_button_joker, which stopJokerLettersAnimation then restarts from for
     * non-premium players.
     */
    fun updateJokerLettersState() {
        jokerLettersImageButton?.setImageResource(R.drawable.ic_button_joker)
        stopJokerLettersAnimation()

        if (!isJokerHasSpecialBehavior) {
            jokerLettersImageButton?.visibility = View.VISIBLE
        }

        // When no joker is available, the button is dimmed to half opacity and disabled. The
        // isEnabled check makes repeated calls change nothing.
        if (!gameManager.jokerLettersIsAvailable()) {
            jokerLettersImageButton?.apply {
                    if (isEnabled) {
                        alpha = 0.5f
                        isEnabled = false
                        jokerFrameAnimation?.stop()

                    }
                }
            }
    }

    /**
     * For non-premium players, stops the cached or current frame animation, drops the cache and
     * starts again from the button's current drawable. Premium players are unaffected here.
     */
    fun stopJokerLettersAnimation() {
        if (!PlayerManager.isPremium()) {
            // The cast assumes the button's drawable is an AnimationDrawable.
            jokerFrameAnimation = jokerFrameAnimation ?: jokerLettersImageButton?.drawable as AnimationDrawable
            jokerFrameAnimation?.stop()
            jokerFrameAnimation = null
            startJokerLettersAnimation()
        }
    }

    /**
     * Premium players get the static premium icon, and any running frames are stopped. For others,
     * the drawable's animation is cached and started if it is not already running.
     */
    fun startJokerLettersAnimation() {
        if (PlayerManager.isPremium()) {
            jokerFrameAnimation?.takeIf {it.isRunning}?.let {
                it.stop()
            }
            jokerLettersImageButton?.setImageResource(R.drawable.ic_button_joker_premium)
        } else {

            if (jokerFrameAnimation == null) {
                jokerFrameAnimation = (jokerLettersImageButton?.drawable as AnimationDrawable)
                    .apply {
                        // The button is set as callback so each frame redraws it; setVisible(true,
                        // true) restarts from the first frame.
                        callback = jokerLettersImageButton
                        setVisible(true, true)
                    }
            }

            if (jokerFrameAnimation?.isRunning == false) {
                jokerFrameAnimation?.start()
            }

        }
    }


    /**
     * Fades the theme header back in over 250 ms; other theme types are left as they are.
     */
    internal fun displayThemeWithAnimation(){
        if (gameManager.theme?.type == Theme.TYPE_TEXT) {
            ObjectAnimator.ofFloat(themeTextTextView, "alpha", 0f, 1f).setDuration(250).start()

        } else if (gameManager.theme?.type == 3) {
            ObjectAnimator.ofFloat(themePictureImageView, "alpha", 0f, 1f).setDuration(250).start()
            ObjectAnimator.ofFloat(backgroundActionBarView, "alpha", 0f, 1f).setDuration(250).start()
        }

    }

    /**
     * While the percent view animates, the id is queued for downscalePercentView. Without a grid,
     * the activity is told at once that the find animation finished, so its flow still continues.
     */
    fun animFoundAnswer(answerId: Long){
        if(percentAnimationRunning) {
            animQueue.add(answerId)
        } else {
            // The activity's return-to-first-item movement is stopped before the grid animates the
            // found answer.
            if (scrollView?.gridView != null) {
                activity.stopReturnToFirstItemGridView()
                scrollView?.animateOnFind(answerId)
            } else {
                activity.onFindAnimationFinished()
            }

        }
    }

    /**
     * Runs only when the theme's percentFind is above the percent already shown: 40 shown and 45
     * found animates, equal values do nothing. The height grows from action_bar_height to the game
     * view height minus min_size_touch_target.
     */
    fun scalePercentView() {
        // Don't animate if percent is already complete
        if ((progressPercentView?.finalPercent ?: 0) < (gameManager.theme?.percentFind ?: 0)) {
            percentAnimationRunning = true
            val params: RelativeLayout.LayoutParams? =
                percentProgressionFrameLayout?.layoutParams as RelativeLayout.LayoutParams

            params?.let { param ->
                val heightAnim: ValueAnimator = ValueAnimator.ofInt(
                    activity.resources.getDimension(R.dimen.action_bar_height).toInt(),
                    (gameView?.height?:0) - activity.resources.getDimension(R.dimen.min_size_touch_target).toInt()
                )
                heightAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        param.height = heightAnim.animatedValue as Int
                        percentProgressionFrameLayout?.layoutParams = param
                    }

                })

                val animatorSetResult: AnimatorSet = AnimatorSet()
                animatorSetResult.playTogether(ObjectAnimator.ofFloat(progressPercentView, "scaleY", 1f, 3.93f),
                    ObjectAnimator.ofFloat(progressPercentView, "scaleX", 1f, 3.93f),
                    heightAnim
                )
                animatorSetResult.interpolator = AccelerateDecelerateInterpolator()
                animatorSetResult.addListener(object : Animator.AnimatorListener{
                    // The theme header fades out as the enlargement starts.
                    override fun onAnimationStart(animation: Animator) {
                        dismissThemeWithAnimation()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Starts the gauge replay, whose end opens the completed screen or calls
                        // downscalePercentView.
                        updateProgressPercentView(true)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })

                animatorSetResult.duration = 250
                animatorSetResult.start()
            }

        }
    }

    private fun dismissThemeWithAnimation(){
        gameManager.theme?.let {
            if (it.type == 2) {
                ObjectAnimator.ofFloat(themeTextTextView, "alpha", 1f, 0f).setDuration(250).start()

            } else if (it.type == 3) {
                cancelCopyrightAnimation()
                ObjectAnimator.ofFloat(themePictureImageView, "alpha", 1f, 0f).setDuration(250).start()
                ObjectAnimator.ofFloat(backgroundActionBarView, "alpha", 1f, 0f).setDuration(250).start()
            }
        }
    }

    fun pictureOnLongClick(view: View?){

        if (gameManager.theme is ThemePicture) {
            // Cancelling first stops an earlier overlay from hiding this one when it ends.
            cancelCopyrightAnimation()

            val animFadeIn = ObjectAnimator.ofFloat(copyrightTextView, "alpha", 0f, 1f).apply {
                interpolator = DecelerateInterpolator()
                setDuration(350)
            }

            val animFadeOut = ObjectAnimator.ofFloat(copyrightTextView, "alpha", 1f, 0f).apply {
                interpolator = DecelerateInterpolator()
                setDuration(350)
                startDelay = 3000
            }

            mAnimationSetCopyright = AnimatorSet().apply {
                playTogether(animFadeIn, animFadeOut)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    // This also runs on cancel, because Animator calls end listeners after
                    // cancelling, so the text is hidden either way.
                    override fun onAnimationEnd(animation: Animator) {
                        copyrightTextView?.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {
                        copyrightTextView?.visibility = View.VISIBLE
                        copyrightTextView?.text = (gameManager.theme as ThemePicture).copyright
                    }

                })
                start()

            }
        }
    }

    /**
     * Opens the theme picture full screen in a cancelable dialog holding a TouchImageView, with
     * the same cached-drawable placeholder lookup as setupGameView.
     */
    fun onPictureClick(){
        if (gameManager.theme is ThemePicture) {
            try {
                val dialog = Dialog(
                    activity,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen
                )
                dialog.setCancelable(true)

                val img = TouchImageView(activity)

                val bitmap: Int = activity.resources.getIdentifier(
                    (gameManager.theme as ThemePicture).cacheDrawableString,
                    "drawable",
                    activity.packageName
                )

                Picasso.get().load((gameManager.theme as ThemePicture).pictureUrl)
                    .apply { if(bitmap != 0) placeholder(bitmap)}
                    .into(img)
                dialog.setContentView(img)
                dialog.show()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                pictureOnLongClick(null)
            }
        }
    }

    fun cancelCopyrightAnimation() {
        mAnimationSetCopyright?.cancel()
    }
}
