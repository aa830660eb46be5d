/*
 * A bottom-bar tab button that starts from the unselected layout and reads its look from the
 * params passed to setup. select and unselect animate the inner ConstraintLayout between two
 * layout resources and swap the icon drawable during the transition. setup should run first,
 * because the icon swaps read params, and a null params gives a null drawable. The notification
 * dot is a separate overlay that pops in with an overshoot and is hidden again on select.
 */
package com.lanrevio.ninetyfour.percent.main.bottombar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantMediumCondensed
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.lanrevio.ninetyfour.percent.game.TransitionEventAdapter
import com.lanrevio.ninetyfour.percent.onboarding.isTutorialDoneOrNotNeeded
import com.transitionseverywhere.AutoTransition
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager

class CustomBottomNavigationButton : FrameLayout {

    /**
     * Stays null until setup runs; the transition listeners read it later, so they use safe calls.
     */
    var params: CustomBottomNavigationButtonParams? = null

    /**
     * Each constructor inflates the unselected layout, so every button begins closed until setup
     * or select opens it.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_custom_bottom_navigation_button_unselected, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.view_custom_bottom_navigation_button_unselected, this)
    }

    fun setup(params: CustomBottomNavigationButtonParams) {
        this.params = params
        findViewById<TextViewBryantMediumCondensed>(R.id.tv_title)!!.text = params.title
        if (params.initiallyOpened) {
            findViewById<ImageView>(R.id.iv_icon)!!.setImageDrawable(params.iconSelected)
            setColorToSelectedIcon(findViewById(R.id.iv_icon)!!)
            animateOpening()
        } else {
            findViewById<ImageView>(R.id.iv_icon)!!.setImageDrawable(params.iconUnselected)
        }
        // mutate keeps this tint from reaching other views that share the same background
        // drawable; the special open-tab color is used only when it is set and the tutorial check
        // passes.
        findViewById<View>(R.id.v_bg_button_selected)!!.background.mutate().setColorFilter(
                if (params.specialColorForOpenTab != null && isTutorialDoneOrNotNeeded())
                    params.specialColorForOpenTab
                else
                    params.color,
                PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * The icon is swapped at transition start, so the selected icon is shown while the button
     * widens over 300 ms.
     */
    private fun animateOpening() = animateButton(R.layout.view_custom_bottom_navigation_button_selected, 300L, object : TransitionEventAdapter() {
        override fun onTransitionStart(transition: Transition) {
            findViewById<ImageView>(R.id.iv_icon)?.run {
                setImageDrawable(params?.iconSelected)
                setColorToSelectedIcon(this)
            }
        }
    })

    /**
     * Closing runs in half the time and restores the plain icon only at transition end, so the
     * tinted selected icon stays visible while the button shrinks.
     */
    private fun animateClosing() = animateButton(R.layout.view_custom_bottom_navigation_button_unselected, 150L, object : TransitionEventAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            findViewById<ImageView>(R.id.iv_icon)!!.clearColorFilter()
            findViewById<ImageView>(R.id.iv_icon)!!.setImageDrawable(params?.iconUnselected)
        }
    })

    /**
     * The tint is applied only when a special icon color exists and the tutorial check passes;
     * otherwise the icon keeps its drawable's own colors.
     */
    fun setColorToSelectedIcon(imageView: ImageView) = params?.specialColorForIcon?.takeIf { isTutorialDoneOrNotNeeded() }?.let {
        imageView.setColorFilter(params!!.specialColorForIcon!!, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * A count of 0 shows a bold "!", a positive count shows the number, and a negative count keeps
     * whatever text was there before.
     */
    fun showRedDot(count: Int = 0) {
        findViewById<FrameLayout>(R.id.notif_polls_container)!!.run {
            alpha = 0f
            scaleX = 0f
            scaleY = 0f
            visibility = View.VISIBLE
        }
        if (count == 0) {
            // Show a "!" instead
            findViewById<TextViewBryantRegular>(R.id.tv_notif_polls)!!.run {
                text = "!"
                setTypeface(null, Typeface.BOLD)
            }
        } else if (count > 0) {
            findViewById<TextViewBryantRegular>(R.id.tv_notif_polls)!!.text = count.toString()
        }

        // Play an animation
        ValueAnimator.ofFloat(0f, 1f).let {
            it.duration = 250
            it.interpolator = OvershootInterpolator()
            // animatedFraction has the overshoot applied, so alpha and scale briefly go above 1
            // before settling at 1.
            it.addUpdateListener { _ ->
                findViewById<FrameLayout>(R.id.notif_polls_container)!!.run {
                    alpha = it.animatedFraction
                    scaleX = it.animatedFraction
                    scaleY = it.animatedFraction
                }
            }
            it.start()
        }
    }

    fun isRedDotShowing(): Boolean {
        // Only visibility is checked, so a dot still mid-animation at alpha 0 already counts as
        // showing.
        return findViewById<FrameLayout>(R.id.notif_polls_container)!!.visibility == View.VISIBLE
    }

    private fun animateButton(layout: Int, duration: Long, transitionListener: TransitionEventAdapter) {
        val constraintSet = ConstraintSet()
        // The constraints of the target layout resource are copied and then applied to the
        // existing cl_root, so the views are moved rather than re-inflated.
        constraintSet.clone(context, layout)

        val transition = AutoTransition()
        transition.setDuration(duration)
        transition.setInterpolator(AccelerateDecelerateInterpolator())
        transition.addListener(transitionListener)

        // beginDelayedTransition must come before applyTo, or the constraint change would jump
        // into place without animating.
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.cl_root)!!, transition)
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.cl_root))
    }

    fun select() {
        // The dot is hidden at once with GONE, not animated out, when the tab opens.
        findViewById<FrameLayout>(R.id.notif_polls_container)!!.visibility = View.GONE
        animateOpening()
    }

    fun unselect() {
        animateClosing()
    }
}
