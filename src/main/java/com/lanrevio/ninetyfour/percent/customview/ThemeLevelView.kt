/*
 * A LevelView for the themes screen that colors each level by whether its theme is finished and
 * uses a theme check icon for completed levels.
 */
package com.lanrevio.ninetyfour.percent.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.utils.ColorUtils

class ThemeLevelView : LevelView {
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun getColorStateList(theme: Theme): ColorStateList {
        val states: Array<IntArray>
        val colors: IntArray
        val color: Int

        states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
        if (theme.isFinished) {
            color = ContextCompat.getColor(context, R.color.bottom_bar_themes)
        } else {
            color = ContextCompat.getColor(context, R.color.theme_level_blue)
        }
        // The pressed state uses the base color darkened by 0.15; all other states use the plain
        // color. The empty state set comes last, so the pressed color wins while touched.
        colors = intArrayOf(ColorUtils.setColorMinusBrightness(color, 0.15f), color)

        return ColorStateList(states, colors)
    }

    override val levelCompletedRes: Int
        get() = R.drawable.ic_check_theme
}
