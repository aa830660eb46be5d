/*
 * Runs game-data work in the background through JobIntentService. The companion's helpers build an
 * Intent whose action names a task and whose extras carry that task's options, then enqueue it.
 * onHandleWork later receives each Intent on a worker thread and dispatches it by action to a new
 * instance of the matching task class, passing the extras to the tasks that take them.
 */
package com.lanrevio.ninetyfour.percent.save.service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.JobIntentService

import com.lanrevio.ninetyfour.percent.save.task.CleanSaveStateTask
import com.lanrevio.ninetyfour.percent.save.task.DeleteGameDataTask
import com.lanrevio.ninetyfour.percent.save.task.LoadProgressionTask
import com.lanrevio.ninetyfour.percent.save.task.ManageLevelsTask
import com.lanrevio.ninetyfour.percent.save.task.UpdateProgressionTask
import com.lanrevio.ninetyfour.percent.utils.extension.bundleOf
import com.lanrevio.ninetyfour.percent.utils.extension.jobIdCache

class GameDataJobService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        // An action that matches no branch, including a null one, runs nothing and the work item
        // ends quietly.
        when (intent.action) {
            ACTION_LOAD -> LoadProgressionTask(this).onHandleWork(intent.extras, timeout = 20)
            ACTION_UPDATE -> UpdateProgressionTask(this).onHandleWork()
            // launchAction always calls putExtras, so Intents built by the helpers carry a Bundle
            // for this non-null assertion.
            ACTION_DELETE -> DeleteGameDataTask(this).onHandleWork(intent.extras!!)
            ACTION_CLEAN_SAVE_STATE -> CleanSaveStateTask(this).onHandleWork()
            ACTION_MANAGE_LEVELS -> ManageLevelsTask(this).onHandleWork(intent.extras!!)
        }
    }

    companion object {
        private const val ACTION_LOAD = "load"
        private const val ACTION_UPDATE = "updateProgression"
        private const val ACTION_DELETE = "delete"
        private const val ACTION_CLEAN_SAVE_STATE = "cleanSaveState"
        private const val ACTION_MANAGE_LEVELS = "manageLevels"

        /**
         * Bundle keys under which the helpers place each action's options.
         */
        private const val KEY_ONLY_DELETE_PROGRESSION_TRACKING = "onlyDeleteProgressionTracking"
        private const val KEY_UNLOCK_LEVEL = "unlockLevel"
        private const val KEY_BITMASK_PATTERN = "bitmaskPattern"

        @JvmStatic
        @JvmOverloads
        fun deleteData(context: Context, onlyDeleteProgressionTracking: Boolean = false) {
            launchAction(
                    context,
                    ACTION_DELETE,
                    bundleOf(
                            KEY_ONLY_DELETE_PROGRESSION_TRACKING to onlyDeleteProgressionTracking
                    )
            )
        }

        @JvmStatic
        fun manageLevels(context: Context, unlockLevel: Int, bitmask: Int?) {
            val bundle = bundleOf(
                    KEY_UNLOCK_LEVEL to unlockLevel
            )
            // A null bitmask leaves this key out of the Bundle entirely instead of storing a
            // default value.
            if (bitmask != null) {
                bundle.putInt(KEY_BITMASK_PATTERN, bitmask)
            }
            launchAction(
                    context,
                    ACTION_MANAGE_LEVELS,
                    bundle
            )
        }


        @JvmStatic
        fun updateProgression(context: Context) {
            launchAction(context, ACTION_UPDATE)
        }

        private fun launchAction(context: Context, action: String, options: Bundle = Bundle()) {
            // putExtras returns the same Intent, so let yields it with the options attached.
            val work = Intent(action).let {
                it.putExtras(options)
            }
            // The job id is looked up with this class as key on every call, whatever the action.
            enqueueWork(context, GameDataJobService::class.java, jobIdCache[GameDataJobService::class.java], work);
        }
    }
}
