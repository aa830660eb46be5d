/*
 * RecyclerView holder whose item view is a StoreItem styled with StoreItemPremium. bind fetches
 * the weekly premium subscription item from InAppBillingManager and passes it, with the fragment,
 * to that StoreItem.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.StoreItem
import com.lanrevio.ninetyfour.percent.manager.InAppBillingManager
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingItem

class PremiumHomeViewHolder(context: Context) : RecyclerView.ViewHolder(
    StoreItem(context, null, 0, R.style.StoreItemPremium)
) {

    private val inAppManager: InAppBillingManager = InAppBillingManager.get(context)

    fun bind(fragment: LevelsFragment) {
        val storeItem = itemView as? StoreItem
        storeItem?.let {
            // When the billing item is unavailable, bind returns and leaves the store item unset.
            val inAppBillingItem: InAppBillingItem = inAppManager.getInAppBillingItem("com.lanrevio.94percent.products.sub.premium.weekly") ?: return
            it.setup(fragment, inAppBillingItem)
        }
    }
}
