/*
 * Coin store entry under the pollfish_sku SKU: it hands InAppBillingCoins the coin count from
 * ProfileManager.getCoinsCountPollfish() and an offer-coins string, and overrides the price label
 * so it always reads as free.
 */
package com.lanrevio.ninetyfour.percent.model.store

import android.content.Context
import android.content.res.Resources

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.ProfileManager
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingCoins

class PollfishStoreItem(context: Context) : InAppBillingCoins(context, SKU, ProfileManager.getCoinsCountPollfish(), 2131231113, R.string.coins_store_item_offer_coins) {

    companion object {
        const val SKU = "pollfish_sku"
    }

    private val res: Resources = context.resources

    override val priceStr: String get() {
        return res.getString(R.string.coins_store_item_free)
    }
}
