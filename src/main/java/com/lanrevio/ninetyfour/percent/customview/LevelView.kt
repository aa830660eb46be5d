/*
 * Shows one level as a rounded card. Each constructor hides the card and inflates layoutId. setup
 * then binds a Theme: text for ThemeText, a Picasso-loaded picture for ThemePicture, a completed
 * badge in place of the progress view once the theme is finished, a pressed-state background from
 * the theme palette, and a click sound before the callback. The first setup slides the card in
 * from the right screen edge while fading it in, staggered by indexLevel, and then starts the
 * progress animation; later calls start the progress animation at once. The star-shine methods
 * only build animators, which the caller must start.
 */
package com.lanrevio.ninetyfour.percent.customview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.ThemePicture
import com.lanrevio.ninetyfour.percent.model.ThemeText
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.squareup.picasso.Picasso
import com.gardenor.util.screen.ScreenUtil

open class LevelView : CardView {

    /**
     * False until the first setup has run. startUIAnimation reads it so the slide-in plays only
     * once; both the end of setup and the end of the slide-in set it.
     */
    private var enterAnimationDone: Boolean = false

    /**
     * Image put into iv_level_completed when the theme is finished; subclasses can override it.
     */
    protected open val levelCompletedRes: Int
        get() = 2131231221

    /**
     * Read by both constructors, so an overriding getter that reads subclass state sees that state
     * before it is initialised.
     */
    @get:LayoutRes
    open val layoutId: Int
        get() = R.layout.view_theme_level

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Hidden until the enter animation fades it in
        this.alpha = 0f
        FrameLayout.inflate(context, layoutId, this)

        // Turning preventCornerOverlap off keeps CardView from adding padding to stop content
        // overlapping the rounded corners.
        radius = resources.getDimension(R.dimen.radius_general)
        preventCornerOverlap = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Hidden until the enter animation fades it in
        this.alpha = 0f
        FrameLayout.inflate(context, layoutId, this)

        radius = resources.getDimension(R.dimen.radius_general)
        preventCornerOverlap = false
    }


    @JvmOverloads
    fun setup(theme: Theme, indexLevel: Int, onLevelViewClick: (Theme, Int) -> Unit, fromLocalizationPage: Boolean = false) {
        // Set percent view
        (findViewById<View>(R.id.progress_percent_view) as ProgressPercentView?)?.finalPercent = theme.percentFind

        if (theme is ThemeText) {
            (findViewById<View>(R.id.tv_theme_title) as TextViewBryantRegular?)?.text = theme.description
        } else if (theme is ThemePicture) {
            try {
                FirebaseCrashlytics.getInstance().log("1 LevelActivity Drawable Resource ID : " + theme.cacheDrawableString)
                val picasso = Picasso.get()
                picasso.setLoggingEnabled(true)
                val creator = picasso.load(theme.pictureUrl)
                // On the localization page, a bundled drawable named by cacheDrawableString is
                // shown while the URL loads.
                if (fromLocalizationPage) {
                    creator.placeholder(resources.getIdentifier(theme.cacheDrawableString, "drawable", context.packageName))
                }
                creator.into(findViewById<View>(R.id.iv_theme_picture) as ImageView)
            } catch (e: OutOfMemoryError) {
                FirebaseCrashlytics.getInstance().recordException(e)
                System.gc()
            }

        }

        // A finished theme swaps the progress view for the completed badge. Because the progress
        // view is then GONE, the visibility checks in startUIAnimation skip its animation.
        if (theme.isFinished) {
            val levelCompletedView = findViewById<View>(R.id.iv_level_completed) as ImageView
            levelCompletedView.setImageResource(levelCompletedRes)
            levelCompletedView.visibility = View.VISIBLE
            val progressPercentView = findViewById<View>(R.id.progress_percent_view) as ProgressPercentView
            progressPercentView.visibility = View.GONE
        }

        // Makes the progress view's start percent equal to the final percent set at the top of
        // setup.
        if (childCount > 0 && getChildAt(0) != null) {
            (findViewById<View>(R.id.progress_percent_view) as ProgressPercentView).setStartPercent((findViewById<View>(R.id.progress_percent_view) as ProgressPercentView).finalPercent)
        }

        // Runs before enterAnimationDone is set below, so the first setup plays the slide-in and
        // later calls only restart the progress animation.
        startUIAnimation(indexLevel)

        setCardBackgroundColor(getColorStateList(theme))

        setOnClickListener {
            SoundManager.getInstance().playClicWoosh1_2()
            onLevelViewClick(theme, indexLevel)
        }

        enterAnimationDone = true
    }

    /**
     * The pressed state comes first because a ColorStateList uses the first matching state set,
     * and the empty set matches every other state. Pressed uses the palette background passed
     * through setColorMinusBrightness with 0.15.
     */
    protected open fun getColorStateList(theme: Theme): ColorStateList {
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
        val colors = intArrayOf(ColorUtils.setColorMinusBrightness(theme.palette.backgroundColor, 0.15f), theme.palette.backgroundColor)

        return ColorStateList(states, colors)
    }

    private fun startUIAnimation(indexLevel: Int) {

        if (!enterAnimationDone) {
            val animatorSet = AnimatorSet()

            val levelAlphaAnimator = ObjectAnimator.ofFloat(this@LevelView, "alpha", 0f, 1f)
            levelAlphaAnimator.interpolator = AccelerateInterpolator()

            // Moves from an x equal to the screen width, just past the right edge, to
            // margin_level.
            val levelXAnimator = ObjectAnimator.ofFloat(this@LevelView, "x",
                    ScreenUtil.getScreenWidth(context).toFloat(),
                    resources.getDimension(R.dimen.margin_level))
            levelXAnimator.interpolator = DecelerateInterpolator()

            // Each card waits 350 ms plus 100 ms per index, so index 0 starts at 350 ms and index
            // 3 at 650 ms, giving a cascade; each move then lasts 350 ms.
            animatorSet.duration = 350
            animatorSet.startDelay = ((350 + 100 * indexLevel).toLong())
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // The progress view animates only after the card has arrived, and only while it is
                // visible, so finished themes skip it.
                override fun onAnimationEnd(animation: Animator) {
                    enterAnimationDone = true
                    if (findViewById<View>(R.id.progress_percent_view) != null) {
                        val viewById = findViewById<View>(R.id.progress_percent_view)
                        if ((viewById as ProgressPercentView).visibility == View.VISIBLE) {
                            viewById.startAnimation(500)
                        }
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })

            animatorSet.playTogether(levelAlphaAnimator, levelXAnimator)
            animatorSet.start()

        } else {

            // When the slide-in has already played, the progress animation starts right away, with
            // the same visibility check.
            if (findViewById<View>(R.id.progress_percent_view) != null) {
                val viewById = findViewById<View>(R.id.progress_percent_view)
                if ((viewById as ProgressPercentView).visibility == View.VISIBLE) {
                    viewById.startAnimation(500)
                }
            }

        }
    }

    /**
     * Fades iv_star_shine in after startDelay. The view is made visible only when the animation
     * starts, so it stays hidden through the delay.
     */
    fun getDisplayStarShineAnimator(startDelay: Long): ObjectAnimator {
        val objectAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.iv_star_shine) as ImageView, "alpha", 0f, 1f)
        objectAnimator.duration = 350
        objectAnimator.startDelay = startDelay
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                (findViewById<View>(R.id.iv_star_shine) as ImageView).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        return objectAnimator
    }

    /**
     * The reverse of the display animator, with no delay. At the end the view becomes INVISIBLE,
     * so it keeps its space in the layout.
     */
    fun getDismissStarShineAnimator(): ObjectAnimator {
        val objectAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.iv_star_shine) as ImageView, "alpha", 1f, 0f)
        objectAnimator.duration = 350
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                (findViewById<View>(R.id.iv_star_shine) as ImageView).visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        return objectAnimator
    }
}
