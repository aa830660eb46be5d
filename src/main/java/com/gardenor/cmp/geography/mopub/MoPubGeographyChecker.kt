/*
 * Reports whether GDPR applies by asking MoPub's personal information manager, fetched once when
 * the checker is built, and delivers the answer to the listener through a post to the main thread.
 */
package com.gardenor.cmp.geography.mopub

import com.mopub.common.MoPub
import com.mopub.common.privacy.PersonalInfoManager
import com.gardenor.cmp.geography.GeographyChecker
import com.gardenor.cmp.geography.GeographyInfoListener
import com.gardenor.kutil.thread.postInMainThread

class MoPubGeographyChecker : GeographyChecker() {

    /**
     * Nullable: with no manager, checkGeography answers UNKNOWN.
     */
    private val personalInfoManager: PersonalInfoManager? = MoPub.getPersonalInformationManager()

    override fun checkGeography(listener: GeographyInfoListener?) {
        postInMainThread {
            // A gdprApplies() result of null also falls to UNKNOWN, as does a missing manager.
            listener?.onGeographyInfoReceived(when (personalInfoManager?.gdprApplies()) {
                true -> GeographyChecker.IN_EUROPE
                false -> GeographyChecker.OUT_OF_EUROPE
                null -> GeographyChecker.UNKNOWN
            })
        }
    }

    override val canCheckAtLaunch: Boolean = false
}
