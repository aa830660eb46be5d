/*
 * A purchasable coin pack that fixes its coin count and icon, and builds its title from the count
 * on each read.
 */
package com.lanrevio.ninetyfour.percent.model.inapp

import android.content.Context

@Suppress("unused")
open class InAppBillingCoins @JvmOverloads constructor(context: Context, sku: String, override val coinsAmount: Int, override val drawableResId: Int, promoteStrRes: Int=0): InAppBillingItem(context, sku) {

    private val resources = context.resources
    /**
     * Zero means no promotion text, so no resource lookup is made.
     */
    override val promoteStr: String = if (promoteStrRes == 0) "" else context.getString(promoteStrRes)

    // Coins amount formatted into the localized title string
    override val title: String
        get() = resources.getString(2131821551, coinsAmount)
}
