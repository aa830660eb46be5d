/*
 * Base for store products keyed by SKU. Each item binds its price string, its price in micros and
 * its currency code to the stringPref and longPref delegates under keys formed from the SKU.
 * Subclasses supply the title, icon, coin count and promotion text.
 */
package com.lanrevio.ninetyfour.percent.model.inapp

import android.content.Context
import com.lanrevio.ninetyfour.percent.R
import com.gardenor.kutil.application.longPref
import com.gardenor.kutil.application.stringPref
import java.util.Locale

sealed class InAppBillingItem(context: Context, val sku: String) {

    companion object {
        private const val PREF_INAPP_PRICE_FORMAT = "inapp_price_%s"
        private const val PREF_INAPP_PRICE_MICROS_COINS_FORMAT = "inapp_price_micro_%s"
        private const val PREF_INAPP_CURRENCY_COINS_FORMAT = "inapp_currency_%s"
    }

    /**
     * Key example: the SKU "coins_100" gives "inapp_price_coins_100". The default price string
     * resource is passed in for when no store price has been written, and "%s" formatting of the
     * SKU does not vary by locale.
     */
    var storePrice by context.stringPref(String.format(Locale.getDefault(),
            PREF_INAPP_PRICE_FORMAT, sku), context.getString(R.string.default_inapp_price), "appPrefs")

    var storePriceMicro by context.longPref(String.format(Locale.getDefault(),
            PREF_INAPP_PRICE_MICROS_COINS_FORMAT, sku), 0L, "appPrefs")

    var currencyCode by context.stringPref(String.format(Locale.getDefault(),
            PREF_INAPP_CURRENCY_COINS_FORMAT, sku), "", "appPrefs")

    abstract val title: String

    /**
     * The price the store last gave, read on each use.
     */
    open val priceStr: String? get() = storePrice

    abstract val promoteStr: String

    abstract val drawableResId: Int

    abstract val coinsAmount: Int
}
