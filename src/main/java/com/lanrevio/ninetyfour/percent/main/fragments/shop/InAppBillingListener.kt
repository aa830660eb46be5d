/*
 * Callbacks the billing delegate uses to drive the shop UI: wait screen, refresh, errors, and
 * purchase, consume, cancel and restore events per product.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.shop

import com.lanrevio.ninetyfour.percent.utils.AppLog

interface InAppBillingListener : InventoryListener {
    fun setWaitScreen(status: Boolean)
    fun updateUi()
    /**
     * By default this only logs the message as an error.
     */
    fun complain(message: String) {
        AppLog.e("**** Error: " + message)
    }

    fun onUnmanagedProductConsumeFinished(sku: String, orderId: String, itemType: String)
    fun onBeforeUnmanagedProductConsume(sku: String)
    fun onManagedProductConsumeFinished(sku: String, orderId: String, itemType: String, restore: Boolean)
    fun onProductCanceled()
    fun onNoManagedProductToRestore()
}
