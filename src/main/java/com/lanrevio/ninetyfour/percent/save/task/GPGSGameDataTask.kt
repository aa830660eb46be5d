/*
 * Runs one Play Games save job synchronously on the calling thread. onHandleWork connects the
 * client with a blocking call, passes the selected localization to the subclass hook, records
 * "hasSave" in shared preferences, always disconnects, and then optionally reports the result
 * through onJobFinished. extractValue turns a snapshot open result into a Snapshot, and on a
 * conflict it keeps whichever side has the greater progression. execute and connectSync wrap
 * blocking Play Services calls, with a timeout in seconds where 0 means no limit. Failures become
 * GoogleApiException or IgnorableGoogleApiException, and onHandleWork reports the two differently.
 */
package com.lanrevio.ninetyfour.percent.save.task

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.drive.Drive
import com.google.android.gms.games.Games
import com.google.android.gms.games.GamesStatusCodes
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.Snapshots
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.model.Localization
import com.lanrevio.ninetyfour.percent.save.database.GameDataDatabase
import com.lanrevio.ninetyfour.percent.save.database.ProgressionDao
import com.lanrevio.ninetyfour.percent.save.model.Progression
import com.lanrevio.ninetyfour.percent.save.model.proto.GameData
import com.lanrevio.ninetyfour.percent.save.model.proto.toReal
import java.io.IOException
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import java.util.concurrent.TimeUnit

/**
 * A [GameDataTask] that connects to Google APIs
 */
abstract class GPGSGameDataTask(context: Context) : GameDataTask(context) {

    companion object {

        internal val gson by lazy { Gson() }

    }

    protected val progressionDao: ProgressionDao = GameDataDatabase.getInstance(context).progressionDao()

    protected val contentResolver: ContentResolver = context.contentResolver

    private val sharedPrefs: SharedPreferences = context.getSharedPreferences("appPrefs", Context.MODE_PRIVATE)

    /**
     * Built with the Games and Drive APIs and the games and app-folder scopes, but left
     * unconnected until onHandleWork connects it.
     */
    protected val googleApiClient: GoogleApiClient = with(GoogleApiClient.Builder(context)) {
        addApi(Games.API)
        addScope(Games.SCOPE_GAMES)
        addApi(Drive.API)
        addScope(Drive.SCOPE_APPFOLDER)
        build()
    }

    /**
     * Returns false without throwing when no localization is selected or the connection fails. Any
     * exception from the subclass hook is caught and also yields false. The finally block runs
     * before the trailing apply, so listeners are notified only after the client has disconnected.
     */
    fun onHandleWork(serializedLocalization: Bundle? = null, timeout: Long = 0, notify: Boolean = true): Boolean = try {
        var ok = false
        val localization = SettingsManager.getLocalizationSelected()
        if (localization != null) {
            with(googleApiClient.connectSync(timeout)) {
                if (isSuccess) {
                    ok = onHandleWork(localization, serializedLocalization)
                    if (ok) {
                        // "hasSave" is set to true only after the subclass reports success.
                        sharedPrefs.edit().putBoolean("hasSave", true).apply()
                    }
                }
            }
        }
        ok
    } catch (e: Exception) {
        Log.e("SaveProcesses", "Error while handling game data", e)
        // Ignorable failures are only logged to Crashlytics, while every other exception is
        // recorded as non-fatal.
        if (e is IgnorableGoogleApiException) {
            FirebaseCrashlytics.getInstance().log("Ignored Google API exception with status ${GamesStatusCodes.getStatusString(e.errorCode)} and message ${e.googleMessage}")
        } else {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // False is written only when the key is absent, so an earlier true survives later failed
        // runs.
        if (!sharedPrefs.contains("hasSave")) {
            sharedPrefs.edit().putBoolean("hasSave", false).apply()
        }
        false
    } finally {
        googleApiClient.disconnect()
    }.apply { if (notify) onJobFinished(this) }

    @Throws(IOException::class)
    protected abstract fun onHandleWork(localization: Localization, serializedLocalization: Bundle?): Boolean

    /**
     * Reads the raw snapshot bytes, parses them as a GameData.Save and converts its progression
     * together with its coins. Missing contents give null, and so does any read or parse error,
     * which is logged.
     */
    private fun getProgression(snapshot: Snapshot): Progression? = try {
        snapshot.snapshotContents?.readFully()?.let {
            GameData.Save.parseFrom(it)?.run { progression.toReal(coins) }
        }
    } catch (e: Exception) {
        Log.w("SaveProcesses", "Unable to export progression", e)
        null
    }

    // 4002: snapshot contents unavailable, the snapshot is still usable
    protected fun Snapshots.OpenSnapshotResult.extractValue(timeout: Long = 0): Snapshot? = when (status.statusCode) {
        GamesStatusCodes.STATUS_OK -> snapshot
        4002 -> snapshot
        GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT -> resolveConflict(this, timeout)
        else -> null
    }

    private fun resolveConflict(result: Snapshots.OpenSnapshotResult, timeout: Long): Snapshot? {
        val oldProgression = getProgression(result.snapshot)
        val newProgression = getProgression(result.conflictingSnapshot)
        Log.d("SaveProcesses", "There has been a conflict, old progression was $oldProgression, new progression is $newProgression")
        // True selects the conflicting snapshot. If the old progression is null, the conflicting
        // one wins. If the new one is null while the old exists, the old is kept. If both are
        // present, new >= old picks the new one, so a tie goes to the conflicting snapshot.
        val selected = oldProgression == null || newProgression != null && newProgression >= oldProgression
        Log.d("SaveProcesses", "Resolved conflict, selected snapshot is ${if (selected) "new" else "old"} one")
        // The resolve result is fed back through extractValue, so a further conflict is resolved
        // again recursively. A null result from an ignorable failure ends the chain with null.
        return Games.Snapshots.resolveConflict(
                googleApiClient,
                result.conflictId,
                if (selected) result.conflictingSnapshot
                else result.snapshot
        ).execute(timeout)?.extractValue(timeout)
    }

}

/**
 * List of ignorable error codes.
 */
private val IGNORABLE_ERROR_CODES = arrayOf(17, 16, 14, 8, 14, 7, 6, 4, 4, 6, 4000)

/**
 * Awaits the result; ignorable failures with status 4, 14 or 4000 yield null.
 */
fun <T : Result> PendingResult<T>.execute(timeout: Long = 0): T? =
        try {
            if (timeout == 0L) await() else await(timeout, TimeUnit.SECONDS)
        } catch (e: Exception) {
            // Unwraps at most one cause level; anything that is not an ApiException is rethrown
            // unchanged.
            val apiException = e as? ApiException ?: e.cause as? ApiException ?: throw e
            when {
                // For example, status 9 is not in the list and throws GoogleApiException, status
                // 17 is listed and throws IgnorableGoogleApiException, and status 4 returns null.
                !IGNORABLE_ERROR_CODES.contains(apiException.statusCode) -> {
                    throw GoogleApiException(apiException.statusCode, apiException.message)
                }
                apiException.statusCode != 4 && apiException.statusCode != 14 && apiException.statusCode != 4000 -> throw IgnorableGoogleApiException(
                        apiException.statusCode,
                        apiException.message
                )
                else -> null
            }
        }


/**
 * Blocks the calling thread until the connection attempt finishes or the timeout in seconds
 * expires; 0 waits without a limit.
 */
fun GoogleApiClient.connectSync(timeout: Long = 0): ConnectionResult =
        if (timeout == 0L) blockingConnect() else blockingConnect(timeout, TimeUnit.SECONDS)
