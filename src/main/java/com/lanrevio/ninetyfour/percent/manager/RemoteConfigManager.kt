/*
 * Seeds the Remote Config defaults, giving the A/B group key "control", and reads banner flags
 * from the shared Firebase instance.
 */
package com.lanrevio.ninetyfour.percent.manager

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfigManager {

    private const val ABTEST_INTER_LAUNCH = "inter_launch_ab_group"
    private val defaults = mapOf(
        ABTEST_INTER_LAUNCH to "control"
    )

    fun setup(remoteConfig: FirebaseRemoteConfig) {
        remoteConfig.setDefaults(defaults)
        remoteConfig.getString(ABTEST_INTER_LAUNCH)
    }

    fun hasBanner(key: String): Boolean {
        // Only the exact string "1" counts as on; any other value gives false.
        return FirebaseRemoteConfig.getInstance().getString(key) == "1"
    }

    fun hasInGameBanner() = hasBanner("banner_ingame")
}
