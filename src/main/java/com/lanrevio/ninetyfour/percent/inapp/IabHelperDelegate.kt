package com.lanrevio.ninetyfour.percent.inapp

import android.content.Context
import com.lanrevio.ninetyfour.percent.manager.InAppBillingManager
import com.lanrevio.ninetyfour.percent.utils.AppLog
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Runs IAB setup and inventory queries, letting the owner decide whether each setup result counts
 * as success.
 */
class IabHelperDelegate(val parent: IabHelperOwner) {
    var iabHelper: IabHelper? = null

    fun setup(
        context: Context,
        gotInventoryListener: IabHelper.QueryInventoryFinishedListener
    ) {

        AppLog.d("Creating IAB helper.")
        iabHelper = IabHelper(context, "YOUR_BASE64_PUBLIC_KEY")

        // enable debug logging (for a production application, you should set this to false).
        iabHelper?.enableDebugLogging(false)
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.

        AppLog.d("Starting setup.")
        // Inventory is queried only if the owner accepts the setup result.
        iabHelper?.startSetup { result ->

            AppLog.d("Setup finished.")
            if (parent.onIabStartSetupCompleted(result)) {
                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                AppLog.d("Setup successful. Querying inventory.")
                iabHelper?.queryInventoryAsync(
                    true,
                    InAppBillingManager.inAppSkus,
                    InAppBillingManager.subscriptionSkus,
                    gotInventoryListener
                )
            }
        }
    }

    /**
     * Uses its own helper, separate from the iabHelper field. Emits true or false when setup is
     * accepted, and completes empty when the owner rejects it.
     */
    fun checkStopAd(context: Context): Maybe<Boolean> {
        val iabHelper = IabHelper(context, "YOUR_BASE64_PUBLIC_KEY").apply {
            // enable debug logging (for a production application, you should set this to false).
            enableDebugLogging(false)
        }
        return Single
            .create<IabResult> {
                // Start setup. This is asynchronous and the specified listener
                // will be called once setup completes.
                iabHelper.startSetup { result ->
                    it.onSuccess(result)
                }
            }
            .observeOn(Schedulers.io())
            .filter { result ->
                parent.onIabStartSetupCompleted(result)
            }
            .map {
                // Runs on the io scheduler because this query is synchronous; null means
                // subscription SKUs are not queried.
                iabHelper.queryInventory(true, InAppBillingManager.inAppSkus, null)
            }
            .map {
                it != null && it.hasPurchase("com.lanrevio.94percent.products.stopads")
            }
    }

}
