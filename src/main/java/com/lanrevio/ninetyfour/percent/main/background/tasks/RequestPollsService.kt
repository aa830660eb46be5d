/*
 * Downloads the poll list for the selected localization and hands it to PollsManager. doWork
 * builds the request URL and runs a typed network request. It falls back to an empty list when the
 * request throws, returns null or has no polls, so PollsManager is initialized on every run. Both
 * branches send result code 3 with an empty bundle, and startMe starts the service with the
 * caller's receiver.
 */
package com.lanrevio.ninetyfour.percent.main.background.tasks

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.polls.PollsManager
import com.lanrevio.ninetyfour.percent.polls.model.PollResponse
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver
import com.lanrevio.ninetyfour.percent.thread.BaseResultIntentService
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils

class RequestPollsService : BaseResultIntentService(RequestPollsService::class.java.simpleName) {

    override fun doWork(intent: Intent?) {
        AppLog.d("RequestPollsService", "Fetch Polls")
        var pollResponse : PollResponse? = null
        try {
            // Appends the selected localization's iso code as one extra path segment to the base
            // poll URL; any exception here or in the request is swallowed and leaves pollResponse
            // null.
            val url = FETCH_POLL_BASE_URI.buildUpon().appendPath(SettingsManager.getLocalizationSelected().iso).build().toString()
            pollResponse = NetworkUtils.executeTypedRequest<PollResponse>(url, null, PollResponse::class.java)
        } catch (e : Exception) {}
        if (pollResponse == null) {
            Log.d("RequestPollsService", "Fetch poll failed")
            PollsManager.initialize(AppController.instance, ArrayList())
            sendResultMessage(3, Bundle())
        } else {
            PollsManager.initialize(AppController.instance, pollResponse.polls?: ArrayList())
            Log.d("RequestPollsService", "Fetch poll completed")
            sendResultMessage(3, Bundle())
        }
    }

    companion object {

        private val FETCH_POLL_BASE_URI = Uri.parse("http://api.example/webservices/poll")

        @JvmStatic
        fun startMe(context: Context, receiver: ServicesResultReceiver?) : ComponentName {
            val intent = Intent(context, RequestPollsService::class.java)
            intent.putExtra("receiverTag", receiver)
            return context.startService(intent)!!
        }
    }
}
