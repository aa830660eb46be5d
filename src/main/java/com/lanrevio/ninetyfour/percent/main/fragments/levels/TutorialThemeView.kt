/*
 * A ConstraintLayout that draws one tutorial theme tile in one of three states: locked, unlocked
 * or finished. Both constructors inflate the same child layout into this view, and setup picks the
 * state from isLocked and the theme's isFinished. Each state builds rounded GradientDrawable
 * shapes and puts them into a StateListDrawable background, then colours the letter and tints the
 * icon. The unlocked and finished states also attach a click listener that opens
 * TutorialGameActivity with the theme, the level and the theme id.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevel
import com.lanrevio.ninetyfour.percent.onboarding.TutorialGameActivity
import com.lanrevio.ninetyfour.percent.utils.ColorUtils

class TutorialThemeView : ConstraintLayout {

    /**
     * Used as the letter colour in the locked and unlocked states, and as the fill in the finished
     * state.
     */
    private val whiteColor by lazy { Color.parseColor("#FFFFFF") }

    /**
     * Neither constructor takes only a Context, so the view is built from XML or with attributes
     * passed in.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val tutorialView = View.inflate(context, R.layout.view_tutorial_theme, this)
        tutorialView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val tutorialView = View.inflate(context, R.layout.view_tutorial_theme, this)
        tutorialView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * isLocked wins over isFinished, so a finished theme whose lock flag is true is still drawn as
     * locked. Color.parseColor throws IllegalArgumentException for a colour string it cannot
     * parse.
     */
    fun setup(activity: AppCompatActivity, letter: String, color: String, tutorialLevel: TutorialLevel,
              theme: Theme, tutorialThemeId: Int, isLocked: Boolean) {
        with(findViewById<TextViewBryantRegular>(R.id.tv_letter)!!) {
            text = letter
        }
        if (isLocked) {
            createLockedLevel()
        } else {
            if (theme.isFinished) {
                createFinishedLevel(activity, theme, tutorialLevel, tutorialThemeId, Color.parseColor(color))
            } else {
                createUnlockedLevel(activity, theme, tutorialLevel, tutorialThemeId, Color.parseColor(color))
            }
        }
    }

    /**
     * Locked tile: grey_lock fill, zero-width transparent stroke, and a null pressed shape, so
     * pressing does not swap in a darker shape.
     */
    private fun createLockedLevel() {
        val defaultShape = createLevelShape(Color.TRANSPARENT, 0, ContextCompat.getColor(context, R.color.grey_lock))
        setBackground(createStateListDrawable(defaultShape, null))

        findViewById<TextViewBryantRegular>(R.id.tv_letter)!!.setTextColor(whiteColor)
        // MULTIPLY with a translucent black darkens and dims the icon rather than recolouring it.
        setupIcon(2131231144, Color.parseColor("#40000000"))
    }

    /**
     * Unlocked tile: the theme colour is both the fill and the zero-width stroke. The pressed
     * shape is the same fill darkened by 0.1 through ColorUtils.setColorMinusBrightness.
     */
    private fun createUnlockedLevel(activity: AppCompatActivity, theme: Theme, level: TutorialLevel,
                                    tutorialThemeId: Int, color: Int) {
        val defaultShape = createLevelShape(color, 0, color)
        val pressedShape = createLevelShape(0, 0, ColorUtils.setColorMinusBrightness(color, 0.1f))
        findViewById<TextViewBryantRegular>(R.id.tv_letter)!!.setTextColor(whiteColor)
        setupIcon(2131231220, Color.parseColor("#40000000"))
        setBackground(createStateListDrawable(defaultShape, pressedShape))
        setOnClickListener {
            TutorialGameActivity.openMe(activity, theme, level, tutorialThemeId)
        }
    }

    /**
     * Finished tile is the reverse of the unlocked one: a white fill with a stroke_medium_general
     * border in the theme colour, and the letter and icon in that colour too. When pressed, both
     * the border and the fill are darkened by 0.1.
     */
    private fun createFinishedLevel(activity: AppCompatActivity, theme: Theme, level: TutorialLevel,
                                    tutorialThemeId: Int, color: Int) {
        val strokeWidth = context.resources.getDimensionPixelSize(R.dimen.stroke_medium_general)
        val defaultShape = createLevelShape(color, strokeWidth, whiteColor)
        val pressedShape = createLevelShape(ColorUtils.setColorMinusBrightness(color, 0.1f), context.resources.getDimensionPixelSize(R.dimen.stroke_medium_general), ColorUtils.setColorMinusBrightness(whiteColor, 0.1f))
        findViewById<TextViewBryantRegular>(R.id.tv_letter)!!.setTextColor(color)
        setupIcon(2131231220, color)
        setBackground(createStateListDrawable(defaultShape, pressedShape))
        setOnClickListener {
            TutorialGameActivity.openMe(activity, theme, level, tutorialThemeId)
        }
    }

    /**
     * Order matters. StateListDrawable uses the first entry whose state spec matches, and the
     * empty spec matches every state, so the pressed entry must be added before it.
     */
    private fun createStateListDrawable(defaultShape: GradientDrawable, pressedShape: GradientDrawable?): StateListDrawable {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed), pressedShape)
        drawable.addState(intArrayOf(), defaultShape)
        return drawable
    }

    /**
     * MULTIPLY multiplies each icon pixel by tintColor, so the theme colour shows on white areas
     * of the image.
     */
    private fun setupIcon(resId: Int, tintColor: Int) : ImageView {
        val ivLevelCompleted = findViewById<ImageView>(R.id.iv_level_completed)!!
        ivLevelCompleted.setImageResource(resId)
        ivLevelCompleted.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
        return ivLevelCompleted
    }

    /**
     * Parameters run stroke colour, stroke width, fill colour. A width of 0 draws no visible
     * stroke, whatever strokeColor is.
     */
    private fun createLevelShape(strokeColor: Int, strokeWidth: Int, mainColor: Int) : GradientDrawable {
        val defaultShape = GradientDrawable()
        defaultShape.cornerRadius =  context.resources.getDimension(R.dimen.radius_tutorial_theme)
        defaultShape.setStroke(strokeWidth, strokeColor)
        defaultShape.setColor(mainColor)

        return defaultShape
    }
}
