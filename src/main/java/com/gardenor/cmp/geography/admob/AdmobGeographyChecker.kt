package com.gardenor.cmp.geography.admob

import android.content.Context
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.gardenor.cmp.R
import com.gardenor.cmp.geography.GeographyChecker
import com.gardenor.cmp.geography.GeographyInfoListener

/**
 * Geography checker implementation for AdMob CMP.
 *
 * @param context An [Context].
 *
 * @property admobPublisherId The admob publisher id.
 * @property consentInformationManager The [ConsentInformation] admob CMP entry point.
 */
class AdmobGeographyChecker(context: Context) : GeographyChecker() {

    /**
     * Read once at construction, so a new instance is needed to pick up a different resource
     * value.
     */
    private val admobPublisherId = context.getString(R.string.cmp_admob_publisher_id)

    private val consentInformationManager = ConsentInformation.getInstance(context)

    /*
     ****************************************************************************
     * PUBLIC
     ****************************************************************************
     */

    /**
     * Implementation of [GeographyChecker.checkGeography].
     */
    override fun checkGeography(listener: GeographyInfoListener?) {
        // The publisher ID is passed as a one-element array. The listener gets the same answer on
        // success and on failure.
        consentInformationManager.requestConsentInfoUpdate(
            arrayOf(admobPublisherId),
            object : ConsentInfoUpdateListener {

                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    listener?.onGeographyInfoReceived(getGeographyInfo(consentInformationManager))
                }

                // A failed update still answers, computed from whatever location state the consent
                // SDK already holds.
                override fun onFailedToUpdateConsentInfo(errorDescription: String?) {
                    listener?.onGeographyInfoReceived(getGeographyInfo(consentInformationManager))
                }
            }
        )
    }
}

/**
 * Returns IN_EUROPE when the request location is in the EEA or unknown, OUT_OF_EUROPE otherwise.
 */
internal fun getGeographyInfo(consentInformationManager: ConsentInformation): Int =
    when (consentInformationManager.isRequestLocationInEeaOrUnknown) {
        // An unknown location is treated like the EEA, so it also maps to IN_EUROPE.
        true -> GeographyChecker.IN_EUROPE
        else -> GeographyChecker.OUT_OF_EUROPE
    }
