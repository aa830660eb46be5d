/*
 * Lazily created singleton that maps each product SKU to its billing item: a weekly premium
 * subscription, five coin packs and an ad-removal product. get(context) builds the instance once
 * under a lock. Later calls reuse it, along with the context that was passed first. Removing an
 * item makes lookups and the coin listing skip it until initInAppItems rebuilds the map. The
 * companion's SKU lists group the product IDs by billing type.
 */
package com.lanrevio.ninetyfour.percent.manager

import android.content.Context
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingCoins
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingItem
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingNoAd
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingPremium

class InAppBillingManager private constructor(context: Context) {

    private lateinit var inAppBillings: MutableMap<String, InAppBillingItem>

    init {
        initInAppItems(context)
    }

    fun initInAppItems(context: Context) {
        // Each item is keyed by its own sku. Rebuilding restores any removed entries, and if two
        // items shared a SKU the later one would win. Tiers 1 and 5 pass an extra string resource.
        inAppBillings = mutableMapOf(*listOf(
                InAppBillingPremium(context, "com.lanrevio.94percent.products.sub.premium.weekly", R.drawable.premium_logo_full),
                InAppBillingCoins(context, "com.lanrevio.94percent.products.coins.tier_1", 350, R.drawable.in_app_coins_101, R.string.in_app_billing_coins_most_popular),
                InAppBillingCoins(context, "com.lanrevio.94percent.products.coins.tier_2", 750, R.drawable.in_app_coins_102),
                InAppBillingCoins(context, "com.lanrevio.94percent.products.coins.tier_3", 2000, R.drawable.in_app_coins_103),
                InAppBillingCoins(context, "com.lanrevio.94percent.products.coins.tier_4", 4500, R.drawable.in_app_coins_104),
                InAppBillingCoins(context, "com.lanrevio.94percent.products.coins.tier_5", 15000, R.drawable.in_app_coins_105, R.string.in_app_billing_coins_huge_discount),
                InAppBillingNoAd(context, "com.lanrevio.94percent.products.stopads", R.drawable.in_app_no_ad)
        ).map { Pair(it.sku, it) }.toTypedArray())
    }

    fun removeInAppBilling(sku: String) {
        // Removing a SKU that is not in the map does nothing.
        inAppBillings.remove(sku)
    }

    fun removeInAppBillingNoAd() {
        removeInAppBilling("com.lanrevio.94percent.products.stopads")
    }

    // MARK: - Accessor

    fun getInAppBillingItem(sku: String): InAppBillingItem? {
        return inAppBillings[sku]
    }

    fun getInAppCoinsItems(): List<InAppBillingItem> {
        // Results follow COINS_ID order, tier 1 to 5, and tiers already removed from the map are
        // left out.
        return COINS_ID.mapNotNull { inAppBillings[it] }
                .toList()
    }

    companion object {

        /**
         * The field is volatile so the unlocked first check in get sees an instance published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: InAppBillingManager? = null

        /**
         * "products.premium" here has no item in the map, so getInAppBillingItem returns null for
         * it. The premium item in the map uses the subscription SKU.
         */
        val inAppSkus = listOf(
                "com.lanrevio.94percent.products.premium",
                "com.lanrevio.94percent.products.stopads",
                "com.lanrevio.94percent.products.coins.tier_1",
                "com.lanrevio.94percent.products.coins.tier_2",
                "com.lanrevio.94percent.products.coins.tier_3",
                "com.lanrevio.94percent.products.coins.tier_4",
                "com.lanrevio.94percent.products.coins.tier_5")

        val subscriptionSkus = listOf("com.lanrevio.94percent.products.sub.premium.weekly")

        val allSkus = inAppSkus.plus(subscriptionSkus)

        /**
         * These five coin-pack SKUs are iterated in this order by getInAppCoinsItems.
         */
        private val COINS_ID = sequenceOf(
                "com.lanrevio.94percent.products.coins.tier_1",
                "com.lanrevio.94percent.products.coins.tier_2",
                "com.lanrevio.94percent.products.coins.tier_3",
                "com.lanrevio.94percent.products.coins.tier_4",
                "com.lanrevio.94percent.products.coins.tier_5")

        val unmanagedSkus = listOf(
                "com.lanrevio.94percent.products.coins.tier_1",
                "com.lanrevio.94percent.products.coins.tier_2",
                "com.lanrevio.94percent.products.coins.tier_3",
                "com.lanrevio.94percent.products.coins.tier_4",
                "com.lanrevio.94percent.products.coins.tier_5")

        /**
         * This is double-checked locking: the second null check inside the lock stops two racing
         * callers from each creating an instance.
         */
        operator fun get(context: Context): InAppBillingManager {
            return INSTANCE ?: run {
                synchronized(InAppBillingManager::class.java) {
                    INSTANCE ?: run {
                        val iabManager = InAppBillingManager(context)
                        INSTANCE = iabManager
                        iabManager
                    }
                }
            }
        }

        fun getSkuType(sku: String): String {
            // Only the weekly subscription SKU maps to "subs". Every other string maps to "inapp",
            // including SKUs this class does not know.
            return if (subscriptionSkus.contains(sku)) "subs" else "inapp"
        }

    }

}
