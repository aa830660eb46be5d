package com.lanrevio.ninetyfour.percent.thread

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.os.SystemClock
import com.lanrevio.ninetyfour.percent.utils.AppLog

abstract class BaseResultIntentService(val tag: String) : IntentService(tag) {

    private var resultReceiver: ResultReceiver? = null
    private var startTimestamp = 0L

    override fun onHandleIntent(intent: Intent?) {
        AppLog.d("[BaseResultLog] Start service: $tag")
        // "receiverTag" is optional; with no receiver, results are only logged.
        resultReceiver = intent?.getParcelableExtra("receiverTag")
        startTimestamp = SystemClock.elapsedRealtime()
        // doWork runs on its own thread, and onHandleIntent waits for the work to end.
        val thread = Thread {
            AppLog.d("[BaseResultLog] Start work of service: $tag")
            doWork(intent)
        }
        thread.start()
        thread.join()
    }

    abstract fun doWork(intent: Intent?)

    fun sendResultMessage(resultCode: Int, result: Bundle) {
        resultReceiver?.send(resultCode, result)
        // startTimestamp belongs to the intent currently being handled, so times are reported from
        // its start.
        val timeTaken = SystemClock.elapsedRealtime() - startTimestamp
        AppLog.d("[BaseResultLog] Finish service: $tag in $timeTaken millis")
    }
}
