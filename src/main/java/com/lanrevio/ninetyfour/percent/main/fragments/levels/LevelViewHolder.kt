/*
 * Draws one level tile in one of three looks: locked (lock icon, optional event ribbon, grey
 * card), unlocked with every star earned (white card with a stroke, stars and number in the level
 * color), or unlocked with some stars (card in the level color, white text, unearned stars
 * dimmed). bind is the only entry point. It reloads the star images, picks the look from the
 * level's unlock flag and the tutorial checks, and has the chosen builder fill a fresh
 * StateListDrawable that becomes the tile background. When the optional Event supplies star,
 * ribbon or dim-star resources they replace the defaults, and clicks reach the fragment only while
 * the tile is not disabled.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager
import com.lanrevio.ninetyfour.percent.model.Level
import com.lanrevio.ninetyfour.percent.model.ui.Event
import com.lanrevio.ninetyfour.percent.onboarding.isABTestAllowingTutorial
import com.lanrevio.ninetyfour.percent.onboarding.isTutorialDoneOrNotNeeded
import com.lanrevio.ninetyfour.percent.utils.ColorUtils

class LevelViewHolder(itemView: View, val fragment: LevelsFragment, private val event: Event?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up once per holder and reused on every bind as rows are recycled, so each
     * look must set every visibility, color and layout param it relies on.
     */
    private var levelLayout: LinearLayout? = itemView.findViewById(R.id.levelLayout)
    private var levelFl: FrameLayout? = itemView.findViewById(R.id.levelFl)
    private var numLevel: TextView? = itemView.findViewById(R.id.numLevelTv)

    private var lock: ImageView? = itemView.findViewById(R.id.lockImg)
    private var star1: ImageView? = itemView.findViewById(R.id.starImg1)
    private var star2: ImageView? = itemView.findViewById(R.id.starImg2)
    private var star3: ImageView? = itemView.findViewById(R.id.starImg3)
    private var ribbon: ImageView? = itemView.findViewById(R.id.ribbonImg)

    fun bind(level: Level, isLevelDisabled: Boolean) {

        // New drawables are built on every bind, so no stroke or pressed state carries over from
        // the level this recycled row showed before.
        val clickDrawable = StateListDrawable()

        val background = GradientDrawable()
        background.cornerRadius = itemView.context.resources.getDimension(R.dimen.radius_general)
        val clickDrawableStrokePress = GradientDrawable()
        clickDrawableStrokePress.cornerRadius = itemView.context.resources.getDimension(R.dimen.radius_general)

        val stars = arrayOf(star1, star2, star3)

        // Star images are reloaded before any tinting, so the color filters applied later act on
        // fresh drawables rather than ones tinted for a previous level.
        for (i in 0..2) {
            val star = stars[i]

            if (event?.starDrawableRes != null) {
                star?.setImageResource(event.starDrawableRes)
            } else {
                star?.setImageResource((R.drawable.ic_home_star_unlocked))
            }
        }

        numLevel?.text = level.numLevelStr

        // A level looks unlocked only when isUnlock is set and either the A/B test does not allow
        // the tutorial or the tutorial is done or not needed. An unlocked level while the tutorial
        // is still pending falls through to the locked look.
        if (level.isUnlock && isABTestAllowingTutorial() && isTutorialDoneOrNotNeeded()) {
            createUnlockedLevel(level, background, clickDrawableStrokePress, clickDrawable)
        } else if (level.isUnlock && !isABTestAllowingTutorial()) {
            createUnlockedLevel(level, background, clickDrawableStrokePress, clickDrawable)
        } else {
            createLockedLevel(background, clickDrawable, isLevelDisabled)
        }

        levelLayout?.background = clickDrawable
        // The listener is replaced on each bind. A disabled tile still receives the click but does
        // not forward it to the fragment.
        levelLayout?.setOnClickListener {
            if (!isLevelDisabled) {
                fragment.onLevelClick(level)
            }
        }
    }

    private fun createUnlockedLevel(level: Level, background: GradientDrawable, clickDrawableStrokePress: GradientDrawable, clickDrawable: StateListDrawable) {
        // create colored level with stars

        // clean ui
        lock?.visibility = View.GONE
        star1?.visibility = View.VISIBLE
        star2?.visibility = View.VISIBLE
        star3?.visibility = View.VISIBLE
        // Width 0 with weight 0.64 lets the weight size the number frame, wider than the 0.48 used
        // for locked tiles.
        levelFl?.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.64f)
        ribbon?.visibility = View.GONE

        // stars color
        if (level.allStarsUnlocked()) {
            val stars = arrayOf(star1, star2, star3)

            for (i in 0..2) {
                val star = stars[i]

                // mutate() gives this view its own drawable state, so the filter does not tint
                // other views using the same star resource.
                star?.drawable?.mutate()?.setColorFilter(HomeLevelManager.getBackgroundColorOfLevel(level), PorterDuff.Mode.MULTIPLY)
            }

            background.setStroke(itemView.context.resources.getDimension(R.dimen.stroke_general).toInt(), HomeLevelManager.getBackgroundColorOfLevel(level))
            background.setColor(Color.WHITE)

            clickDrawableStrokePress.setStroke(itemView.context.resources.getDimension(R.dimen.stroke_general).toInt(), HomeLevelManager.getBackgroundColorOfLevel(level))
            clickDrawableStrokePress.setColor(ColorUtils.setColorAlpha(HomeLevelManager.getBackgroundColorOfLevel(level), 20))

            // The pressed entry must be added before the empty state set, because a
            // StateListDrawable uses the first matching entry and the empty set matches every
            // state.
            clickDrawable.addState(intArrayOf(android.R.attr.state_pressed), clickDrawableStrokePress)
            clickDrawable.addState(intArrayOf(), background)

            numLevel?.setTextColor(HomeLevelManager.getBackgroundColorOfLevel(level))

        } else {
            // DISABLE SOME STARS
            val stars = arrayOf(star1, star2, star3)
            var count = 0
            var isStarUnlocked: Boolean

            // count follows the loop index, so stars 0, 1 and 2 are checked against the first,
            // second and third unlock. For example, a level with only its first star shows white,
            // dimmed, dimmed.
            for (i in 0..2) {
                val star = stars[i]

                isStarUnlocked = when (count) {
                    0 -> {
                        level.firstStarUnlock()
                    }
                    1 -> {
                        level.secondStarUnlock()
                    }
                    2 -> {
                        level.thirdStarUnlock()
                    }
                    else -> false
                }


                setupStarsUnlock(star, isStarUnlocked)
                count++
            }

            // colored level
            numLevel?.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_white))

            background.setStroke(0, Color.TRANSPARENT)
            background.setColor(HomeLevelManager.getBackgroundColorOfLevel(level))

            clickDrawableStrokePress.setStroke(0, Color.TRANSPARENT)
            clickDrawableStrokePress.setColor(ColorUtils.setColorMinusBrightness(HomeLevelManager.getBackgroundColorOfLevel(level), 0.1f))

            clickDrawable.addState(intArrayOf(android.R.attr.state_pressed), clickDrawableStrokePress)
            clickDrawable.addState(intArrayOf(), background)
        }
    }

    /**
     * Hides the stars and shows the lock. isLevelDisabled chooses grey_disabled over grey_lock for
     * the card.
     */
    private fun createLockedLevel(background: GradientDrawable, clickDrawable: StateListDrawable, isLevelDisabled: Boolean) {
        // create colored level and show lock

        // clean ui
        lock?.visibility = View.VISIBLE
        star1?.visibility = View.GONE
        star2?.visibility = View.GONE
        star3?.visibility = View.GONE
        if (event?.ribbonDrawableRes != null) {
            ribbon?.visibility = View.VISIBLE
            ribbon?.setImageResource(event.ribbonDrawableRes)
        } else {
            ribbon?.visibility = View.GONE
        }

        // colored level, with lock
        numLevel?.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_white))

        lock?.drawable?.mutate()?.setColorFilter(Color.parseColor("#19000000"), PorterDuff.Mode.MULTIPLY)

        background.setStroke(0, Color.TRANSPARENT)
        background.setColor(ContextCompat.getColor(itemView.context, if (isLevelDisabled) R.color.grey_disabled else R.color.grey_lock))

        clickDrawable.addState(intArrayOf(android.R.attr.state_pressed), null)
        clickDrawable.addState(intArrayOf(), background)

        levelFl?.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.48f)
    }

    /**
     * Multiplying by white leaves every channel unchanged, so an earned star keeps its image
     * colors. An unearned star is multiplied by the event's starColorFilterRes color when that is
     * set, otherwise by the fixed default color.
     */
    private fun setupStarsUnlock(star: ImageView?, unlocked: Boolean) {
        if (unlocked) {
            star?.drawable?.mutate()?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        } else {
            if (event?.starColorFilterRes != null) {
                star?.drawable?.mutate()?.setColorFilter(ContextCompat.getColor(AppController.getInstance(), event.starColorFilterRes), PorterDuff.Mode.MULTIPLY)
            } else {
                star?.drawable?.mutate()?.setColorFilter(Color.parseColor("#19000000"), PorterDuff.Mode.MULTIPLY)
            }

        }
    }

}
