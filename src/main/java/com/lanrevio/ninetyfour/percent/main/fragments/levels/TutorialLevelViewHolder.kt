/*
 * Builds the tutorial card in a RecyclerView list and animates how it appears and disappears. bind
 * sets the title and sets up three TutorialThemeView children from the level's first three themes,
 * giving each a letter, a colour and a lock flag. animate grows the item from zero height to its
 * natural height. When that ends it starts a chain of two ConstraintSet transitions: a fade into
 * the constraints of one layout, then, once the fade ends, an AutoTransition into a second layout.
 * hide shrinks the item's height to zero.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.lanrevio.ninetyfour.percent.game.AnimatorEventAdapter
import com.lanrevio.ninetyfour.percent.game.TransitionEventAdapter
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevel
import com.transitionseverywhere.AutoTransition
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.gardenor.kutil.view.setHeight

class TutorialLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Reads themes[0] to themes[2] directly, so the list must hold at least three entries or this
     * throws. Each child view is looked up with a nullable findViewById, so a layout without that
     * id skips that view. Example: themes[0] finished and themes[1] not gives B unlocked and C
     * locked.
     */
    fun bind(activity: AppCompatActivity, tutorialLevel: TutorialLevel) {
        itemView.findViewById<TextViewBryantRegular>(R.id.tv_tutorial_title)?.let {
            it.text = itemView.context.getString(2131821355)
        }
        // Each theme stays locked until the previous one is finished
        itemView.findViewById<TutorialThemeView>(R.id.tutorial_A)?.let {
            it.setup(activity, "A", "#50C3F1", tutorialLevel, tutorialLevel.themes[0], 0, false)
        }
        itemView.findViewById<TutorialThemeView>(R.id.tutorial_B)?.let {
            it.setup(activity, "B", "#FFC36B", tutorialLevel, tutorialLevel.themes[1], 1, tutorialLevel.themes[0].isFinished.not())
        }
        itemView.findViewById<TutorialThemeView>(R.id.tutorial_C)?.let {
            it.setup(activity, "C", "#49D8B5", tutorialLevel, tutorialLevel.themes[2], 2, tutorialLevel.themes[1].isFinished.not())
        }
    }

    /**
     * Animates only the height, from its current value down to 0 over 1000 ms with easing at both
     * ends. The view stays attached and visible, just zero pixels tall.
     */
    fun hide() {
        val va = ValueAnimator.ofInt(itemView.height, 0)
        val mDuration = 1000
        va.apply {
            duration = mDuration.toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { valueAnimator -> itemView.setHeight(valueAnimator.animatedValue as Int) }
            start()
        }
    }

    fun animate() {
        // Measuring with UNSPECIFIED on both axes gives the content's natural height as the
        // target, whatever height the item has right now.
        itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val va = ValueAnimator.ofInt(0, itemView.measuredHeight)
        val mDuration = 400
        va.apply {
            duration = mDuration.toLong()
            addUpdateListener { valueAnimator -> itemView.setHeight(valueAnimator.animatedValue as Int) }
            // The themes are revealed only after the height animation finishes, so the constraint
            // transitions run inside a fully expanded container.
            addListener(object : AnimatorEventAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    showThemes()
                }
            })
            start()
        }
    }

    /**
     * Second stage of the reveal chain. The Fade's end listener starts orderThemesAnimation, so
     * the stages run strictly one after another, never overlapping.
     */
    private fun showThemes() {
        // The `!!` throws if the inflated item has no container with this id.
        val constraintLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_tutorial_container)!!
        val constraintSet2 = ConstraintSet()
        constraintSet2.clone(itemView.context, R.layout.item_home_tutorial_level_anim_2)

        val fade = Fade()
        fade.duration = 500
        fade.interpolator = AccelerateDecelerateInterpolator()
        fade.addListener(object : TransitionEventAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                orderThemesAnimation()
            }
        })
        // beginDelayedTransition must come before applyTo: it records the current layout, and the
        // constraint change that follows is then animated instead of snapping into place.
        TransitionManager.beginDelayedTransition(constraintLayout, fade)
        constraintSet2.applyTo(constraintLayout)
    }

    /**
     * Final stage. AutoTransition fades views out, animates bounds changes and fades views in, so
     * the themes move to the positions defined by the third layout's constraints.
     */
    private fun orderThemesAnimation() {
        val constraintLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_tutorial_container)!!
        val constraintSet3 = ConstraintSet()
        constraintSet3.clone(itemView.context, R.layout.item_home_tutorial_level_anim_3)

        val changeBounds = AutoTransition()
        changeBounds.duration = 500
        changeBounds.interpolator = AccelerateDecelerateInterpolator()

        TransitionManager.beginDelayedTransition(constraintLayout, changeBounds)
        constraintSet3.applyTo(constraintLayout)
    }

}
