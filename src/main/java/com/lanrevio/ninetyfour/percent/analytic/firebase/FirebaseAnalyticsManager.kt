/*
 * Sends game and ad analytics events to Firebase Analytics, building each event's parameter bundle
 * from the caller's arguments plus a random run id made in init. Level timing is shared state
 * across calls. logLovelStart stamps the start time, pauseDuration and resumeDuration bracket gaps
 * that should not count, and logLevelEnd folds in the last stretch, reports the total and clears
 * it. init must run before any log call.
 */
package com.lanrevio.ninetyfour.percent.analytic.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanrevio.ninetyfour.percent.manager.GameManager
import com.lanrevio.ninetyfour.percent.utils.extension.toInt
import java.util.UUID

object FirebaseAnalyticsManager {

    /**
     * Set only in init; any log call made before init throws because this lateinit property is
     * still unassigned.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Replaced with a fresh UUID on each init, then attached as random_run_id to most events so
     * they can be grouped per run.
     */
    private var sessionId = ""


    private var startLevelTime: Long = 0L
    /**
     * Accumulated milliseconds of active play. It grows on each pauseDuration and returns to zero
     * in resetDuration.
     */
    private var onLevelDuration: Long = 0L

    fun init(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        sessionId = UUID.randomUUID().toString()
    }

    fun logAdRequest(adId: String, adType: String, adUnit: String) {
        val bundle = Bundle()

        bundle.putString("ad_random_id", adId)
        bundle.putString("ad_format", adType)
        bundle.putString("ad_unit", adUnit)

        firebaseAnalytics.logEvent("ad_request_sdk", bundle)
    }

    /**
     * Unlike logAdRequest and logAdEnd, this also carries random_run_id.
     */
    fun logAdImpression(adId: String, impressionTrigger: String, currentScreen: String) {
        val bundle = Bundle()

        bundle.putString("ad_random_id", adId)
        bundle.putString("random_run_id", sessionId)
        bundle.putString("impression_trigger", impressionTrigger)
        bundle.putString("current_screen", currentScreen)

        firebaseAnalytics.logEvent("ad_impression_sdk", bundle)
    }

    fun logAdEnd(
        adId: String,
        watchTime: Int,
    ) {
        val bundle = Bundle()

        bundle.putString("ad_random_id", adId)
        bundle.putInt("ad_watchtime", watchTime)

        firebaseAnalytics.logEvent("ad_end_sdk", bundle)
    }

    fun logLovelStart(
        levelType: String,
        levelIndex: Int?,
        levelName: String?,
        percentTheme1: Int,
        percentTheme2: Int,
        percentTheme3: Int

    ) {
        val bundle = Bundle()

        // Starts the level timer, so any duration left from an earlier level that never reached
        // logLevelEnd is still in onLevelDuration.
        startLevelTime = System.currentTimeMillis()

        bundle.putString("random_run_id", sessionId)
        bundle.putString("level_type", levelType)

        // A missing index is still sent, but as the text "null", so the same key can arrive as an
        // int or a string.
        if (levelIndex != null) {
            bundle.putInt("level_index", levelIndex)
        } else {
            bundle.putString("level_index", "null")
        }

        // Both null and "" are reported as the text "null".
        if (levelName.isNullOrEmpty()){
            bundle.putString("level_name", "null")

        }else{
            bundle.putString("level_name", levelName)

        }
        bundle.putInt("Pourcent_theme_1", percentTheme1)
        bundle.putInt("Pourcent_theme_2", percentTheme2)
        bundle.putInt("Pourcent_theme_3", percentTheme3)

        firebaseAnalytics.logEvent("level_start", bundle)
    }

    fun logStepStart(
        levelIndex: Int?,
        nbQuestions: Int,
        missingAnswer: Int,
        levelName: String
    ) {
        val bundle = Bundle()

        bundle.putString("random_run_id", sessionId)
        if (levelIndex != null) {
            bundle.putInt("level_index", levelIndex)
        } else {
            bundle.putString("level_index", "null")
        }

        // step_index carries the caller's levelName string.
        bundle.putString("step_index", levelName)

        bundle.putInt("nb_questions", nbQuestions)
        bundle.putInt("missing_answer", missingAnswer)

        firebaseAnalytics.logEvent("step_start", bundle)
    }


    fun logStepEnd(
        levelIndex: Int?,
        levelName: String,
        totalAnswer: Int,
        missingAnswer: Int

    ) {
        val bundle = Bundle()

        bundle.putString("random_run_id", sessionId)
        if (levelIndex != null) {
            bundle.putInt("level_index", levelIndex)
        } else {
            bundle.putString("level_index", "null")
        }
        bundle.putString("step_index", levelName)
        // Read from GameManager when the event is logged, not passed in by the caller.
        bundle.putInt("step_type", GameManager.stepIndex)

        bundle.putInt("total_answer", totalAnswer)
        bundle.putInt("missing_answer", missingAnswer)

        firebaseAnalytics.logEvent("step_end", bundle)
    }

    fun logLevelEnd(score: Int, percentTheme1: Int, percentTheme2: Int, percentTheme3: Int) {
        val bundle = Bundle()

        // Adds the time since the last start or resume before the total is read.
        pauseDuration()

        bundle.putString("random_run_id", sessionId)
        bundle.putInt("score", score)
        bundle.putLong("duration", onLevelDuration)
        // The key is added only when all three exceed 93. For example, 94, 95 and 96 add it, while
        // a 93 in any theme leaves it out.
        if (percentTheme1>93 && percentTheme2>93 && percentTheme3>93){
            bundle.putInt("success", (percentTheme1>93 && percentTheme2>93 && percentTheme3>93).toInt())
        }
        bundle.putInt("Pourcent_theme_1", percentTheme1)
        bundle.putInt("Pourcent_theme_2", percentTheme2)
        bundle.putInt("Pourcent_theme_3", percentTheme3)


        // Safe to clear here because the duration was already copied into the bundle.
        resetDuration()

        firebaseAnalytics.logEvent("level_end", bundle)
    }

    fun pauseDuration() {
        // Example: a start at 10000 ms and a pause at 25000 ms add 15000 ms.
        onLevelDuration += (System.currentTimeMillis() - startLevelTime)
    }

    fun resumeDuration() {
        // Restarts the stretch so that the time spent paused is not counted.
        startLevelTime = System.currentTimeMillis()
    }

    fun resetDuration() {
        startLevelTime = 0L
        onLevelDuration = 0L
    }
}
