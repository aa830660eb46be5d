/*
 * Decides whether a launch interstitial may be shown, based on the A/B group name given to setup.
 * The control group, or no group at all, qualifies at once. The game group qualifies once
 * setHasArrivedOnLevel(true) is called, and the time group once the 60-second countdown from
 * startCountdown finishes.
 */
package com.lanrevio.ninetyfour.percent.ads

import android.os.CountDownTimer

class ABTestLaunchInterstialDelegate {
    private var groupName: String = ""
    private var hasArrivedOnLevel = false
    private var hasBeenShown = false
    private var countDownTimer: CountDownTimer? = null
    private var countDownFinished = false

    fun setup(groupName: String?) {
        groupName?.let {
            this.groupName = it
        }
    }

    fun setHasArrivedOnLevel(value: Boolean) {
        hasArrivedOnLevel = if (!isGroupGame()) {
            false
        } else value
    }

    fun shown() {
        hasBeenShown = true
    }

    fun shouldShowInterstitial(): Boolean {
        return when {
            // This check comes first, so after shown() every group returns false, including
            // control.
            hasBeenShown -> false
            isGroupControl() -> true
            isGroupGame() && hasArrivedOnLevel -> true
            isGroupTime() && countDownFinished -> true
            else -> false
        }
    }

    fun startCountdown(block: () -> Unit) {
        if (!isGroupTime()) {
            return
        }
        countDownTimer = object : CountDownTimer(60000L, 1000) {
            override fun onTick(millisUntilFinished: Long) = Unit

            override fun onFinish() {
                countDownFinished = true
                block()
            }
        }
        countDownTimer?.start()
    }

    private fun isGroupGame(): Boolean {
        return groupName == "game"
    }

    private fun isGroupTime(): Boolean {
        return groupName == "time"
    }

    private fun isGroupControl(): Boolean {
        return groupName == "control" || groupName.isEmpty()
    }

}
