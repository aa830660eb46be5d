/*
 * Tracks a time-limited theme level and drives its countdown on the home level grid through
 * LevelHomeAdapter. setup derives the level's total length, the time left and the elapsed
 * fraction. startCountDown then ticks once a second, pushing progress and a remaining time to the
 * adapter. When the level ends, the delegate clears it from itself and from the adapter. Before
 * the start time the progress is negative, and the adapter is given the time until start instead.
 */
package com.lanrevio.ninetyfour.percent.main

import android.os.CountDownTimer
import com.lanrevio.ninetyfour.percent.adapter.LevelHomeAdapter
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel

class ThemeLevelDelegate {

    companion object

    private var timer: CountDownTimer? = null

    var themeLevel: ThemeLevel? = null
        private set
    private var levelHomeAdapter: LevelHomeAdapter? = null
    var isWarningCountdownShowing = false
    var currentProgress: Float = 0F
    var msUntilFinish: Long = 0L

    var themeLevelDuration: Long = 0L
        private set

    fun getLevelHomeAdapter(): LevelHomeAdapter? = levelHomeAdapter

    fun setup(theLev: ThemeLevel?, levHomAdap: LevelHomeAdapter?) {
        themeLevel = theLev
        levelHomeAdapter = levHomAdap
        themeLevelDuration = if (themeLevel != null) themeLevel!!.finishTimestamp - themeLevel!!.startTimestamp else 0
        msUntilFinish = if (themeLevel != null) themeLevel!!.finishTimestamp - System.currentTimeMillis() else 0
        // Example: start 0, finish 100000 and now 25000 give a duration of 100000, 75000 ms left
        // and progress 0.25.
        if (themeLevel != null) currentProgress = (themeLevelDuration - msUntilFinish) / themeLevelDuration.toFloat()

        if (themeLevel == null) {
            stopCountDown()
        }
    }

    fun startCountDown() {
        if (themeLevel == null) {
            return
        }

        // Cancelling first stops repeated calls from leaving two timers ticking against the same
        // adapter.
        timer?.cancel()

        val msStart = themeLevel!!.finishTimestamp - System.currentTimeMillis()
        // This is positive only before the level starts. For a level starting in 10000 ms and
        // lasting 100000 ms, msStart is 110000 and progress is -0.1.
        val msAvailable = themeLevel!!.startTimestamp - System.currentTimeMillis()
        var progress = (themeLevelDuration - msStart) / themeLevelDuration.toFloat()

        // An ended level, or one rejected by isAvailableForCurrentDate, is shown as complete with
        // no time left and is removed without starting a timer.
        if (msStart <= 0 || !themeLevel!!.isAvailableForCurrentDate()) {
            progress = 1F

            updateThemeLevelView(progress, 0, msAvailable)

            onThemeLevelExpired()

            return
        }

        // The flag marks a level that is listed but not yet started. onTick clears it and
        // refreshes the adapter once the start time passes.
        if (msAvailable > 0) {
            isWarningCountdownShowing = true
        }

        updateThemeLevelView(progress, msStart, msAvailable)

        timer = object : CountDownTimer(msStart, 1000) {
            override fun onFinish() {
                currentProgress = 1F
                msUntilFinish = 0

                updateThemeLevelView(currentProgress, msUntilFinish, 0)

                onThemeLevelExpired()
            }

            override fun onTick(millisUntilFinished: Long) {
                msUntilFinish = millisUntilFinished

                val msUntilAvailable = themeLevel!!.startTimestamp - System.currentTimeMillis()

                if (isWarningCountdownShowing && msUntilAvailable < 0) {
                    isWarningCountdownShowing = false

                    levelHomeAdapter?.notifyDataSetChanged()
                }

                currentProgress = (themeLevelDuration - millisUntilFinished) / themeLevelDuration.toFloat()

                updateThemeLevelView(currentProgress, millisUntilFinished, msUntilAvailable)
            }
        }
        (timer as CountDownTimer).start()
    }

    fun stopCountDown() = timer?.cancel()

    /**
     * A level without its own palette takes the first palette of the last unlocked level; if that
     * level has none, the palette stays null.
     */
    fun setThemeLevelPalette() {
        if (themeLevel != null && themeLevel!!.palette == null) {
            val lastLevel = HomeLevelManager.getLastLevelUnlocked()

            if (lastLevel?.palettes?.isNotEmpty() == true) {
                themeLevel?.palette = lastLevel.palettes!![0]
            }
        }
    }

    private fun onThemeLevelExpired() {
        // setup(null) clears the level, zeroes the duration and time left, and cancels the timer,
        // so no further ticks reach the adapter.
        setup(null, levelHomeAdapter)

        levelHomeAdapter?.let {
            it.setThemeLevel(null)
            it.notifyDataSetChanged()
        }
    }

    /**
     * A positive progress means the level has started, so the time to the end is passed on. Zero
     * or negative progress passes the time until the start instead.
     */
    private fun updateThemeLevelView(progress: Float, millisUntilFinished: Long, millisecUntilStart: Long) {
        levelHomeAdapter?.updateRemainingTimeOfThematicLevelView(progress,
                if (progress > 0) millisUntilFinished else millisecUntilStart)
    }
}
