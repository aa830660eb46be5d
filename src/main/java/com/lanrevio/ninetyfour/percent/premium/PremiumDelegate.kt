/*
 * Runs the weekly premium subscription purchase for a host activity through InAppBillingDelegate
 * and reports the result to a PremiumListener, which defaults to the activity when it implements
 * that interface. The host must forward onActivityResult and onDestroy here. buyPremium sets
 * isBuyingPremium and starts the "valid_iap" trace. The completion or cancel callback clears the
 * flag and stops the trace; completion also notifies the listener and tags a Premium event with
 * the source.
 */
package com.lanrevio.ninetyfour.percent.premium

import android.app.ProgressDialog
import android.content.Intent
import com.lanrevio.ninetyfour.percent.BaseActivity
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.inapp.Inventory
import com.lanrevio.ninetyfour.percent.main.fragments.shop.InAppBillingDelegate
import com.lanrevio.ninetyfour.percent.main.fragments.shop.InAppBillingListener
import com.gardenor.analytics.TagManager
import java.util.concurrent.atomic.AtomicBoolean

class PremiumDelegate
@JvmOverloads constructor(
        private val activity: BaseActivity,
        private val source: String,
        private val listener: PremiumListener? = activity as? PremiumListener
) : InAppBillingListener {

    // True while the progress dialog is showing; compareAndSet keeps a show or dismiss from
    // happening twice.
    private val waitingDialogDisplayed = AtomicBoolean()
    private var waitingDialog: ProgressDialog? = null
    // Set by buyPremium so the wait dialog appears only for purchases started here, not for other
    // billing work.
    private val isBuyingPremium = AtomicBoolean()

    private val inAppBillingDelegate = InAppBillingDelegate(activity, this)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // 10001: request code of the in-app billing flow
        return if (requestCode == 10001) {
            // Returning true tells the host that the result was handled and its own handling
            // should be skipped.
            inAppBillingDelegate.onActivityResult(requestCode, resultCode, data)
            true
        } else {
            false
        }
    }

    // Shows a non-cancelable dialog only when waiting is requested, a purchase from here is
    // running and no dialog is showing; any call that does not show one dismisses a dialog that is
    // showing.
    override fun setWaitScreen(isWait: Boolean) {
        if (isWait && isBuyingPremium.get() && waitingDialogDisplayed.compareAndSet(false, true)) {
            val pd = ProgressDialog(activity)
            pd.setMessage(activity.getString(R.string.purchase_premium_progress))
            pd.setCanceledOnTouchOutside(false)
            pd.setCancelable(false)
            pd.show()
            waitingDialog = pd
        } else if (waitingDialogDisplayed.compareAndSet(true, false)) {
            waitingDialog?.dismiss()
        }
    }

    fun buyPremium() {
        isBuyingPremium.set(true)
        TagManager.fp().startTrace("valid_iap")
        inAppBillingDelegate.buyProduct("com.lanrevio.94percent.products.sub.premium.weekly")
    }

    // Clears the buying flag before notifying the listener, then closes the trace with buy=true
    // and error=false.
    override fun onManagedProductConsumeFinished(sku: String, transactionId: String, itemType: String, isError: Boolean) {
        isBuyingPremium.set(false)
        listener?.onPremiumBought()
        TagManager.fp().putAttribute("valid_iap", "buy", "true")
        TagManager.fp().putAttribute("valid_iap", "error", "false")
        TagManager.fp().stopTrace("valid_iap")
        TagManager.loca().event("Premium")
            .attribute("SubscriptionFrom", source)
            .tag()
    }

    // Clears the flag without notifying the listener; the trace is closed with buy=false.
    override fun onProductCanceled() {
        isBuyingPremium.set(false)
        TagManager.fp().putAttribute("valid_iap", "buy", "false")
        TagManager.fp().putAttribute("valid_iap", "error", "false")
        TagManager.fp().stopTrace("valid_iap")
    }

    override fun onInventoryReceived(inventory: Inventory) {
        // The listener hears of unavailability only when the received inventory has no details for
        // the weekly premium SKU.
        if (inventory.getSkuDetails("com.lanrevio.94percent.products.sub.premium.weekly") == null) {
            listener?.onPremiumUnavailable()
        }
    }

    override fun updateUi() {
        //nothing here
    }

    override fun onBeforeUnmanagedProductConsume(sku: String) {
        //nothing here
    }

    override fun onUnmanagedProductConsumeFinished(sku: String, transactionId: String, itemType: String) {
        //nothing here
    }

    override fun onNoManagedProductToRestore() {
        //nothing here
    }

    override fun complain(message: String) {
        super.complain(message)
    }

    fun onDestroy() {
        // Must be called from the host's onDestroy so the billing delegate can release its
        // resources.
        inAppBillingDelegate.onDestroy()
    }

    interface PremiumListener {
        fun onPremiumBought()
        fun onPremiumUnavailable()
    }

}
