/*
 * Abstract GoogleGameServiceActivity that gives each ServicesResultReceiverOwner callback here an
 * empty body. Subclasses override only the service results they care about, and any result they do
 * not override is ignored.
 */
package com.lanrevio.ninetyfour.percent

import android.os.Bundle
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver

abstract class ServicesResultReceiverOwnerActivity : GoogleGameServiceActivity(), ServicesResultReceiver.ServicesResultReceiverOwner {
    override fun onInitDataFinish(resultData: Bundle) {

    }

    override fun onFetchCampaignFinish(resultData: Bundle) {

    }

    override fun onFetchTutorialFinish(resultData: Bundle) {

    }

    override fun onFetchThemeLevelsFinish(resultData: Bundle) {

    }

    override fun onLevelListFetchFinish(resultData: Bundle) {

    }

    override fun onPollsFetchFinish() {

    }

    override fun onDownloadCampaignFinish(resultData: Bundle) {

    }

    override fun onDownloadThemeLevelsFinish(resultData: Bundle) {

    }

    override fun onLoadProgressionFinish(resultData: Bundle) {

    }

}
