/*
 * Holds shared level state for the home screen: the campaign level list, star totals, the last
 * unlocked level, and the theme and campaign delegates. setLevelList replaces the list and resets
 * totalStarsUnlocked to 0. The totals and lastLevelUnlocked are recomputed only when updateStars
 * is called afterwards.
 */
package com.lanrevio.ninetyfour.percent.manager

import androidx.core.content.ContextCompat
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.main.fragments.levels.CampaignDelegate
import com.lanrevio.ninetyfour.percent.main.fragments.levels.ThemeLevelDelegate
import com.lanrevio.ninetyfour.percent.model.Level
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevel
import com.lanrevio.ninetyfour.percent.model.ui.Event
import com.lanrevio.ninetyfour.percent.onboarding.getStarsForTutorial
import com.lanrevio.ninetyfour.percent.onboarding.getTotalStarsForTutorial

/**
 * Manager for home thematic and campaign
 */
object HomeLevelManager {

    val themeLevelDelegate = ThemeLevelDelegate()
    internal val campaignDelegate = CampaignDelegate()

    var tutorialLevel: TutorialLevel? = null
    var lastLevelUnlocked: Level? = null
        private set
    var totalStars: Int = 0
        private set
    var totalStarsUnlocked: Int = 0
    val levelList: ArrayList<Level> = ArrayList()
    private val mEvent = Event.current

    fun setLevelList(lvlList: ArrayList<Level>) {
        levelList.clear()
        levelList.addAll(lvlList)
        initLevelVariables()
    }

    private fun initLevelVariables() {
        totalStarsUnlocked = 0
    }

    /**
     * Tutorial stars are added to both totals. lastLevelUnlocked changes only if some level is
     * flagged, so otherwise it keeps its earlier value, even after the list has been replaced.
     */
    fun updateStars() {
            totalStars = countTotalStars(levelList) + getTotalStarsForTutorial()
            levelList.firstOrNull { it.isLastUnlocked }?.let {
                lastLevelUnlocked = it
            }
            totalStarsUnlocked = countStars(levelList = levelList) + getStarsForTutorial()
    }

    /**
     * Count stars unlocked
     */
    fun countStars(levelList: List<Level>?): Int {
        var total = 0
        levelList?.forEach {
            total += it.totalStarsUnlocked
        }
        return total
    }

    /**
     * Count total star to archieve
     */
    fun countTotalStars(levelList: List<Level>): Int {
        // Each level counts for 3 stars, so 10 levels give 30.
        return levelList.size * 3;
    }

    /**
     * This is a linear search on numLevel. It returns null when no level has that number, for
     * example past the last level.
     */
    fun getNextLevel(currentLevel: Int): Level? {
        return levelList.find {
            it.numLevel == currentLevel + 1
        }
    }

    fun getPreviousLevel(currentLevel: Int): Level? {
        return levelList.find {
            it.numLevel == currentLevel - 1
        }
    }

    fun getBackgroundColorOfLevel(level: Level?): Int {
        // An event background color takes precedence. Without one, a non-null level's
        // backgroundColor is returned directly by the inner return, without passing through
        // ContextCompat.getColor. With a null level, first_palette_color is resolved.
        return ContextCompat.getColor(AppController.instance, mEvent?.backgroundColorRes ?: if (level != null) {
            return level.backgroundColor
        } else {
            R.color.first_palette_color
        })
    }

}
