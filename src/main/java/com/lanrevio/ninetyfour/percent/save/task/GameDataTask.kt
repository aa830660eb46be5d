/*
 * Base for save tasks that announces each finished job with a local broadcast carrying the task's
 * threadId and its boolean result.
 */
package com.lanrevio.ninetyfour.percent.save.task

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class GameDataTask(protected val context: Context) {

    private val bcManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    /**
     * Lets broadcast receivers tell which task finished.
     */
    protected abstract val threadId: Int

    /**
     * GPGSGameDataTask calls this once per run when notify is true.
     */
    protected open fun onJobFinished(result: Boolean) {
        bcManager.sendBroadcast(
                Intent("com.lanrevio.threadDone")
                        .putExtra("thread_id", threadId)
                        .putExtra("finished", result)
        )
        Log.d("SaveProcesses", "Finished task ${this::class.java.name} with result $result")
    }

}
