/*
 * Reports the start and completion of the consent flow to analytics as a "CMP" event carrying
 * screen, ads and analytics consent, step and source. Because this is a singleton object and
 * source is private and never reassigned in it, every start event reports "first_launch" and
 * screen 0.
 */
package com.lanrevio.ninetyfour.percent.utils

import com.gardenor.analytics.TagManager
import com.gardenor.cmp.manager.ConsentManager
import com.gardenor.cmp.manager.ConsentStatus
import com.gardenor.cmp.tracking.ConsentEventListener

object ConsentListener : ConsentEventListener {

    private var source: String =
        "first_launch"

    override fun onConsentStarted() {
        // Prior choices are sent only if consent was already recorded. Otherwise null is sent,
        // which is tagged as "none".
        tagUserConsentEvent("start", source, if (source == "first_launch") 0 else 1,
            if (ConsentManager.hasRecordedConsent()) ConsentManager.getConsentStatus() else null)
    }

    override fun onConsentFinished(screen: Int, consentStatus: ConsentStatus) {
        tagUserConsentEvent("completion", source, screen, consentStatus)
    }

    private fun tagUserConsentEvent(step: String, from: String, screen: Int, consentStatus: ConsentStatus?) {
        // Screen 0 maps to "1st_screen" and any other value to "2nd_screen". A null status yields
        // "none" for both consent attributes.
        TagManager.loca().event("CMP")
            .attribute("Screen", if (screen == 0) "1st_screen" else "2nd_screen")
            .attribute("ConsentAds", if (consentStatus == null) "none" else if (consentStatus.ads) "true" else "false")
            .attribute("ConsentAnalytics", if (consentStatus == null) "none" else if (consentStatus.analytics) "true" else "false")
            .attribute("Step", step)
            .attribute("From", from)
            .tag()
    }
}
