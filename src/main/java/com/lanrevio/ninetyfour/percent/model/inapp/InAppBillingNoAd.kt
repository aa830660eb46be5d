/*
 * A fixed-title product with no promotion text and zero coins; only the SKU and icon are passed
 * in.
 */
package com.lanrevio.ninetyfour.percent.model.inapp

import android.content.Context

class InAppBillingNoAd(context: Context, sku: String, override val drawableResId: Int): InAppBillingItem(context, sku) {

    override val title = "Stop pub"

    override val promoteStr: String = ""

    override val coinsAmount = 0
}
