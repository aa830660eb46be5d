package com.lanrevio.ninetyfour.percent.appcontroller

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.work.Configuration
import androidx.work.WorkManager
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.facebook.FacebookSdk
import com.gardenor.analytics.TagManager
import com.google.android.gms.analytics.Tracker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager
import com.lanrevio.ninetyfour.percent.cmp.CmpHelper
import com.lanrevio.ninetyfour.percent.manager.RemoteConfigManager
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils

/**
 * The Application: the one instance that the managers, services and threads reach for a Context,
 * and the set-up of the analytics, consent and notification helpers that the app's code expects.
 */
class AppController : Application() {

    enum class TrackerName {
        APP_TRACKER
    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "94PC_NOTIF"

        private lateinit var sInstance: AppController

        @JvmStatic
        fun getInstance(): AppController = sInstance

        val instance: AppController
            @JvmName("instance") get() = sInstance
    }

    override fun onCreate() {
        super.onCreate()
        sInstance = this

        TagManager.init(this, applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0).apply {
            addLocalytics()
            addGATrackerId(getString(R.string.ga_tracker_id))
        }
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
        Adjust.onCreate(AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_SANDBOX))
        FirebaseAnalyticsManager.init(this)
        RemoteConfigManager.setup(FirebaseRemoteConfig.getInstance())
        try {
            CmpHelper.init(this)
        } catch (e: Exception) {
            AppLog.e("Consent platform not initialized", e)
        }
        createNotificationChannel()
        try {
            // Pictures come through the app's one HTTP client, like its other requests
            Picasso.setSingletonInstance(Picasso.Builder(this).downloader(OkHttp3Downloader(NetworkUtils.getHttpClient())).build())
            // GameDataWorker's queue; the library's own start-up provider is not in this manifest
            WorkManager.initialize(this, Configuration.Builder().build())
        } catch (e: IllegalStateException) {
            // Both are set once per process; a host may create the Application again (tests)
        }
    }

    /**
     * The local notifications post on this channel (Android 8 and later).
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    /**
     * The Google Analytics tracker; the app has one, the main tracker of TagManager.
     */
    @Synchronized
    fun getTracker(trackerName: TrackerName): Tracker = TagManager.get().tracker

    /**
     * Audience measurement: one hit each time the app's data is ready.
     */
    fun mediametrie() {
        TagManager.loca().event("Mediametrie").tag()
    }

    /**
     * The installed version code (manifest versionCode); the tags URL and the install version use it.
     */
    @Suppress("DEPRECATION")
    val vCode: Int
        get() = try {
            packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
}
