package com.lanrevio.ninetyfour.percent.model.inapp

import android.content.Context

class InAppBillingPremium(context: Context, sku: String, override val drawableResId: Int): InAppBillingItem(context, sku) {

    // Premium subscription banner title
    override val title: String = context.getString(2131821435)

    // Premium subscription banner bonus text
    override val promoteStr: String = context.getString(2131821433)

    // Premium subscription banner button text
    override val priceStr: String = context.getString(2131821434)

    override val coinsAmount = 0
}
