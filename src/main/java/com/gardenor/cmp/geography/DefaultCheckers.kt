/*
 * Enumerates the built-in geography checkers in priority order; getCheckerInstance takes the first
 * whose hasDependencies is true, which probes for a marker class by reflection.
 */
package com.gardenor.cmp.geography

import android.content.Context
import com.gardenor.cmp.R
import com.gardenor.cmp.geography.admob.AdmobGeographyChecker
import com.gardenor.cmp.geography.mopub.MoPubGeographyChecker

internal enum class DefaultCheckers(val clazz: Class<out GeographyChecker>,
                                    /** Fully qualified name of a class which is present only if its dependency is available */
                                    private val neededClassName: String) {
    ADMOB(AdmobGeographyChecker::class.java, "com.google.ads.consent.ConsentInformation") {
        // AdMob also needs a non-blank publisher id resource; otherwise MOPUB or the default
        // checker is tried next.
        override fun hasDependencies(context: Context) =
            super.hasDependencies(context) && context.getString(R.string.cmp_admob_publisher_id).isNotBlank()
    },
    MOPUB(MoPubGeographyChecker::class.java, "com.mopub.common.privacy.PersonalInfoManager");

    open fun hasDependencies(context: Context) = try {
        // Throws ClassNotFoundException when the library is absent, which becomes false below.
        Class.forName(neededClassName)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
