package com.gardenor.cmp.geography.admob

import com.gardenor.cmp.geography.GeographyChecker
import com.google.ads.consent.ConsentInformation

/**
 * Returns IN_EUROPE when the request location is in the EEA or unknown, OUT_OF_EUROPE otherwise.
 */
internal fun getGeographyInfo(consentInformationManager: ConsentInformation): Int =
    when (consentInformationManager.isRequestLocationInEeaOrUnknown) {
        // An unknown location is treated like the EEA, so it also maps to IN_EUROPE.
        true -> GeographyChecker.IN_EUROPE
        else -> GeographyChecker.OUT_OF_EUROPE
    }
