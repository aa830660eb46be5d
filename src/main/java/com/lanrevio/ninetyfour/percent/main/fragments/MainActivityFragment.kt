/*
 * Abstract base for the main activity's fragments. It records whether instance state has been
 * saved since the fragment was last created or restored. It can reveal a menu button that opens
 * settings. It declares empty open callbacks for tutorial, settings, level-list, campaign and
 * theme events, which subclasses override as needed.
 */
package com.lanrevio.ninetyfour.percent.main.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.lanrevio.ninetyfour.percent.GoogleGameServiceActivity
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.SettingsActivity
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign

abstract class MainActivityFragment : Fragment() {
    /**
     * Becomes true in onSaveInstanceState and returns to false on the next onCreate or
     * onViewStateRestored. Subclasses can read it, but only these lifecycle overrides write it.
     */
    protected var onSaveInstanceStateCalled: Boolean = false
        private set

    fun showMenuButton() {
        // Does nothing when the fragment has no view. A layout without ib_menu is skipped by the
        // null check below.
        val v = view ?: return
        val imgMenu = v.findViewById<View>(R.id.ib_menu)
        if (imgMenu != null) {
            imgMenu.visibility = View.VISIBLE
            imgMenu.setOnClickListener {
                SoundManager.getInstance().playClic()
                // Casts the host on each click, so a host that is not a GoogleGameServiceActivity
                // throws ClassCastException here.
                val gameActivity = (activity as GoogleGameServiceActivity)
                // Uses the last unlocked level's background colour, or the first level's colour
                // when none is unlocked. An empty levelList would throw at index 0.
                val current = HomeLevelManager.lastLevelUnlocked?.backgroundColor
                    ?: HomeLevelManager.levelList[0].backgroundColor
                SettingsActivity.openMeForResults(gameActivity, current)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onSaveInstanceStateCalled = false
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        onSaveInstanceStateCalled = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        onSaveInstanceStateCalled = true
    }

    /**
     * Empty defaults: a subclass overrides only the hooks it reacts to.
     */
    open fun onActivityResultTutorialLevel(lastTutorialTheme: Int) {}

    open fun onActivityResultSettings(progressionLoaded: Boolean, changedLanguage: Boolean) {}

    open fun onLevelListFetchFinish(openedFromNotification: Boolean, displayGridWithAnimations: Boolean = true) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun onFetchTutorialFinish() {}

    open fun onFetchCampaignFinish(campaign: Campaign?) {}

    open fun onFetchThemeLevelsFinish() {}
}
