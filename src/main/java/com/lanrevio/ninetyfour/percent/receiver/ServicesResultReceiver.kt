/*
 * Routes result codes from background services to a single owner registered with setReceiver.
 * Codes 1 to 9 each call one ServicesResultReceiverOwner callback on the Handler given to the
 * constructor, and a null Bundle is replaced by an empty one. Unknown codes, and results that
 * arrive while no owner is set, are dropped.
 */
package com.lanrevio.ninetyfour.percent.receiver

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

class ServicesResultReceiver(handler: Handler) : ResultReceiver(handler) {
    private var receiverOwner: ServicesResultReceiverOwner? = null

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        val bundle = resultData ?: Bundle()

        when (resultCode) {
            1 -> receiverOwner?.onInitDataFinish(bundle)
            2 -> receiverOwner?.onLevelListFetchFinish(bundle)
            // Code 3 is the only callback that does not receive the bundle.
            3 -> receiverOwner?.onPollsFetchFinish()
            4 -> receiverOwner?.onLoadProgressionFinish(bundle)
            5 -> receiverOwner?.onDownloadThemeLevelsFinish(bundle)
            6 -> receiverOwner?.onFetchThemeLevelsFinish(bundle)
            7 -> receiverOwner?.onDownloadCampaignFinish(bundle)
            8 -> receiverOwner?.onFetchCampaignFinish(bundle)
            9 -> receiverOwner?.onFetchTutorialFinish(bundle)
        }
    }

    /**
     * Passing null detaches the owner, after which results are ignored until another owner is set.
     */
    fun setReceiver(receiver: ServicesResultReceiverOwner?) {
        this.receiverOwner = receiver
    }

    interface ServicesResultReceiverOwner {
        fun onFetchTutorialFinish(resultData: Bundle)
        fun onInitDataFinish(resultData: Bundle)
        fun onLevelListFetchFinish(resultData: Bundle)
        fun onPollsFetchFinish()
        fun onLoadProgressionFinish(resultData: Bundle)
        fun onDownloadThemeLevelsFinish(resultData: Bundle)
        fun onFetchThemeLevelsFinish(resultData: Bundle)
        fun onDownloadCampaignFinish(resultData: Bundle)
        fun onFetchCampaignFinish(resultData: Bundle)
    }
}
