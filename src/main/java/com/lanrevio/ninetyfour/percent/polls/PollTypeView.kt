/*
 * A poll button card that inflates view_poll_type into itself. setup fills in the name, icon,
 * background colour and badge visibility. setupBackground builds a pressed/normal
 * StateListDrawable from two separately mutated copies of one layer drawable. updateNotifNumber
 * writes the badge count, or hides the badge when the count is zero or less.
 */
package com.lanrevio.ninetyfour.percent.polls

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.support.annotation.AttrRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantMedium
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.lanrevio.ninetyfour.percent.customview.ThemeFrameLayoutForLevelActivity
import com.lanrevio.ninetyfour.percent.utils.ColorUtils

class PollTypeView : ThemeFrameLayoutForLevelActivity {
    /**
     * Every constructor inflates the same layout, so the child views exist whichever path built
     * the view.
     */
    constructor(context: Context?) : super(context) {
        ThemeFrameLayoutForLevelActivity.inflate(getContext(), R.layout.view_poll_type, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        ThemeFrameLayoutForLevelActivity.inflate(getContext(), R.layout.view_poll_type, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, @AttrRes defStyle: Int) : super(context, attrs, defStyle) {
        ThemeFrameLayoutForLevelActivity.inflate(getContext(), R.layout.view_poll_type, this)
    }

    /**
     * hasNotifPoll only toggles the badge visibility, and the badge text is set by
     * updateNotifNumber.
     */
    fun setup(name: String, @DrawableRes icon: Int, color: Int, hasNotifPoll: Boolean) {
        findViewById<TextViewBryantMedium>(R.id.poll_name).text = name
        findViewById<ImageView>(R.id.icon).setImageResource(icon)

        setupBackground(color)

        if (hasNotifPoll) {
            findViewById<FrameLayout>(R.id.notif_polls_container).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.notif_polls_container).visibility = View.GONE
        }
    }

    fun setupBackground(color: Int) {

        // mutate() gives each copy its own state, so setColor does not change other drawables
        // loaded from the same resource. The casts need layer bg_color to be a GradientDrawable.
        val drawableNormal = ContextCompat.getDrawable(context, R.drawable.bg_color_with_rounded_corner).mutate() as LayerDrawable
        (drawableNormal.findDrawableByLayerId(R.id.bg_color) as GradientDrawable).setColor(color)
        val drawablePressed = ContextCompat.getDrawable(context, R.drawable.bg_color_with_rounded_corner).mutate() as LayerDrawable
        (drawablePressed.findDrawableByLayerId(R.id.bg_color) as GradientDrawable).setColor(ColorUtils.setColorMinusBrightness(color, .15f))

        val background = StateListDrawable()
        // StateListDrawable picks the first matching entry, and the empty state set matches any
        // state, so the pressed entry must be added first.
        background.addState(intArrayOf(android.R.attr.state_pressed), drawablePressed)
        background.addState(intArrayOf(), drawableNormal)
        this.background = background
    }

    fun updateNotifNumber(numberTheme: Int) {
        // For example, 0 or -1 hides the badge, while 3 shows "3".
        if (numberTheme <= 0) {
            findViewById<FrameLayout>(R.id.notif_polls_container).visibility = View.GONE
        } else {
            findViewById<TextViewBryantRegular>(R.id.tv_notif_polls).text = numberTheme.toString()
            findViewById<FrameLayout>(R.id.notif_polls_container).visibility = View.VISIBLE
        }
    }
}
