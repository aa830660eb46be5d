package com.lanrevio.ninetyfour.percent.save.task

import android.content.Context
import android.util.Log

import androidx.collection.ArraySet

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.model.joker.JokerState
import com.lanrevio.ninetyfour.percent.save.database.GameDataDatabase
import com.lanrevio.ninetyfour.percent.save.database.model.LocalizedProgression
import com.gardenor.kutil.application.boolPref

/**
 * Task that collects and saves player progression locally.
 */
class UpdateProgressionTask(context: Context) : GameDataTask(context) {

	private val contentResolver = context.contentResolver
	private val progressionDao = GameDataDatabase.getInstance(context).progressionDao()
	private val connectedToGoogle by context.boolPref("connected", false, "appPrefs")

	/**
	 * @see GameDataTask.getThreadId
	 */
	override val threadId: Int = 0

	/**
	 * Saves the last progression when the player is connected to Google.
	 *
	 * @return Whether the progression was saved.
	 */
	fun onHandleWork(): Boolean {
		try {
			// When not connected, nothing is read or written and false is returned.
			if (connectedToGoogle) {
				val lastProgression = getLastProgression()
				Log.d("SaveProcesses", "Updated game progression with $lastProgression")
				progressionDao.insert(lastProgression)
				return true
			}
		} catch (e: Exception) {
			// Any failure, including unparsable joker JSON, is logged and reported, and false is
			// returned instead of throwing.
			Log.e("SaveProcesses", "Error while saving progression", e)
			FirebaseCrashlytics.getInstance().recordException(e)
		}

		return false
	}

	/**
	 * Gathers last progression from current database according to selected localization.
	 *
	 * @return The last progression.
	 */
	fun getLastProgression(): LocalizedProgression {
		// Get the current localization
		val localizationModel = SettingsManager.getLocalizationSelected()
		val localizationId = localizationModel.id

		// Get completed themes
		val completedThemes = ArraySet<Long>()
		contentResolver.query(NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("theme").forEach { appendPath(it) } }.build(),
			arrayOf("T._id"),
			"T.THEME_LEVEL_ID = ? AND TP.PERCENT_FIND = ?", arrayOf("0", "94"), null)?.use { cursor ->
			while (cursor.moveToNext()) {
				// The set ignores a repeated id, so a theme returned on several rows is counted
				// once.
				completedThemes += cursor.getLong(0)
			}
		}

		// Compute found answers count
		var foundAnswerCount = 0

		// Compute used jokers count
		var usedJokerCount = 0

		// Compute letters added by jokers count
		var extraLetterFromJoker = 0

		// Fetch answers
		contentResolver.query(NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("answer").forEach { appendPath(it) } }.build(),
			arrayOf("A.THEME_ID", "AP.FIND", "AP.USED_JOKER", "AP.JSON_JOKER"),
			"A.ANSWER_ID = 0", null, null)?.use { cursor ->

			val themeIdColumnIndex = cursor.getColumnIndex("THEME_ID")
			val foundColumnIndex = cursor.getColumnIndex("FIND")
			val usedJokerColumnIndex = cursor.getColumnIndex("USED_JOKER")
			val jsonJokerColumnIndex = cursor.getColumnIndex("JSON_JOKER")

			// Scan answers
			while (cursor.moveToNext()) {
				// For any answer that's not in a completed theme
				if (cursor.getLong(themeIdColumnIndex) !in completedThemes) {
					// Found answers only increment the found answers count
					if (cursor.getInt(foundColumnIndex) == 1) {
						// A found answer adds no jokers, even if its joker columns are set.
						foundAnswerCount++
					} else {
						// From used joker column
						if (cursor.getInt(usedJokerColumnIndex) == 1) {
							usedJokerCount++
						}
						// From json joker state
						val jokerState = cursor.getString(jsonJokerColumnIndex)?.let { gson.fromJson(it, JokerState::class.java) }
						// For the remove letter joker
						if (jokerState?.removeLetterUsed == true) {
							usedJokerCount++
						}
						// For letters added by jokers
						extraLetterFromJoker += jokerState?.playerAnswerLetters?.count { it?.isJokerAddLetter == true } ?: 0
					}
				}
			}
		}

		// The joker total adds used-joker flags, remove-letter uses and joker-added letters: 2
		// flags, 1 removal and 3 letters give 6.
		return LocalizedProgression(
				localizationId,
				0,
				completedThemes.size,
				foundAnswerCount,
				usedJokerCount + extraLetterFromJoker,
				PlayerManager.getCoins()
		)
	}

	companion object {

		/** Parses joker states stored as JSON. */
		internal val gson by lazy { Gson() }
	}
}
