/*
 * Chooses one of three looks for a single star mark on a theme level row.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.themelevels

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.lanrevio.ninetyfour.percent.R

class ThemeLevelDoneCheckView : BaseDoneCheckView {

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * allStarsUnlocked takes precedence: a green background with a white check. Otherwise, if only
     * this star is unlocked, the mark is white with a green check. If neither holds, it gets a
     * translucent dark background and the check is hidden.
     */
    fun setup(firstStarUnlocked: Boolean, allStarsUnlocked: Boolean) {
        val whiteColor = Color.parseColor("#FFFFFF")
        val greenColor = ContextCompat.getColor(context, R.color.bottom_bar_themes)

        if (allStarsUnlocked) {
            setup(greenColor, whiteColor)
        } else if (firstStarUnlocked) {
            setup(whiteColor, greenColor)
        } else {
            setup(Color.parseColor("#40000000"))
        }
    }

}
