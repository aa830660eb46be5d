/*
 * Queues one-time WorkManager jobs that carry an "action" string and its options in their input
 * Data, then, when a job runs, turns that action into a call on the matching save task. Each
 * static helper builds the Data and hands it to launchAction, and doWork later reads the same keys
 * back, so key names on both sides must stay in step. Actions doWork does not recognise are
 * ignored, and the job reports success whatever the task did.
 */
package com.lanrevio.ninetyfour.percent.save.service

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanrevio.ninetyfour.percent.save.task.CleanSaveStateTask
import com.lanrevio.ninetyfour.percent.save.task.DeleteGameDataTask
import com.lanrevio.ninetyfour.percent.save.task.ManageLevelsTask
import com.lanrevio.ninetyfour.percent.save.task.UpdateProgressionTask
import com.lanrevio.ninetyfour.percent.utils.extension.bundleOf

/**
 * Runs game data tasks in the background, selected by the "action" input data.
 */
@Suppress("MemberVisibilityCanPrivate")
class GameDataWorker(context : Context, params: WorkerParameters) : Worker(context, params) {

	companion object {

		/**
		 * Every helper ends here, so each call queues its own separate job; an earlier request is
		 * neither merged nor replaced.
		 */
		private fun launchAction(context: Context, data: Data){
			WorkManager.getInstance(context)
				.enqueue(OneTimeWorkRequest.Builder(GameDataWorker::class.java).setInputData(data).build())
		}

		@JvmStatic
		fun updateProgression(context : Context){
			val data = Data.Builder()
				.putString("action", "updateProgression")
				.build()
			launchAction(context, data)
		}

		@JvmStatic
		@JvmOverloads
		fun deleteData(context : Context, onlyDeleteProgressionTracking : Boolean = false){
			val data = Data.Builder()
				.putString("action", "delete")
				.putBoolean("onlyDeleteProgressionTracking", onlyDeleteProgressionTracking)
				.build()
			launchAction(context, data)
		}

		@JvmStatic
		fun deleteDataForCurrentLocale(context : Context){
			// Only this flag is set; doWork reads the absent onlyDeleteProgressionTracking as
			// false, so the current-locale branch is reached.
			val data = Data.Builder()
				.putString("action", "delete")
				.putBoolean("deleteProgressionForCurrentLocale", true)
				.build()
			launchAction(context, data)
		}

		@JvmStatic
		fun manageLevels(context: Context, unlockLevel: Int, bitmaskPattern : Int?) {
			val bundle = bundleOf("unlockLevel" to unlockLevel)
			if(bitmaskPattern != null) {
				bundle.putInt("bitmaskPattern", bitmaskPattern)
			}

			// A null bitmaskPattern leaves the key out, which doWork then sees as its -1 default.
			val data = Data.Builder()
				.putString("action", "manageLevels")
				.putInt("unlockLevel", unlockLevel)
				.apply { bitmaskPattern?.let { putInt("bitmaskPattern", it) } }
				.build()
			launchAction(context, data)
		}
	}

	override fun doWork(): Result {

		// A missing action skips all work but still falls through to success.
		inputData.getString("action")?.let { action ->
			when(action) {
				"delete" -> {
					val task = DeleteGameDataTask(applicationContext)
					task.onHandleWork(bundleOf(
						"onlyDeleteProgressionTracking" to this@GameDataWorker.inputData.getBoolean("onlyDeleteProgressionTracking", false),
						"deleteProgressionForCurrentLocale" to this@GameDataWorker.inputData.getBoolean("deleteProgressionForCurrentLocale", false)
					))
				}
				"cleanSaveState" -> {
					CleanSaveStateTask(applicationContext).onHandleWork()
				}
				"updateProgression" -> {
					UpdateProgressionTask(applicationContext).onHandleWork()
				}
				"manageLevels" -> {
					val task = ManageLevelsTask(applicationContext)
					val bitmask = inputData.getInt("bitmaskPattern", -1)
					// An absent unlockLevel falls back to 1.
					val bundle = bundleOf("unlockLevel" to inputData.getInt("unlockLevel", 1))
					// -1 means no bitmask pattern was given.
					if(bitmask != -1) {
						bundle.putInt("bitmaskPattern", bitmask)
					}
					task.onHandleWork(bundle)
				}
				else -> {}
			}
		}
		return Result.success()
	}
}
