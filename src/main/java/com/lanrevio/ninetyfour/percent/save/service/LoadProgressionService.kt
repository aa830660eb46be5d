/*
 * Starts a service that loads saved progression on its worker thread and reports the outcome
 * through a result receiver. loadProgression packs the optional init state and the receiver into
 * the intent, and doWork hands the intent extras to LoadProgressionTask. onLoadProgressionFinish
 * packs the finish state and the more-advanced flag into a Bundle and sends it as a result
 * message.
 */
package com.lanrevio.ninetyfour.percent.save.service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrevio.ninetyfour.percent.main.background.tasks.InitDataService
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver
import com.lanrevio.ninetyfour.percent.save.task.LoadProgressionTask
import com.lanrevio.ninetyfour.percent.save.task.OnLoadDataFinishListener
import com.lanrevio.ninetyfour.percent.thread.BaseResultIntentService
import com.lanrevio.ninetyfour.percent.utils.extension.bundleOf

/**
 * An [BaseResultIntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class LoadProgressionService : BaseResultIntentService("LoadProgressionService"), OnLoadDataFinishListener {

	companion object {
		@JvmStatic
		fun loadProgression(context : Context, initState : InitDataService.InitState?, receiver : ServicesResultReceiver?){
			val intent = Intent(context, LoadProgressionService::class.java)
			intent.action = "load"
			// A null init state still yields an empty Bundle, so putExtras is never given null.
			val bundle = initState?.let { bundleOf("key_init_state_data" to it) }  ?: Bundle()
			intent.putExtras(bundle)
			intent.putExtra("receiverTag", receiver)
			context.startService(intent)
		}
	}

	override fun doWork(intent: Intent?) {
		// The service passes itself, which is both the Context and an OnLoadDataFinishListener.
		LoadProgressionTask(this).onHandleWork(intent?.extras, 20L)
	}

	/**
	 * Called when finish data load.
	 *
	 * @param progressionFinishState the state the loading finished with.
	 */
	override fun onLoadProgressionFinish(progressionFinishState: Int, progressionMoreAdvanced: Boolean) {
		// Send result.
		val resultData = Bundle()
		resultData.putInt("key_progression_finish_state", progressionFinishState)
		resultData.putBoolean("key_progression_more_advanced", progressionMoreAdvanced)
		// sendResultMessage is inherited from BaseResultIntentService; both keys travel together
		// under the same result code.
		sendResultMessage(4, resultData)
	}
}
