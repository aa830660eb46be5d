/*
 * Keeps one process-wide consent state. init must run first, because it sets the preference
 * stores, asset access, geography checker, simple vendor id list and locale that later calls read.
 * checkConsentInformation asks for the user's geography once, caches the answer in preferences and
 * passes it to every listener that queued while the lookup ran. updateConsentStatus stores the
 * user's two choices and turns them into purpose and vendor id sets for the IAB save helper.
 * loadVendors reads the full vendor list that the vendor filtering and vendor queries need.
 */
package com.gardenor.cmp.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.util.Log

import androidx.core.content.edit
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment

import com.squareup.moshi.Moshi
import com.gardenor.cmp.geography.GeographyChecker
import com.gardenor.cmp.geography.GeographyInfoListener
import com.gardenor.cmp.iab.defaultPrefs
import com.gardenor.cmp.iab.getIABConsentString
import com.gardenor.cmp.iab.initIABVariables
import com.gardenor.cmp.iab.model.Vendor
import com.gardenor.cmp.iab.model.VendorList
import com.gardenor.cmp.iab.saveIABConsent
import com.gardenor.cmp.popup.PopupActivity
import com.gardenor.cmp.tracking.ConsentEventListener
import com.gardenor.kutil.thread.postInMainThread

import java.io.FileNotFoundException
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

import okio.Okio

object ConsentManager {

    private const val TAG = "ConsentManager"

    private const val CMP_PREF_FILE = "cmp"

    private const val IN_EUROPE = "inEurope"

    private const val RECORDED_CONSENT = "recorded_consent"
    private const val CAN_PERSONALIZE_ADS = "can_personalize_ads"
    private const val CAN_RECORD_MEASUREMENT = "can_record_measurement"

    private const val VENDORLIST_SIMPLE_JSON = "vendorlist_simple.json"
    private const val VENDORLIST_JSON = "vendorlist.json"

    private lateinit var prefs: SharedPreferences
    private lateinit var defaultPrefs: SharedPreferences
    private lateinit var assetManager: AssetManager

    private lateinit var locale: Locale

    private lateinit var vendorIds: IntArray
    private lateinit var vendors: List<Vendor>

    /**
     * Purpose 1 is also in the analytics set, so updateConsentStatus removes duplicates from the
     * combined purposes with toSet.
     */
    private val ADS_PURPOSES = intArrayOf(1, 2, 3)
    private val ANALYTICS_PURPOSES = intArrayOf(1, 5)

    private val moshi = Moshi.Builder().build()

    private val vendorsLoaded = AtomicBoolean()

    /**
     * Holds listeners that arrive while a geography lookup is running; they are drained in arrival
     * order once the result comes in.
     */
    private val informationListenerQueue = ConcurrentLinkedQueue<ConsentInformationListener>()
    /**
     * Stays true from the start of a lookup until its callback has notified all listeners; it
     * decides whether a new caller queues or starts a lookup.
     */
    private var consentInformationLoading = AtomicBoolean()

    var eventListener: ConsentEventListener? = null
    var specificLocale: Locale? = null
        set(value) {
            // A non-null value overrides the locale read in init; null leaves the current locale
            // in place.
            value?.let { locale = it }
            field = value
        }

    lateinit var geographyChecker: GeographyChecker
        private set

    fun init(context: Context) {
        // Only FileNotFoundException is caught; if the simple vendor list asset is missing, the
        // steps after the open are skipped and vendorIds and locale stay uninitialized.
        try {
            prefs = context.getSharedPreferences(CMP_PREF_FILE, Context.MODE_PRIVATE)
            defaultPrefs = context.defaultPrefs
            assetManager = context.assets

            geographyChecker = GeographyChecker.getCheckerInstance(context)
            // Parses a JSON array of ints; a null parse result becomes an empty array.
            Okio.buffer(Okio.source(assetManager.open(VENDORLIST_SIMPLE_JSON))).use { source ->
                vendorIds = moshi.adapter(IntArray::class.java).fromJson(source) ?: intArrayOf()
            }

            // Init IAB SDK
            defaultPrefs.initIABVariables()

            // Get the user locale
            locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "$VENDORLIST_SIMPLE_JSON file is missing from the assets folder")
        }
    }

    /**
     * The lock and the flag make concurrent callers parse the file at most once; after a failure
     * the flag stays false, so the next call tries again.
     */
    fun loadVendors() = synchronized(this) {
        if (!vendorsLoaded.get()) {
            try {
                Okio.buffer(Okio.source(assetManager.open(VENDORLIST_JSON))).use { source ->
                    vendors =
                        moshi.adapter(VendorList::class.java).fromJson(source)?.vendors.orEmpty()
                    vendorsLoaded.set(true)
                }
            } catch (e: Exception) {
                Log.e(TAG, "$VENDORLIST_JSON file is missing from the assets folder")
                vendors = emptyList()
            }
        }
    }

    fun checkConsentInformation(listener: ConsentInformationListener? = null) {
        with(prefs) {
            // Stored value UNKNOWN (the default) means no lookup has finished yet. Listeners
            // receive true only when the stored value is IN_EUROPE.
            val geographyInfo = getInt(IN_EUROPE, GeographyChecker.UNKNOWN)
            // A cached answer is posted to the main thread; a stored IN_EUROPE maps to true and
            // any other stored value maps to false.
            if (geographyInfo != GeographyChecker.UNKNOWN) {
                postInMainThread { listener?.onConsentInformationReceived(geographyInfo == GeographyChecker.IN_EUROPE) }
            } else {
                if (consentInformationLoading.get()) {
                    // While a lookup runs, only a non-null listener is queued; a null listener is
                    // dropped.
                    listener?.let { informationListenerQueue.offer(it) }
                } else {
                    consentInformationLoading.set(true)
                    geographyChecker.checkGeography(object : GeographyInfoListener {
                        override fun onGeographyInfoReceived(info: Int) {
                            // Caching the result lets later calls take the fast path above without
                            // another lookup.
                            edit {
                                putInt(IN_EUROPE, info)
                            }
                            // Make sure we don't care about GDPR at all if our users are not in GDPR realm
                            if (info == GeographyChecker.OUT_OF_EUROPE) {
                                // This edit runs inside with(prefs), so the flag goes to the cmp
                                // preference file opened in init.
                                edit {
                                    putString("IABConsent_SubjectToGDPR", "0")
                                }
                            }
                            // Unlike the cached path, these calls are made directly from the
                            // callback and are not posted to the main thread.
                            listener?.onConsentInformationReceived(info == GeographyChecker.IN_EUROPE)
                            var nextListener = informationListenerQueue.poll()
                            while (nextListener != null) {
                                nextListener.onConsentInformationReceived(info == GeographyChecker.IN_EUROPE)
                                nextListener = informationListenerQueue.poll()
                            }
                            // This flag is cleared last, so callers that arrive before this point
                            // queue instead of starting a second lookup.
                            consentInformationLoading.set(false)
                        }
                    })
                }
            }
        }
    }

    /**
     * Becomes true once updateConsentStatus has run; nothing in this class sets it back to false.
     */
    fun hasRecordedConsent() = prefs.getBoolean(RECORDED_CONSENT, false)

    fun getConsentStatus(): ConsentStatus {
        val ads = prefs.getBoolean(CAN_PERSONALIZE_ADS, false)
        val analytics = prefs.getBoolean(CAN_RECORD_MEASUREMENT, false)
        return ConsentStatus(ads, analytics)
    }

    /**
     * Returns null until consent has been recorded, even if the IAB store already holds a string.
     */
    fun getIABConsentString(): String? =
        if (hasRecordedConsent()) defaultPrefs.getIABConsentString() else null

    //   CMP Consent recording   //
    ///////////////////////////////

    fun updateConsentStatus(consentStatus: ConsentStatus) {
        // record CMP consent
        prefs.edit {
            putBoolean(RECORDED_CONSENT, true)
            putBoolean(CAN_PERSONALIZE_ADS, consentStatus.ads)
            putBoolean(CAN_RECORD_MEASUREMENT, consentStatus.analytics)
        }

        // purposes allowed by the consent
        val purposes =
            (emptySequence<Int>()
                    + (if (consentStatus.ads) ADS_PURPOSES.asSequence() else emptySequence())
                    + if (consentStatus.analytics) ANALYTICS_PURPOSES.asSequence() else emptySequence())
                .toSet()
                .toIntArray()

        // Example: ads only gives purposes {1,2,3}, so a vendor with purposes [1,3] is kept and
        // one with [1,5] is dropped. Accepting both uses the full simple id list instead. A vendor
        // with no purposes passes the all() filter. The filter reads vendors, so loadVendors must
        // have run first.
        val vendorIds =
            if (consentStatus.all)
                vendorIds
            else
                vendors.asSequence()
                    .filter { vendor -> vendor.purposeIds.all(purposes::contains) }
                    .map(Vendor::id)
                    .toSet()
                    .toIntArray()

        // Save Consent
        defaultPrefs.saveIABConsent(locale.language, purposes, vendorIds)
    }

    //   CMP Activity helpers    //
    ///////////////////////////////

    private fun Context.getConsentPopupIntent() =
        Intent(this, PopupActivity::class.java)

    /**
     * Notifies the event listener before launching the popup; the result comes back through the
     * activity's result callback with requestCode.
     */
    fun startConsentPopup(activity: Activity, requestCode: Int) {
        eventListener?.onConsentStarted()
        activity.startActivityForResult(
            activity.getConsentPopupIntent(),
            requestCode
        )
    }

    /**
     * requireContext throws if the fragment is not attached.
     */
    fun startConsentPopup(fragment: Fragment, requestCode: Int) {
        eventListener?.onConsentStarted()
        fragment.startActivityForResult(
            fragment.requireContext().getConsentPopupIntent(),
            requestCode
        )
    }

    //   CMP Vendors information //
    //////////////////////////////

    fun getAdVendors() = vendors.filter { it.purposeIds.contains(3) }

    /**
     * Like the ad vendor query, this reads vendors, which stays uninitialized until loadVendors
     * has run.
     */
    fun getAnalyticsVendors() = vendors.filter { it.purposeIds.contains(5) }

    fun getAllPolicyUrls() = vendors.map { it.policyUrl }

    interface ConsentInformationListener {
        /**
         * inEurope is nullable, though this class only passes true or false.
         */
        fun onConsentInformationReceived(inEurope: Boolean?)
    }
}
