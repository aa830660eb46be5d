/*
 * Deletes saved game data at one of four scopes, covering Google Play Games cloud snapshots,
 * ProgressionDao tracking rows and the level, theme and answer progression tables behind the
 * content provider. onHandleWork maps option flags to a scope string, logs any failure instead of
 * rethrowing it, and then reports the job finished. deleteData performs the deletion itself and is
 * also called directly with "save" by CleanSaveStateTask.
 */
package com.lanrevio.ninetyfour.percent.save.task

import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.drive.Drive
import com.google.android.gms.games.Games
import com.google.android.gms.games.snapshot.Snapshots
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.save.database.GameDataDatabase
import com.lanrevio.ninetyfour.percent.save.database.ProgressionDao

/**
 * Async task to delete the game data.
 */
class DeleteGameDataTask(context: Context) : GameDataTask(context) {

	private val contentResolver: ContentResolver = context.contentResolver
	private val progressionDao: ProgressionDao = GameDataDatabase.getInstance(context).progressionDao()

	private val googleApiClient: GoogleApiClient = GoogleApiClient.Builder(context)
		.addApi(Games.API)
		.addScope(Games.SCOPE_GAMES)
		.addApi(Drive.API)
		.addScope(Drive.SCOPE_APPFOLDER)
		.build()

	override val threadId = 12

	fun onHandleWork(options: Bundle = Bundle(), finishJob : Boolean = true) {
		// onlyDeleteProgressionTracking wins over deleteProgressionForCurrentLocale, so both true
		// gives "tracking" and neither gives "all".
		try {
			// Delete data in database and in cloud save.
			deleteData(if (options.getBoolean("onlyDeleteProgressionTracking", false)) "tracking"
			else if(options.getBoolean("deleteProgressionForCurrentLocale", false)) "current_locale" else "all" )
		} catch (e: Exception) {
			// The failure is only logged, so onJobFinished below still runs; deletions done before
			// the failure are not undone.
			Log.w("SaveProcesses", "Saved data deletion failed", e)
		}

		if(finishJob) {
			onJobFinished(true)
		}
	}

	/**
	 * Delete saved data.
	 *
	 * Note : this is a time consuming operation and therefore cannot be called from the main thread.
	 *
	 * @param deleteType one of "all", "save", "tracking" or "current_locale".
	 */
	internal fun deleteData(deleteType: String) {

		Log.d("SaveProcesses", "Delete data with type $deleteType")
		// Only "save" and "all" touch the cloud; "tracking" and "current_locale" never connect.
		if(deleteType == "save" || deleteType == "all") {
			val result: ConnectionResult = googleApiClient.connectSync()

			try {
			if (result.isSuccess) {
				// Passing true forces a fresh load rather than cached snapshot metadata.
				val loadMetadataResult: PendingResult<Snapshots.LoadSnapshotsResult> = Games.Snapshots.load(googleApiClient, true)
				// If the Load request is not successful, return
				loadMetadataResult.execute()?.let { loadSnapshotResult ->
					loadSnapshotResult.snapshots?.let { buffer ->
						try {
							buffer.forEach {
								Games.Snapshots.delete(googleApiClient, it).execute()
							}
						} finally {
							// The snapshot buffer is released even when a delete throws.
							buffer.release()
						}
					}
				}
			}
			} finally {
				// Disconnect runs whether the connection succeeded, failed, or a delete threw.
				googleApiClient.disconnect()
			}
		}

		// Only rows for the selected localization id are removed, so other locales' data stays,
		// and cloud snapshots are untouched in this branch.
		if (deleteType == "current_locale") {
			val selectedLocale = SettingsManager.getLocalizationSelected()
			progressionDao.deleteForLocale(selectedLocale.id)
			// Each URI is BASE_CONTENT_URI plus one path segment naming the table, and the locale
			// id is bound as the single selection argument.
			contentResolver.delete(NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("level_progression").forEach { appendPath(it) } }.build(), "LOCALIZATION_ID = ?", arrayOf(selectedLocale.id.toString()))
			contentResolver.delete(NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("theme_progression").forEach { appendPath(it) } }.build(), "LOCALIZATION_ID = ?", arrayOf(selectedLocale.id.toString()))
			contentResolver.delete(NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("answer_progression").forEach { appendPath(it) } }.build(), "LOCALIZATION_ID = ?", arrayOf(selectedLocale.id.toString()))
		} else {
			// Delete all progression tracking.
			progressionDao.deleteAll()

			// Delete all local progression content.
			if (deleteType == "all") {
				// Reached only for "all", where a null selection deletes every row of each table;
				// "save" and "tracking", like any unrecognised string, stop after clearing the
				// DAO.
				contentResolver.delete(NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("level_progression").forEach { appendPath(it) } }.build(), null, null)
				contentResolver.delete(NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("theme_progression").forEach { appendPath(it) } }.build(), null, null)
				contentResolver.delete(NFPercentContract.BASE_CONTENT_URI.buildUpon().apply { arrayOf("answer_progression").forEach { appendPath(it) } }.build(), null, null)
			}
		}
	}
}
