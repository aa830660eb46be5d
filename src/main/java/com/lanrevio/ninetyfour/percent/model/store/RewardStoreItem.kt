/*
 * Coin store entry under the reward_sku SKU whose display follows an optional RewardStatus. The
 * coin amount comes from ProfileManager.getPriceJokerLetters(), and the three state flags and both
 * labels are recomputed from that status each time they are read.
 */
package com.lanrevio.ninetyfour.percent.model.store

import android.content.Context
import android.content.res.Resources

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.ProfileManager
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingCoins

class RewardStoreItem(context: Context, private val status: RewardStatus?) : InAppBillingCoins(context, SKU, ProfileManager.getPriceJokerLetters(), 2131231112) {

    companion object {
        const val SKU = "reward_sku"
    }

    private val res: Resources = context.resources

    /**
     * A null status counts as neither loading nor failed, yet is still not clickable.
     */
    val canClick get() = status != null && !status.loading && !status.loadFailed

    val isLoading get() = status != null && status.loading

    val isInError get() = status != null && status.loadFailed

    override val priceStr: String? get() {
        return if (canClick) {
            res.getString(R.string.coins_store_item_free)
        } else {
            null
        }
    }

    override val promoteStr: String get() {
        return res.getString(if (status != null && status.loadFailed) {
            R.string.coins_store_item_impossible_title
        } else {
            2131821557
        })
    }
}
