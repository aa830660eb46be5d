package com.lanrevio.ninetyfour.percent.thread

import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.os.SystemClock
import androidx.core.app.JobIntentService
import com.lanrevio.ninetyfour.percent.utils.AppLog

abstract class BaseResultJobIntentService(val tag: String) : JobIntentService() {

    private var resultReceiver: ResultReceiver? = null
    private var startTimestamp = 0L

    /**
     * Processes JobWork set with enqueueWork.
     */
    override fun onHandleWork(intent: Intent) {
        AppLog.d("[BaseResultLog] Start service: $tag")
        // With no "receiverTag" extra, sendResultMessage only logs.
        resultReceiver = intent.getParcelableExtra("receiverTag")
        startTimestamp = SystemClock.elapsedRealtime()
        // doWork runs on a new thread, and onHandleWork waits for it so the job is not treated
        // as complete before doWork ends.
        val thread = Thread {
            AppLog.d("[BaseResultLog] Start work of service: $tag")
            doWork(intent)
        }
        thread.start()
        thread.join()
    }

    /**
     * Process work in a thread
     */
    abstract fun doWork(intent: Intent?)

    /**
     * Sends a result message to the ResultReceiver that
     * was passed in the intent
     */
    open fun sendResultMessage(resultCode: Int, result: Bundle) {
        resultReceiver?.send(resultCode, result)
        // startTimestamp and resultReceiver are overwritten by each new work item, so overlapping
        // items share the latest values.
        val timeTaken = SystemClock.elapsedRealtime() - startTimestamp
        AppLog.d("[BaseResultLog] Finish service: $tag in $timeTaken millis")
    }
}
