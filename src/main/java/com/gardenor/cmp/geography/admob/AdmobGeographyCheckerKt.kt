package com.gardenor.cmp.geography.admob

import com.google.ads.consent.ConsentInformation

/**
 * Returns 0 when the request location is in the EEA or unknown, 1 otherwise.
 */
internal fun getGeographyInfo(consentInformationManager: ConsentInformation): Int =
    when (consentInformationManager.isRequestLocationInEeaOrUnknown) {
        // An unknown location is treated like the EEA, so it also maps to 0.
        true -> 0
        else -> 1
    }
