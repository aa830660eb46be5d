/*
 * Records in-app purchases for analytics. It bumps a stored purchase counter, logs a purchase to
 * the Facebook App Events logger, logs a one-time add-payment-info event, and reports a
 * lifetime-value purchase through TagManager with the price converted to US dollars.
 * sendPurchaseEventFb is the entry point and calls the other two in that order. The first-purchase
 * path is guarded by the "first_purchase_done" preference and runs until that flag is committed.
 * Conversion fetches USD-based rates, caches each rate in preferences, and on a failed request
 * falls back to the cached value or to a string resource of the same name.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.shop

import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.model.Level
import com.lanrevio.ninetyfour.percent.utils.AppUtils
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils
import com.lanrevio.ninetyfour.percent.utils.StringCallback
import com.gardenor.analytics.TagManager
import java.io.IOException
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale
import okhttp3.Call
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ShopTaggingHelper {

    private const val FIXER_IO_API_URL = "https://api.fixer.io/latest"

    /**
     * The counter is read, incremented and committed synchronously before any event is sent. The
     * LTV price is amount times 100, truncated toward zero, so 2.5 in the store currency becomes
     * 250.
     */
    fun sendPurchaseEventFb(amount: Float, currencyCode: String, inAppId: String, inAppCount:Int, valueToSum: Long) {
        var nbPurchases = AppPrefs.prefsApp!!.getInt("purchases_number_pref", 0)
        AppPrefs.editorApp!!.putInt("purchases_number_pref", ++nbPurchases).commit()
        val logger = AppEventsLogger.newLogger(AppController.instance)
        val params = Bundle().apply {
            putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1)
            putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, inAppId)
            putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "in-app")
            putInt("level", inAppCount)
        }
        // Currency.getInstance throws IllegalArgumentException for a code it does not know, which
        // would stop the two calls that follow.
        logger.logPurchase(BigDecimal.valueOf(amount.toDouble()), Currency.getInstance(currencyCode), params)
        sendFirstPurchaseEventFb(amount, currencyCode, inAppId, inAppCount, valueToSum)
        sendLocalyticsLTV("coins", inAppId, "in-app", (amount * 100).toLong(), currencyCode)
    }

    /**
     * Logs the add-payment-info event once, on the user's first purchase.
     */
    fun sendFirstPurchaseEventFb(amount: Float, currencyCode: String, inAppId: String, level: Int, valueToSum: Long) {
        // The flag is committed only after the event is logged and the level scan finishes, so an
        // exception before that point leaves the flag false.
        if (!AppPrefs.prefsApp!!.getBoolean("first_purchase_done", false)) {
            // Send event in FB for add_payment_info
            val logger = AppEventsLogger.newLogger(AppController.instance)
            val params = Bundle().apply {
                putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1)
                putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, inAppId)
                putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "in-app")
                putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode)
                putInt("level", level)
                // The level progression value comes from the "last_level_unlocked_localytics"
                // preference, or 0 if it was never stored.
                putInt("LevelProgression-Android", AppPrefs.prefsApp.getInt("last_level_unlocked_localytics", 0))
            }
            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, amount.toDouble(), params)
            val contentResolver = AppController.instance.contentResolver
            val uri = Uri.parse(NFPercentContract.BASE_CONTENT_URI.toString() + "/level")
            val projection = arrayOf("L._id", "L.NUM_LEVEL", "LP.BITMASK_STAR")
            var cursor: Cursor? = null
            val localizationId = SettingsManager.getLocalizationSelected().id
            // Keeps only levels that have exactly three themes localized for the selected
            // localization, ordered by NUM_LEVEL. The localization id is bound as a string
            // argument.
            cursor = contentResolver.query(uri,
                    projection,
                    "(SELECT COUNT(*) FROM THEME T, ${EntityLocalizationDB.THEME.localizationTableName} ${EntityLocalizationDB.THEME.alias}" +
                            " ON T._id = ${EntityLocalizationDB.THEME.alias}.${EntityLocalizationDB.THEME.entityIdColumn} AND" +
                            " T.LEVEL_ID = L._id AND ${EntityLocalizationDB.THEME.alias}.LOCALIZATION_ID = ?) = 3",
                    arrayOf(localizationId.toString() + ""), "L.NUM_LEVEL ASC")
            val levels: MutableList<Level>
            if (cursor == null) {
                levels = ArrayList()
            } else {
                levels = ArrayList(cursor.count)
                // The level number is the row's position (1, 2, 3, ...), not the NUM_LEVEL column.
                var levelNumber = 0
                while (cursor.moveToNext()) {
                    val l = Level(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), ++levelNumber, cursor.getInt(cursor.getColumnIndexOrThrow("BITMASK_STAR")))
                    // The first level is always unlocked; the others once the previous one has a star
                    if (levels.size != 0) {
                        // A level unlocks when the previous level has any star bit set.
                        if (levels[levels.size - 1].bitMaskStar > 0) {
                            l.setIsUnlock(true)
                        }
                    } else {
                        l.setIsUnlock(true)
                    }
                    // On the first row the level is always unlocked, so the short-circuit stops
                    // the index -1 lookup. Example with bitmasks [1, 0, 0]: levels 1 and 2 unlock
                    // and level 3 does not, so level 2 is marked as the last unlocked level.
                    if (!l.isUnlock && levels[levels.size - 1].isUnlock) {
                        levels[levels.size - 1].setIsLastUnlocked(true)
                    }
                    // If the final row is unlocked, it is itself the last unlocked level.
                    if (cursor.isLast && l.isUnlock) {
                        l.setIsLastUnlocked(true)
                    }
                    levels += l
                }
            }
            cursor?.close()
            val arr = JSONArray()
            for (level in levels) {
                if (level.isUnlock) {
                    arr.put(level.id)
                }
            }
            AppPrefs.editorApp!!.putBoolean("first_purchase_done", true).commit()
        }
    }

    /**
     * USD prices are reported at once with rate 1.0. Any other currency is reported only from the
     * asynchronous callback. Rates are per one USD, so dividing by the rate gives the value in US
     * cents.
     */
    private fun sendLocalyticsLTV(itemName: String, itemId: String, itemType: String, itemPrice: Long, currency: String) {
        if (currency != "USD") {
            NetworkUtils.stringRequest(FIXER_IO_API_URL + "?base=USD", object : StringCallback() {
                override fun onResponse(call: Call, response: String?) {
                    // A null or empty body reports nothing. If the currency is missing from
                    // "rates", getDouble throws a JSONException, which is caught, so nothing is
                    // reported.
                    if (response != null && response.isNotEmpty()) {
                        try {
                            val json = JSONObject(response)
                            val rates = json.getJSONObject("rates")
                            val value = rates.getDouble(currency)
                            // The cache key has the form exchange_rate_<CODE>_pref, for example
                            // exchange_rate_EUR_pref.
                            AppPrefs.editorApp!!.putString(String.format(Locale.getDefault(), "exchange_rate_%s_pref", currency), value.toString()).commit()
                            TagManager.loca().purchase(itemName, itemId, itemType, computePrice(itemPrice, value)).tag()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    try {
                        // The stored rate wins. Otherwise the string resource with the same name
                        // is used, and a missing resource throws NotFoundException, which is
                        // caught, so nothing is reported.
                        val exchangeRate = AppPrefs.prefsApp!!.getString(String.format(Locale.getDefault(), "exchange_rate_%s_pref", currency), AppController.instance.getString(AppUtils.getIdStringIdentifier(String.format(Locale.getDefault(), "exchange_rate_%s_pref", currency))))
                        val rate = java.lang.Double.parseDouble(exchangeRate!!)
                        TagManager.loca().purchase(itemName, itemId, itemType, computePrice(itemPrice, rate)).tag()
                    } catch (e1: Resources.NotFoundException) {
                        e1.printStackTrace()
                    }

                }
            })
        } else {
            TagManager.loca().purchase(itemName, itemId, itemType, computePrice(itemPrice, 1.0)).tag()
        }
    }

    /**
     * Divides by the rate, keeps 56% and truncates. For example, 199 cents at a rate of 0.9 gives
     * 221.1 × 0.56 = 123.8, so 123 is returned. At a rate of 1.0 it returns 111.
     */
    fun computePrice(valueInCents: Long, exchange: Double): Long {
        return (valueInCents / exchange * 0.56).toLong()
    }
}
