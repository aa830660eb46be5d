/*
 * Records a theme's play statistics in the local tagging database on a background worker, and
 * sends them as one analytics event when the theme ends. The static helpers pack an action and the
 * theme id into an Intent and enqueue it. onHandleWork then loads the row through the DAO obtained
 * in onCreate. An init request must come first: update ignores a theme that has no stored row, and
 * tag sends nothing for one.
 */
package com.lanrevio.ninetyfour.percent.tag.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanrevio.ninetyfour.percent.tag.database.TaggingDatabase
import com.lanrevio.ninetyfour.percent.tag.database.dao.ThemeSummaryDao
import com.lanrevio.ninetyfour.percent.tag.database.model.ThemeSummary
import com.lanrevio.ninetyfour.percent.utils.extension.jobIdCache
import com.gardenor.analytics.TagManager

/**
 * JobIntentService runs onHandleWork off the main thread and hands it the enqueued intents one at
 * a time, so the read-modify-write steps below do not overlap.
 */
class ThemeSummaryTaggingService : JobIntentService() {

    private lateinit var dao: ThemeSummaryDao

    override fun onCreate() {
        super.onCreate()
        dao = TaggingDatabase.getInstance(this).themeSummaryDao()
    }

    override fun onHandleWork(intent: Intent) {
        try {
            val id = intent.getLongExtra("id", 0L)

            // An intent without an action is dropped, and unknown actions match no branch.
            when (intent.getStringExtra("action") ?: return) {
                "init" -> {
                    val initialState = intent.getParcelableExtra<ThemeSummary>("initialState")
                            ?: return

                    // apply returns the stored row, so the elvis branch runs only when no row
                    // exists. A stored row gets its start values refreshed and keeps its counters;
                    // a new theme is inserted with the initial state as given.
                    dao.getThemeSummary(id)?.apply { // stored
                        copyInitValues(initialState)
                        dao.update(this)
                    } ?: dao.insert(initialState) // not stored yet
                }
                "update" -> {
                    val themeSummary = dao.getThemeSummary(id) ?: return
                    with(intent) {
                        // nbWords is replaced, not added, and keeps its stored value when the
                        // extra is absent.
                        themeSummary.nbWords = getIntExtra("nbWords", themeSummary.nbWords)

                        // Flag extras are checked by presence only; their value is never read, and
                        // each flag that is present adds exactly one.
                        if (hasExtra("wrongAnswer")) themeSummary.incrementWrongAnswers()
                        if (hasExtra("rightAnswer")) themeSummary.incrementRightAnswers()

                        if (hasExtra("removeJoker")) themeSummary.incrementRemoveJokers()
                        if (hasExtra("addJoker")) themeSummary.incrementAddJokers()
                        if (hasExtra("revealJoker")) themeSummary.incrementRevealJokers()
                        if (hasExtra("letterJoker")) themeSummary.incrementLetterJokers()

                        if (hasExtra("share")) themeSummary.didShare = true

                        if (hasExtra("helpDisplayed")) themeSummary.incrementHelpDisplayed()

                        // Both totals are added on every update, and a missing extra adds the
                        // default 0. timeSpent is read as a long, so it must arrive as a Long
                        // extra.
                        themeSummary.incrementTimeSpent(getLongExtra("timeSpent", 0L))
                        themeSummary.incrementCoinsSpent(getIntExtra("coinsSpent", 0))
                    }
                    dao.update(themeSummary)
                }
                "tag" -> {
                    dao.getThemeSummary(id).let { themeSummary ->
                        if (themeSummary != null) {
                            with(intent) {
                                // A missing won counts as a loss. A missing percentDone or
                                // coinsRemaining falls back to the stored percentage or starting
                                // coins.
                                val won = getBooleanExtra("won", false)
                                val percentDone = getIntExtra("percentDone", themeSummary.percentage)
                                val coinsRemaining = getIntExtra("coinsRemaining", themeSummary.coinsAtStart)

                                // The attempt is counted and saved before tagging, so a loss that
                                // raises nbAttempts from 1 to 2 is sent with Attempts 2; a win
                                // sends the count unchanged.
                                if (!won) { // increment attempts
                                    themeSummary.incrementAttempts()
                                    dao.update(themeSummary)
                                }

                                tag(won, themeSummary, percentDone, coinsRemaining)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are reported and swallowed, so a database or analytics error does not crash
            // the worker.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Sends one SubLevelSummary event built from the stored counters plus the three result values.
     * Booleans go out as yes or no strings, except SubLevelWon, which is passed as a Boolean.
     * IsBonusLevel takes its value from campaign.
     */
    private fun tag(won: Boolean, themeSummary: ThemeSummary, percentDone: Int, coinsRemaining: Int) {
        TagManager.loca().event("SubLevelSummary")
                .attribute("AnswersWrong", themeSummary.nbWrongAnswers)
                .attribute("AnswersRight", themeSummary.nbRightAnswers)
                .attribute("RemoveJokerUsed", themeSummary.nbRemoveJokers)
                .attribute("HintJokerUsed", themeSummary.nbHintJokers)
                .attribute("AddJokerUsed", themeSummary.nbAddJokers)
                .attribute("RevealJokerUsed", themeSummary.nbRevealJokers)
                .attribute("LetterJokerUsed", themeSummary.nbLetterJokers)
                .attribute("ButtonShare", if (themeSummary.didShare) "yes" else "no")
                .attribute("IsBonusLevel", if (themeSummary.campaign) "yes" else "no")
                .attribute("IsThematicLevel", if (themeSummary.thematic) "yes" else "no")
                .attribute("HelpDisplayed", themeSummary.nbHelpDisplayed)
                .attribute("TimeSpent", themeSummary.timeSpent)
                .attribute("Attempts", themeSummary.nbAttempts)
                .attribute("SubLevelWon", won)
                .attribute("PercentOrigin", themeSummary.percentage)
                .attribute("PercentDone", percentDone)
                .attribute("ThemeId", themeSummary.themeId)
                .attribute("ThemeName", themeSummary.name)
                .attribute("WordsToFind", themeSummary.nbWords)
                .attribute("SubLevelNumber", themeSummary.themeNumber)
                .attribute("LevelNumber", themeSummary.levelNumber)
                .attribute("LevelCode", themeSummary.levelCode)
                .attribute("CoinsAvailable", themeSummary.coinsAtStart)
                .attribute("CoinsRemaining", coinsRemaining)
                .attribute("CoinsSpent", themeSummary.coinsSpent)
                .tag()
    }

    companion object {

        @JvmStatic
        fun init(context: Context, themeSummary: ThemeSummary) {
            val intent = Intent().putExtra("action", "init")
                    .putExtra("id", themeSummary.themeId)
                    .putExtra("initialState", themeSummary)

            // The job id comes from jobIdCache keyed by this class, and all three helpers use the
            // same key.
            enqueueWork(context, ThemeSummaryTaggingService::class.java,
                    jobIdCache[ThemeSummaryTaggingService::class.java], intent)
        }

        @JvmStatic
        @JvmOverloads
        fun update(context: Context, themeId: Long, valueName: String, value: Number? = null) {
            val intent = Intent().putExtra("action", "update")
                    .putExtra("id", themeId)

            // The type of value decides the extra type. Null adds a true flag that is checked with
            // hasExtra, a Long is stored as a long, and any other Number is narrowed to int. For
            // example, update(ctx, 7L, "timeSpent", 1200L) adds 1200, while an Int 1200 would be
            // stored as an int, and getLongExtra would read it back as the default 0.
            when (value) {
                is Long -> intent.putExtra(valueName, value.toLong())
                null -> intent.putExtra(valueName, true)
                else -> intent.putExtra(valueName, value.toInt())
            }

            enqueueWork(context, ThemeSummaryTaggingService::class.java,
                    jobIdCache[ThemeSummaryTaggingService::class.java], intent)
        }

        @JvmStatic
        fun tagWon(context: Context, themeId: Long, coinsRemaining: Int) {
            // Sends a won result with percentDone fixed at 94.
            tag(context, themeId, true, 94, coinsRemaining)
        }

        @JvmStatic
        fun tag(context: Context, themeId: Long, won: Boolean, percentDone: Int, coinsRemaining: Int) {
            // All three result values are set here, so the worker's fallbacks are not used for
            // requests made through this helper.
            val intent = Intent().putExtra("action", "tag")
                    .putExtra("id", themeId)
                    .putExtra("won", won)
                    .putExtra("percentDone", percentDone)
                    .putExtra("coinsRemaining", coinsRemaining)

            enqueueWork(context, ThemeSummaryTaggingService::class.java,
                    jobIdCache[ThemeSummaryTaggingService::class.java], intent)
        }

    }
}
