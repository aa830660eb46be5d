/*
 * Maps the mediation adapter class name reported by a rewarded video or banner ad to a short
 * network label. Names not in the table, and a null adapter name, yield null.
 */
@file:JvmName("AdmobUtils")

package com.lanrevio.ninetyfour.percent.ads

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.ads.mediation.ironsource.IronSourceAdapter
import com.google.ads.mediation.mytarget.MyTargetAdapter
import com.google.ads.mediation.tapjoy.TapjoyAdapter
import com.google.ads.mediation.unity.UnityAdapter
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.jirbo.adcolony.AdColonyAdapter
import com.vungle.mediation.VungleAdapter

/**
 * Built on first access and keyed by each adapter's canonical class name, so a lookup matches only
 * an exact fully qualified name.
 */
private val networks : Map<String, String> by lazy {
    mapOf<String, String>(
            AdColonyAdapter::class.java.canonicalName to "AdColony",
            VungleAdapter::class.java.canonicalName to "Vungle",
            IronSourceAdapter::class.java.canonicalName to "IronSource",
            AdMobAdapter::class.java.canonicalName to "AdMob",
            TapjoyAdapter::class.java.canonicalName to "TapJoy",
            UnityAdapter::class.java.canonicalName to "Unity",
            MyTargetAdapter::class.java.canonicalName to "MyTarget")
}

private fun String.toNetworkName() = networks[this]

val RewardedVideoAd.networkName get() = mediationAdapterClassName?.toNetworkName()

/**
 * Callers in this package fall back to a fixed label with ?: when this is null.
 */
val AdView.networkName get() = mediationAdapterClassName?.toNetworkName()
