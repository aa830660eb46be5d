/*
 * Keeps the non-null theme levels given to setup and derives star counts from them.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel

import java.util.ArrayList

class ThemeLevelDelegate {

    var themeLevels: List<ThemeLevel> = ArrayList()
        private set

    fun setup(themeLevels: List<ThemeLevel?>) {
        this.themeLevels = themeLevels.filterNotNull()
    }

    fun setBackgroundColor(backgroundColor: Int) {

    }

    fun countTotalStars() : Int {
        // Each level is worth three stars, so 5 levels give a maximum of 15.
        return themeLevels.size * 3
    }

    fun countStars() : Int {
        return themeLevels.sumBy { it.totalStarsUnlocked }
    }
}
