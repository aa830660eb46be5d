/*
 * Pushes the user's recorded consent to analytics, attribution and ad SDKs. With no recorded
 * consent, it pauses Localytics uploads, marks AdMob as unknown and disables Adjust. It then asks
 * ConsentManager whether the user is in the EEA and re-enables tracking only on a definite "not in
 * EEA" answer. With recorded consent, the analytics flag drives Localytics and Adjust, and the ads
 * flag drives AdMob, Vungle, Tapjoy, AdColony, IronSource and MoPub. AdMob's status is only
 * corrected after its asynchronous info refresh.
 */
@file:JvmName("ConsentUtils")

package com.lanrevio.ninetyfour.percent.utils

import android.content.Context
import android.util.Log

import com.adjust.sdk.Adjust
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.ironsource.mediationsdk.IronSource
import com.localytics.android.Localytics
import com.mopub.common.MoPub
import com.lanrevio.ninetyfour.percent.R
import com.tapjoy.Tapjoy
import com.vungle.mediation.VungleConsent
import com.vungle.warren.Vungle
import com.gardenor.cmp.manager.ConsentManager
import com.gardenor.cmp.manager.ConsentStatus
import com.google.ads.consent.ConsentStatus as AdmobConsentStatus

fun Context.applyConsent() {
    val consentStatus = if (ConsentManager.hasRecordedConsent()) ConsentManager.getConsentStatus() else null

    val adColonyAppOptions = AdColonyMediationAdapter.getAppOptions()

    val admobConsentInformation = ConsentInformation.getInstance(this)
    if (consentStatus == null) {
        Localytics.pauseDataUploading(true)

        //Admob
        admobConsentInformation.consentStatus = AdmobConsentStatus.UNKNOWN

        //Adjust
        Adjust.setEnabled(false)

        // Tracking is only enabled without consent outside the EEA
        ConsentManager.checkConsentInformation(object : ConsentManager.ConsentInformationListener {
            override fun onConsentInformationReceived(eea: Boolean?) {
                // A null eea (unknown) counts as GDPR required. Only false relaxes it: true
                // becomes required, null becomes required, and false becomes not required with
                // tracking on.
                adColonyAppOptions.setGDPRRequired(eea != false)

                if (eea == false) {
                    Localytics.setPrivacyOptedOut(false)
                    Localytics.pauseDataUploading(false)
                    admobConsentInformation.consentStatus = AdmobConsentStatus.PERSONALIZED
                    Adjust.setEnabled(true)
                }
            }
        })

    } else {
        // Uploads are unpaused only when analytics is granted. If it is refused, the pause state
        // is left as it was.
        Localytics.setPrivacyOptedOut(!consentStatus.analytics)
        if (consentStatus.analytics) {
            Localytics.pauseDataUploading(false)
        }

        admobConsentInformation.requestConsentInfoUpdate(
            arrayOf(getString(R.string.ADMOB_CONSENT_PUBLISHER_ID)),
            object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(admobConsentStatus: AdmobConsentStatus?) {
                    // UNKNOWN and a null status both map to null, which never equals the Boolean,
                    // so they are always overwritten. For example, PERSONALIZED with ads false
                    // becomes NON_PERSONALIZED, while a match is left alone.
                    if (admobConsentStatus?.toAdsConsentStatus() != consentStatus.ads) {
                        admobConsentInformation.consentStatus =  if (consentStatus.ads)
                            AdmobConsentStatus.PERSONALIZED
                        else
                            AdmobConsentStatus.NON_PERSONALIZED
                    }
                }

                // On failure AdMob keeps its previous status, and the error is only logged.
                override fun onFailedToUpdateConsentInfo(errorDescription: String?) {
                    Log.w("Consent", "Failed to update admob consent info")
                }
            }
        )

        //VungleConsent
        VungleConsent.updateConsentStatus(consentStatus.toVungleConsentStatus(), "1.0.0")

        //TapJoy
        Tapjoy.setUserConsent(if (consentStatus.ads) "1" else "0")

        //ADColony
        adColonyAppOptions.setGDPRConsentString(if (consentStatus.ads) "1" else "0")

        //IronSource
        IronSource.setConsent(consentStatus.ads)

        //Adjust
        Adjust.setEnabled(consentStatus.analytics)

        //MoPub
        val personalInfoManager = MoPub.getPersonalInformationManager()
        // When MoPub returns no manager, MoPub consent is skipped.
        if (personalInfoManager != null) {
            if (consentStatus.ads) {
                personalInfoManager.grantConsent()
            } else {
                personalInfoManager.revokeConsent()
            }
        }
    }
}

/**
 * NON_PERSONALIZED, and any other value besides the two listed, maps to false.
 */
private fun AdmobConsentStatus.toAdsConsentStatus(): Boolean? = when (this) {
    AdmobConsentStatus.UNKNOWN -> null
    AdmobConsentStatus.PERSONALIZED -> true
    else -> false
}

/**
 * Only the ads flag matters here: granted becomes OPTED_IN, otherwise OPTED_OUT.
 */
private fun ConsentStatus.toVungleConsentStatus() = when {
    ads -> Vungle.Consent.OPTED_IN
    else -> Vungle.Consent.OPTED_OUT
}
