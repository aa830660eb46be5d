/*
 * Wraps an in-app billing helper for one activity. Construction caches the device id, creates the
 * helper delegate, shows the wait screen and starts setup with the inventory callback. When the
 * inventory arrives, store prices are copied into InAppBillingManager items and the two managed
 * products are restored through endPurchase. Purchases started by buyProduct come back via
 * onActivityResult and mPurchaseFinishedListener, which also ends in endPurchase. endPurchase
 * reports each purchase and then, on the main thread, consumes them with
 * mConsumeMultiFinishedListener. Every callback returns early once onDestroy has cleared the
 * helper.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.shop

import android.content.Intent
import android.provider.Settings

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.lanrevio.ninetyfour.percent.BaseActivity
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.inapp.IabHelper
import com.lanrevio.ninetyfour.percent.inapp.IabHelperDelegate
import com.lanrevio.ninetyfour.percent.inapp.IabHelperOwner
import com.lanrevio.ninetyfour.percent.inapp.IabResult
import com.lanrevio.ninetyfour.percent.inapp.Inventory
import com.lanrevio.ninetyfour.percent.inapp.Purchase
import com.lanrevio.ninetyfour.percent.manager.InAppBillingManager
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.thread.postInMainThread

/**
 * inventoryListener defaults to listener, which already extends InventoryListener, so a single
 * listener receives both kinds of callback unless a separate one is passed.
 */
class InAppBillingDelegate(
        private val activity: BaseActivity,
        private val listener: InAppBillingListener? = null,
        private val inventoryListener: InventoryListener? = listener
) : IabHelperOwner {
    /**
     * Set in init; the callbacks below treat a null iabHelper on it as the sign that onDestroy has
     * run.
     */
    lateinit var mIabHelperDelegate: IabHelperDelegate
        private set

    /**
     * Android id, read from app prefs in init and stored there the first time it is missing.
     */
    private var deviceId: String? = null

    /**
     * Returns true only when setup succeeded and the helper is still present; both failure paths
     * hide the wait screen before returning false.
     */
    override fun onIabStartSetupCompleted(result: IabResult): Boolean {
        if (!result.isSuccess) {
            listener?.complain("Problem setting up in-app billing: $result")
            listener?.setWaitScreen(false)
            return false
        }

        if (mIabHelperDelegate.iabHelper == null) {
            listener?.setWaitScreen(false)
            return false;
        }

        return true
    }

    private var mGotInventoryListener: IabHelper.QueryInventoryFinishedListener = IabHelper.QueryInventoryFinishedListener { result, inventory ->
        AppLog.d("Query inventory finished.");

        // Helper already disposed, so the result is dropped without any listener call.
        if (mIabHelperDelegate.iabHelper == null) return@QueryInventoryFinishedListener

        if (result.isFailure) {
            listener?.complain("Failed to query inventory: $result");
            listener?.setWaitScreen(false)
            return@QueryInventoryFinishedListener;
        }

        inventoryListener?.onInventoryReceived(inventory)

        AppLog.d("Query inventory was successful.");

        // Copies price, micro amount and currency into each known item; a SKU with no store
        // details or no matching item is skipped.
        InAppBillingManager.allSkus.forEach { updateProduct(inventory, it) }

        // Each managed SKU is handled on its own: an owned one goes to endPurchase with
        // restore=true, a missing one calls onNoManagedProductToRestore, so that callback can fire
        // twice.
        tryToRestoreManagedProduct(inventory.getPurchase("com.lanrevio.94percent.products.premium"))
        tryToRestoreManagedProduct(inventory.getPurchase("com.lanrevio.94percent.products.stopads"))


        val unmanagedPurchases = ArrayList<Purchase>()
        // verifyDeveloperPayload accepts every purchase, so every owned unmanaged SKU is collected
        // here.
        InAppBillingManager.unmanagedSkus.forEach {
            val purchase = inventory.getPurchase(it)
            if (purchase != null && verifyDeveloperPayload(purchase)) {
                // Managed skus will de launch in purchase restore flow
                unmanagedPurchases.add(inventory.getPurchase(it))
            }
        }

        // When any unmanaged purchase is owned, the flow stops here with the wait screen hidden
        // and without calling updateUi.
        if (!unmanagedPurchases.isEmpty()) {
            AppLog.d("We have unmanaged product. Consuming it.")
            val unmanagedPurchasesBySku = HashMap<String, Purchase>(unmanagedPurchases.size)
            for (i in 0 until unmanagedPurchases.size) {
                val purchase = unmanagedPurchases[i]
                unmanagedPurchasesBySku[purchase.sku] = purchase
            }
            listener?.setWaitScreen(false)
            return@QueryInventoryFinishedListener
        }

        listener?.updateUi()
        listener?.setWaitScreen(false)

        AppLog.d("Initial inventory query finished; enabling main UI.");
    }

    private fun updateProduct(inventory: Inventory, sku: String) {
        val skuDetails = inventory.getSkuDetails(sku)
        if (skuDetails != null) {
            val inAppBillingItem = InAppBillingManager.get(activity).getInAppBillingItem(sku)
            if (inAppBillingItem != null) {
                inAppBillingItem.storePrice = skuDetails.price
                inAppBillingItem.storePriceMicro = skuDetails.priceAmountMicro
                inAppBillingItem.currencyCode = skuDetails.priceCurrencyCode
            }
        }
    }

    /**
     * Wraps a single purchase into a list so it takes the same endPurchase path as a new purchase.
     */
    private fun tryToRestoreManagedProduct(purchase: Purchase?) {
        if (purchase != null) {
            val managedPurchases = HashMap<String, Purchase>(1)
            managedPurchases.put(purchase.getSku(), purchase)
            endPurchase(ArrayList(managedPurchases.values), true)
        } else {
            listener?.onNoManagedProductToRestore()
        }
    }

    fun buyProduct(sku: String) {
        listener?.setWaitScreen(true)
        AppLog.d("Launching purchase flow for unmanaged product: %s.", sku);
        doBuyProduct(sku)
    }

    /**
     * Uses the subscription flow when the SKU type is "subs" and the in-app flow otherwise,
     * passing the SKU again as the extra data argument; with no helper nothing is launched.
     */
    private fun doBuyProduct(sku: String) {
        val helper = mIabHelperDelegate.iabHelper
        if (helper != null) {
            if (InAppBillingManager.getSkuType(sku) == "subs") {
                helper.launchSubscriptionPurchaseFlow(
                        activity,
                        sku,
                        10001,
                        mPurchaseFinishedListener,
                        sku);
            } else {
                helper.launchPurchaseFlow(
                        activity,
                        sku,
                        10001,
                        mPurchaseFinishedListener,
                        sku);
            }
        }
    }

    /**
     * A failure or null purchase reports either a cancel or an error and stops; a success
     * refreshes the UI, hides the wait screen, then passes the purchase to endPurchase with
     * restore=false.
     */
    private var mPurchaseFinishedListener: IabHelper.OnIabPurchaseFinishedListener = IabHelper.OnIabPurchaseFinishedListener { result, purchase ->
        AppLog.d("Purchase finished: " + result + ", purchase: " + purchase);

        if (mIabHelperDelegate.iabHelper == null) return@OnIabPurchaseFinishedListener

        if (result.isFailure || purchase == null) {
            if (result.response == IabHelper.IABHELPER_USER_CANCELLED) listener?.onProductCanceled() else listener?.complain("Error purchasing: " + result)
            listener?.setWaitScreen(false)
            return@OnIabPurchaseFinishedListener
        }

        listener?.updateUi()
        listener?.setWaitScreen(false)
        endPurchase(arrayListOf(purchase), false)
    }

    /**
     * Receives the batch that endPurchase hands to consumeAsync, first before consumption and then
     * with the results.
     */
    internal var mConsumeMultiFinishedListener: IabHelper.OnConsumeMultiFinishedListener = object : IabHelper.OnConsumeMultiFinishedListener {
        override fun onBeforeConsumeMulti(purchases: List<Purchase>) {
            if (mIabHelperDelegate.iabHelper == null) return

            purchases.forEach {
                listener?.onBeforeUnmanagedProductConsume(it.sku)
            }
        }

        override fun onConsumeMultiFinished(purchases: List<Purchase>, results: List<IabResult>) {
            if (mIabHelperDelegate.iabHelper == null) return

            // Purchases and results are paired by index. Each success provisions through
            // onUnmanagedProductConsumeFinished, and each failure reports a cancel or an error.
            results.forEachIndexed { index, result ->
                if (result.isSuccess) {
                    // successfully consumed, so we apply the effects of the item in our
                    // game world's logic
                    AppLog.d("Consumption successful. Provisioning.");
                    listener?.onUnmanagedProductConsumeFinished(purchases[index].sku, purchases[index].orderId, purchases[index].itemType);
                } else {
                    if (result.response == IabHelper.IABHELPER_USER_CANCELLED) listener?.onProductCanceled() else listener?.complain("Error while consuming: $result");
                }
            }
            listener?.updateUi()
            listener?.setWaitScreen(false)
            AppLog.d("End consumption flow.");

            // Runs once per batch after all results, whatever they were: the trace is marked as a
            // successful buy and stopped, and an Adjust event is tracked.
            TagManager.fp().putAttribute("valid_iap", "buy", "true")
            TagManager.fp().putAttribute("valid_iap", "error", "false")
            TagManager.fp().stopTrace("valid_iap")
            Adjust.trackEvent(AdjustEvent("4a1xaw"))
        }
    }
        private set

    /**
     * mIabHelperDelegate must exist before setup starts, because the setup callbacks read it;
     * AppPrefs must already be initialized or the !! throws.
     */
    init {
        val prefsApp = AppPrefs.prefsApp!!
        deviceId = prefsApp.getString("PREF_ANDROID_ID", null)

        if (deviceId == null) {
            deviceId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID);
            AppPrefs.editorApp!!.putString("PREF_ANDROID_ID", deviceId).commit()
        }

        mIabHelperDelegate = IabHelperDelegate(this)
        listener?.setWaitScreen(true)
        mIabHelperDelegate.setup(activity, mGotInventoryListener)
    }

    internal fun verifyDeveloperPayload(p: Purchase): Boolean {
        // The payload is read but every purchase is accepted
        p.developerPayload
        return true;
    }

    /**
     * After this, every callback and onActivityResult sees a null helper and returns early.
     */
    fun onDestroy() {
        AppLog.d("Destroying helper.");
        if (mIabHelperDelegate.iabHelper != null) {
            mIabHelperDelegate.iabHelper!!.dispose();
            mIabHelperDelegate.iabHelper = null;
        }
    }

    /**
     * The activity must forward its results here so the helper can finish a purchase flow; once
     * the helper is gone they are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mIabHelperDelegate.iabHelper == null) return

        // Pass on the activity result to the helper for handling

        if (mIabHelperDelegate.iabHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            AppLog.d("onActivityResult handled by IABUtil.");
        }
    }

    /**
     * For example, one restored purchase produces one onManagedProductConsumeFinished call with
     * restore=true and then one consumeAsync call. An empty list or a cleared helper only hides
     * the wait screen.
     */
    fun endPurchase(validPurchases: ArrayList<Purchase>, restore: Boolean) {
        validPurchases.forEach {
            listener?.onManagedProductConsumeFinished(it.sku, it.orderId, it.itemType, restore)
            listener?.updateUi()
        }

        postInMainThread {
            if (!validPurchases.isEmpty() && mIabHelperDelegate.iabHelper != null) {
                mIabHelperDelegate.iabHelper!!.consumeAsync(validPurchases, mConsumeMultiFinishedListener)
            } else {
                listener?.setWaitScreen(false)
            }
        }
    }
}
