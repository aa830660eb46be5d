/*
 * Backs the specific consent screen. start() fills the two toggle LiveData values from the
 * recorded consent, or sets both to false when none is recorded. acceptPersonalization() saves
 * whatever the toggles hold, reports it as a specific-screen finish and fires a one-shot close
 * event. Vendor names and policy URLs are joined lazily, on first read.
 */
package com.gardenor.cmp.popup

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gardenor.cmp.manager.ConsentManager
import com.gardenor.cmp.manager.ConsentStatus
import com.gardenor.cmp.tracking.ConsentEventListener
import com.gardenor.cmp.util.SingleLiveEvent
import com.gardenor.cmp.util.call

class SpecificPopupViewModel : ViewModel() {
    internal val closeEvent = SingleLiveEvent<Unit>()
    internal val openLinkEvent = SingleLiveEvent<Uri>()

    val canPersonalizeAds = MutableLiveData<Boolean>()

    /**
     * Joined once on first access, so later changes to the vendor list are not reflected.
     */
    val adVendorNames by lazy {
        ConsentManager.getAdVendors().joinToString {
            it.name
        }
    }

    val canRecordMeasurement = MutableLiveData<Boolean>()

    val measurementVendorNames by lazy {
        ConsentManager.getAnalyticsVendors().joinToString {
            it.name
        }
    }

    val policyUrls by lazy {
        ConsentManager.getAllPolicyUrls().joinToString(separator = "\n")
    }

    fun start() {
        if (ConsentManager.hasRecordedConsent()) {
            ConsentManager.getConsentStatus().let { consent ->
                canPersonalizeAds.value = consent.ads
                canRecordMeasurement.value = consent.analytics
            }
        } else {
            canPersonalizeAds.value = false
            canRecordMeasurement.value = false
        }
    }

    fun acceptPersonalization() {
        // A toggle that is still null, for example when start() was never called, counts as
        // refused.
        val newConsentStatus = ConsentStatus(
            ads = canPersonalizeAds.value ?: false,
            analytics = canRecordMeasurement.value ?: false
        )
        ConsentManager.updateConsentStatus(newConsentStatus)
        // The status is saved before the listener is told. With no listener set, only the save and
        // the close happen.
        ConsentManager.eventListener?.onConsentFinished(
            ConsentEventListener.SPECIFIC_SCREEN,
            newConsentStatus
        )
        closeEvent.call()
    }

    fun openLink(uri: Uri) {
        openLinkEvent.value = uri
    }
}
