package com.lanrevio.ninetyfour.percent.save.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.lanrevio.ninetyfour.percent.save.task.SaveProgressionTask
import com.lanrevio.ninetyfour.percent.utils.extension.jobIdCache

/**
 * An [JobIntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class SaveProgressionService : JobIntentService() {

	companion object {

		@JvmStatic
		fun saveProgression(context : Context?): Unit? {
			// Nothing is enqueued and null is returned when context is null. The cast throws if
			// jobIdCache holds no entry for this class.
			return context?.let { JobIntentService.enqueueWork(it, SaveProgressionService::class.java, jobIdCache[SaveProgressionService::class.java], Intent()) }
		}
	}

	override fun onHandleWork(intent: Intent) {
		SaveProgressionTask(this).onHandleWork()
	}
}
