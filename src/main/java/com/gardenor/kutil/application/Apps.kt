/*
 * Context extensions for checking and launching packages, opening the Play Store with optional
 * campaign parameters, and reading this app's own package metadata. appStart classifies the
 * current launch by comparing a version code saved in the default shared preferences with the
 * installed one. It then saves the current code and caches the answer in a process-wide variable.
 * findBestCacheDir ranks mounted external cache dirs by free space.
 */
package com.gardenor.kutil.application

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.os.EnvironmentCompat
import com.gardenor.kutil.compat.availableSpace
import java.io.File

/**
 * Process-wide cache for appStart, where -1 means not yet computed. The preference comparison
 * therefore runs at most once per process, whichever Context asks.
 */
private var APP_START = -1
private const val LAST_APP_VERSION = "lastAppVersion"

const val UNKNOWN = -1
const val FIRST_TIME = 0
const val FIRST_TIME_VERSION = 1
const val NORMAL = 2

private const val REFERRER_PARAM = "referrer"

private const val PACKAGE_NAME_PARAM = "id"

private val MARKET_URI = "market://details".toUri()

private val MARKET_WEB_URI = "https://play.google.com/store/apps/details".toUri()

fun Context.isAppInstalled(packageName: String): Boolean {
    var exists = false
    try {
        exists = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null
    } catch (ignored: PackageManager.NameNotFoundException) {
    }
    return exists
}

fun Context.launchApp(packageName: String): Boolean {
    var result = false
    try {
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            startActivity(it)
            result = true
        }
    } catch (ignored: ActivityNotFoundException) {
    }
    return result
}

private fun Context.launchPlaystore(
    packageName: String,
    campaignParameters: CampaignParameters?,
    baseUri: Uri
) {
    // appendQueryParameter percent-encodes the value, so a referrer such as
    // utm_source=a&utm_medium=b travels as one parameter:
    // ?id=pkg&referrer=utm_source%3Da%26utm_medium%3Db.
    startActivity(Intent(Intent.ACTION_VIEW, baseUri.buildUpon()
            .appendQueryParameter(PACKAGE_NAME_PARAM, packageName).also {
                campaignParameters?.toParams()?.let { params ->
                    it.appendQueryParameter(REFERRER_PARAM, params)
                }
            }
            .build()
    ))
}

fun Context.launchPlaystore(packageName: String, campaignParameters: CampaignParameters? = null) {
    try {
        launchPlaystore(packageName, campaignParameters, MARKET_URI)
    } catch (e: ActivityNotFoundException) {
        // If the web URL also has no handler, this second ActivityNotFoundException reaches the
        // caller.
        launchPlaystore(packageName, campaignParameters, MARKET_WEB_URI)
    }
}

fun Context.isCurrentApp(packageName: String) = this.packageName == packageName

fun Context.getPackageInfo(): PackageInfo =
    @Suppress("DEPRECATION") packageManager.getPackageInfo(packageName, 0)

fun Context.canOpen(intent: Intent?) = getOpeningActivities(intent).isNotEmpty()

fun Context.declaresPermission(permission: String): Boolean {
    // A null requestedPermissions array, which the platform returns when the app requests none,
    // yields false.
    return packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            ?.requestedPermissions
            ?.contains(permission) ?: false
}

// Picks the mounted external cache dir with the most free space
fun Context.findBestCacheDir(fallbackToInternal: Boolean = true): File? =
    ContextCompat.getExternalCacheDirs(this).asSequence()
        .filterNotNull()
        .filter { Environment.MEDIA_MOUNTED == EnvironmentCompat.getStorageState(it) }
        .run {
            // A dir whose free space can't be read scores Long.MIN_VALUE, so it is chosen only if
            // no other dir is left. An empty sequence gives null, which leads to the fallback
            // below.
            this.maxByOrNull {
                try {
                    it.availableSpace
                } catch (e: Exception) {
                    Long.MIN_VALUE
                }
            }
        } ?: if (fallbackToInternal) cacheDir else null

val Context.applicationName: String get() = applicationInfo.labelRes.let {
    // A labelRes of 0 means the label is not a string resource, so the package manager supplies
    // it.
    if (it == 0) packageManager.getApplicationLabel(applicationInfo).toString() else getString(it)
}

val Context.versionName: String
    get() = getPackageInfo().versionName!!

val Context.versionCode: Int
    @Suppress("DEPRECATION")
    get() = getPackageInfo().versionCode

@get:RequiresApi(Build.VERSION_CODES.P)
val Context.longVersionCode: Long
    get() = getPackageInfo().longVersionCode

val Context.appStart: Int
    get() {
        if (APP_START == -1) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val lastAppVersion = preferences.getInt(LAST_APP_VERSION, UNKNOWN)
            val versionCode = versionCode

            // Examples: a stored UNKNOWN on an install that was never updated gives FIRST_TIME. A
            // stored 5 with a current 6 gives FIRST_TIME_VERSION, as does a stored UNKNOWN after
            // an update with a positive version code. A stored 6 with a current 6 or 5 gives
            // NORMAL.
            APP_START = when {
                lastAppVersion == UNKNOWN && isFirstInstall -> FIRST_TIME
                lastAppVersion < versionCode -> FIRST_TIME_VERSION
                else -> NORMAL
            }

            // Saving the current code makes the next process see NORMAL, while this process keeps
            // its cached result.
            preferences.edit().putInt(LAST_APP_VERSION, versionCode).apply()
        }
        return APP_START
    }

val Context.isFirstInstall: Boolean
    get() = try {
        with(getPackageInfo()) {
            // Equal install and update times mean the package has not been updated since it was
            // installed.
            firstInstallTime == lastUpdateTime
        }
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

val Context.isFirstLaunch get() = appStart == FIRST_TIME

/* ------------------------------------ Extensions for Intents ------------------------------------ */

fun Context.getOpeningActivities(intent: Intent?): List<ResolveInfo> =
    if (intent != null) packageManager.queryIntentActivities(
        intent,
        PackageManager.MATCH_DEFAULT_ONLY
    ) ?: emptyList() else emptyList()

fun Context.isIntentAvailable(intent: Intent?): Boolean =
    getOpeningActivities(intent).isNotEmpty()
