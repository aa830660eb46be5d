package com.lanrevio.ninetyfour.percent.save.task

/**
 * Listener notified when the progression has been loaded
 */
interface OnLoadDataFinishListener {
    /**
     * Called when the progression loading is complete
     *
     * @param progression
     * The current progression
     *
     * @param requestUpdate
     * To request an UI update
     */
    fun onLoadProgressionFinish(progression: Int, requestUpdate: Boolean)
}
