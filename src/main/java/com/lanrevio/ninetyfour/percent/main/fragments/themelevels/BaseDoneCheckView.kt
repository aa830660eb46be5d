/*
 * A FrameLayout that inflates the done-check layout in each constructor and lets callers paint it
 * as a rounded shape of one color, with the checkmark image tinted and shown, or hidden. setup
 * builds a new background drawable on every call, so each call fully replaces the previous look.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.themelevels

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.lanrevio.ninetyfour.percent.R

open class BaseDoneCheckView : FrameLayout {

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        View.inflate(context, R.layout.view_theme_level_done_check, this)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        View.inflate(context, R.layout.view_theme_level_done_check, this)
    }

    /**
     * A null checkMarkColor, which is the default, hides the checkmark and leaves only the colored
     * background.
     */
    fun setup(@ColorInt backgroundColor: Int, @ColorInt checkMarkColor: Int? = null) {
        val drawable = GradientDrawable()
        drawable.cornerRadius = resources.getDimension(R.dimen.half_radius_general)
        drawable.setColor(backgroundColor)

        if (checkMarkColor != null) {
            setCheckMarkColor(checkMarkColor)
            findViewById<ImageView>(R.id.iv_checkmark)!!.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_checkmark)!!.visibility = View.GONE
        }

        background = drawable
    }

    private fun setCheckMarkColor(checkMarkColor: Int?) {
        if (checkMarkColor == null) {
            findViewById<ImageView>(R.id.iv_checkmark)!!.visibility = View.GONE
            return
        }

        val checkMark = findViewById<ImageView>(R.id.iv_checkmark)!!
        // Mutating first keeps the color filter on this image's drawable instead of on state
        // shared with other views using the same resource. MULTIPLY multiplies the image's pixels
        // by the given color.
        val wrapped = checkMark.drawable.mutate()
        wrapped.setColorFilter(checkMarkColor, PorterDuff.Mode.MULTIPLY)
        checkMark.visibility = View.VISIBLE
    }
}
