package com.lanrevio.ninetyfour.percent.save.task

/**
 * Listener notified when the progression has been loaded
 */
interface OnLoadDataFinishListener {
    /**
     * Called when the progression loading is complete
     *
     * @param progressionFinishState
     * The state the loading finished with
     *
     * @param progressionMoreAdvanced
     * Whether the cloud progression was ahead and has been restored
     */
    fun onLoadProgressionFinish(progressionFinishState: Int, progressionMoreAdvanced: Boolean)
}
