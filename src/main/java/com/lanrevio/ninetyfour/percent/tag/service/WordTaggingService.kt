/*
 * Handles queued background work that records which jokers were used on an answer and reports
 * answered words to analytics. The intent's "action" extra picks the path. "update" stores a
 * joker-usage row once for each themeId, id and campaign triple. "tag" reads that row, marks it
 * found when the answer is correct and sends a "Word" event. Both paths use the DAO opened in
 * onCreate, and any exception is reported to Crashlytics instead of escaping the job.
 */
package com.lanrevio.ninetyfour.percent.tag.service

import android.content.Intent
import androidx.core.app.JobIntentService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanrevio.ninetyfour.percent.tag.database.TaggingDatabase
import com.lanrevio.ninetyfour.percent.tag.database.dao.AnswerJokerStateDao
import com.lanrevio.ninetyfour.percent.tag.database.model.AnswerJokerState
import com.gardenor.analytics.TagManager

class WordTaggingService : JobIntentService() {

    /**
     * Assigned in onCreate, which the service lifecycle runs before any onHandleWork call, so the
     * lateinit field is set before either path reads it.
     */
    private lateinit var dao: AnswerJokerStateDao

    override fun onCreate() {
        super.onCreate()
        dao = TaggingDatabase.getInstance(this).jokerStateDao()
    }

    override fun onHandleWork(intent: Intent) {

        try {

            // Without an action nothing happens, and an action other than "update" or "tag"
            // matches no branch and is ignored.
            val action = intent.getStringExtra("action") ?: return

            when (action) {

                "update" -> {
                    // Record a new JokerState
                    if (!intent.hasExtra("id") || !intent.hasExtra("themeId")) {
                        // Both ids are required because getLongExtra would otherwise fall back to
                        // 0 and store a row keyed to id 0 or theme 0.
                        return
                    }

                    val id = intent.getLongExtra("id", 0)
                    val themeId = intent.getLongExtra("themeId", 0)
                    val campaign = intent.getBooleanExtra("campaign", false)

                    // Check if the JokerState was already recorded
                    val state = dao.getJokerState(themeId, id, campaign)

                    // The first update for a triple wins; a later update with different joker
                    // flags is dropped, not merged.
                    if (state != null) {
                        return
                    }

                    val jokerState = AnswerJokerState(id, themeId, campaign)

                    // Each flag is only copied when present, so an absent extra leaves the field
                    // as the AnswerJokerState constructor set it.
                    if (intent.hasExtra("add")) {
                        jokerState.addUsed = intent.getBooleanExtra("add", false)
                    }

                    if (intent.hasExtra("remove")) {
                        jokerState.removeUsed = intent.getBooleanExtra("remove", false)
                    }

                    if (intent.hasExtra("reveal")) {
                        jokerState.revealUsed = intent.getBooleanExtra("reveal", false)
                    }

                    dao.insert(jokerState)
                }
                "tag" -> {
                    // Tag a Word

                    var jokerState: AnswerJokerState? = null

                    // When either id is missing, jokerState stays null and the event below is
                    // still sent, with all three joker attributes "no".
                    if (intent.hasExtra("id") && intent.hasExtra("themeId")) {
                        val id = intent.getLongExtra("id", 0)
                        val themeId = intent.getLongExtra("themeId", 0)
                        val campaign = intent.getBooleanExtra("campaign", false)

                        // Check if the JokerState was already recorded
                        jokerState = dao.getJokerState(themeId, id, campaign)
                    }

                    // A stored state already marked found stops a second "Word" event for the same
                    // answer; with no stored state this check never returns.
                    if (jokerState != null && jokerState.found) {
                        // Word already tagged
                        return
                    }

                    val correct = intent.getBooleanExtra("correct", false)

                    // Only a correct answer sets found, so after a wrong attempt a later correct
                    // attempt is still tagged.
                    if (jokerState != null && correct) {
                        // Update JokerState
                        jokerState.found = true
                        dao.update(jokerState)
                    }

                    // A missing subLevelNumber is sent as -1 and missing level strings as empty
                    // text, while Hint is always "none".
                    TagManager.loca()
                        .event("Word")
                        .attribute("AddLetter", if (jokerState?.addUsed == true) "yes" else "no")
                        .attribute("RemoveLetter", if (jokerState?.removeUsed == true) "yes" else "no")
                        .attribute("Reveal", if (jokerState?.revealUsed == true) "yes" else "no")
                        .attribute("Hint", "none")
                        .attribute("CorrectAnswer", correct)
                        .attribute("SubLevelNumber", intent.getIntExtra("subLevelNumber", -1))
                        .attribute("LevelNumber", intent.getStringExtra("levelNumber") ?: "")
                        .attribute("LevelCode", intent.getStringExtra("levelCode") ?: "")
                        .tag()
                }
            }
        } catch (e: Exception) {
            // Just report the exception
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
