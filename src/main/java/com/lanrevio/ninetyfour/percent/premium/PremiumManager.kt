/*
 * Decides whether the user holds the weekly premium subscription. onInventoryQueried stores the
 * matching purchase from a store inventory and marks the inventory as known; until then, isPremium
 * falls back to the wasPremium boolean saved in the premium preferences. Each isPremium call
 * writes its result back to those preferences and reports it as an analytics custom dimension, so
 * wasPremium returns the outcome of the latest check. The two synchronized methods share the
 * purchase and the flags.
 */
package com.lanrevio.ninetyfour.percent.premium

import android.content.SharedPreferences
import androidx.core.content.edit
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.inapp.Inventory
import com.lanrevio.ninetyfour.percent.inapp.Purchase
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.network.connected
import java.util.concurrent.atomic.AtomicBoolean

object PremiumManager {

    private var inventoryQueried: AtomicBoolean = AtomicBoolean()

    private var signatureVerified: AtomicBoolean = AtomicBoolean()
    private var signatureVerificationSuccess: AtomicBoolean = AtomicBoolean()
    /**
     * Resolved on first access; the !! throws if AppPrefs returns null for the premium file.
     */
    private val premiumPrefs: SharedPreferences by lazy {
        AppPrefs.getSharedPref("premium")!!
    }

    private var premiumPurchase: Purchase? = null

    @Synchronized
    fun onInventoryQueried(inventory: Inventory) {
        premiumPurchase = inventory.getPurchase("com.lanrevio.94percent.products.sub.premium.weekly")
        inventoryQueried.set(true)
    }

    private fun savePremium(isPremium: Boolean) {
        premiumPrefs.edit {
            putBoolean("wasPremium", isPremium)
        }
        // Runs on every isPremium call, so the preference and the analytics dimension follow each
        // check.
        TagManager.loca().customDims().customDim(9, isPremium).send()
    }

    @Synchronized
    fun isPremium(): Boolean {
        val currentPurchase = premiumPurchase
        // before the inventory is known, fall back to the last saved state
        val hasPremium = if (inventoryQueried.get()) currentPurchase != null else premiumPrefs.getBoolean("wasPremium", false)

        return if (hasPremium) {
            // the signature is marked as verified at most one time per app execution
            if (!signatureVerified.get() || signatureVerificationSuccess.get()) {
                // try on every check until it succeed once
                if (currentPurchase != null) {
                    if (AppController.getInstance().connected) {
                        // compareAndSet lets only the first connected check with a purchase set
                        // both flags; later calls find it already true and change nothing.
                        if (signatureVerified.compareAndSet(false, true)) {
                            signatureVerificationSuccess.set(true)
                        }
                    }
                }
                true
            } else {
                false
            }
        } else {
            false
        }.also { isPremium->
            savePremium(isPremium)
        }

    }

    fun wasPremium() = premiumPrefs.getBoolean("wasPremium", false)
}
