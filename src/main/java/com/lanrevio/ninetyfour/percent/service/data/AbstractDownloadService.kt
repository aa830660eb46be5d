/*
 * Downloads the data at url at most once per week and passes a character reader to the subclass's
 * deserialize. onPreDownload runs before a network attempt, and onNoDownload runs when the week
 * check skips it. When saveDir is set, the body is first written to a file and parsed from there.
 * removeInvalid lets subclasses delete rows in one provider batch and announce the removed theme
 * ids by local broadcast.
 */
package com.lanrevio.ninetyfour.percent.service.data

import android.content.ContentProviderOperation
import android.content.Intent
import android.content.OperationApplicationException
import android.os.RemoteException
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.toWeekYear
import com.lanrevio.ninetyfour.percent.thread.BaseResultJobIntentService
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.Reader
import okhttp3.Request
import okhttp3.Response
import okio.Okio

abstract class AbstractDownloadService(tag: String) : BaseResultJobIntentService(tag) {

    /**
     * Null means the body is parsed straight from the network stream; otherwise this directory
     * receives a copy.
     */
    protected open val saveDir: File? = null

    open fun onPreDownload() {}
    open fun onNoDownload() {}
    abstract fun deserialize(reader: Reader)
    protected abstract val serviceId: Int
    protected abstract var lastDownloadTimestamp: Long
    abstract val url: String

    override fun doWork(intent: Intent?) {
        val timeLastDownloadWeek = lastDownloadTimestamp.toWeekYear()
        val timeNowWeek = System.currentTimeMillis().toWeekYear()
        // Downloads only when the last download's week value is strictly below the current one, so
        // a second run in the same week goes to onNoDownload.
        if (timeLastDownloadWeek < timeNowWeek) {
            onPreDownload()
            try {
                val client = NetworkUtils.getHttpClient()
                val request: Request = Request.Builder().url(url).build()
                val response: Response = FirebasePerfOkHttpClient.execute(client.newCall(request))
                if (response.isSuccessful) {
                    // A missing body ends the work without calling deserialize or onNoDownload,
                    // even though onPreDownload has already run.
                    val responseBody = response.body() ?: return
                    (if (saveDir == null) responseBody.charStream()
                        else {
                        // keep a local copy of the downloaded data before parsing it
                        val file = File(saveDir, "save_" + url.hashCode() + ".json")
                        Okio.buffer(Okio.sink(file)).use { sink ->
                            responseBody.source().use { source ->
                                sink.writeAll(source)
                                sink.flush()
                            }
                        }
                        FileReader(file)
                    }).use { reader -> deserialize(reader) }
                } else {
                    response.body()?.close()
                }
            } catch (e: IOException) {
                Log.w("SaveService", e)
            }
        } else {
            onNoDownload()
        }
    }

    @Throws(OperationApplicationException::class, RemoteException::class)
    protected fun removeInvalid(deleteOps: Sequence<DeleteOperation>, themeIds: LongArray) {
        val ops = ArrayList<ContentProviderOperation>()

        // Each operation deletes the rows under the base content URI plus its path segment whose
        // selectionColumn equals its id.
        deleteOps.forEach { operation ->
            val uri = NFPercentContract.BASE_CONTENT_URI.buildUpon()
                .apply { arrayOf(operation.path).forEach { appendPath(it) } }.build()
            ops.add(
                ContentProviderOperation.newDelete(uri)
                    .withSelection("${operation.selectionColumn} = ?", arrayOf(operation.id.toString()))
                    .build()
            )
        }

        contentResolver.applyBatch("com.lanrevio.ninetyfour.percent.app", ops)

        if (themeIds.isNotEmpty()) {
            val intent = Intent("com.lanrevio.DELETED_THEMES")
                .putExtra("deletedThemeIds", themeIds)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    protected data class DeleteOperation(val path: String, val selectionColumn: String, val id: Long)
}
