/*
 * Builds a NetworkInfo for the active network. From API 23 (M) it reads the network's
 * capabilities, and below that it reads the older activeNetworkInfo. Both paths class the network
 * as MOBILE, WIFI or OTHER, and return a default NONE record when a lookup yields null. Mobile
 * networks also get a generation label and, on GSM phones, the operator name.
 */
package com.gardenor.kutil.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.gardenor.kutil.application.connectivityManager
import com.gardenor.kutil.application.telephonyManager

/**
 * Maps a telephony network type to a generation label; any type not listed gives null.
 */
private fun toNetworkClass(networkType: Int) = when (networkType) {
    TelephonyManager.NETWORK_TYPE_LTE -> "4G"

    TelephonyManager.NETWORK_TYPE_EDGE,
    TelephonyManager.NETWORK_TYPE_GPRS,
    TelephonyManager.NETWORK_TYPE_CDMA,
    TelephonyManager.NETWORK_TYPE_1xRTT,
    TelephonyManager.NETWORK_TYPE_IDEN -> "2G"

    TelephonyManager.NETWORK_TYPE_UMTS,
    TelephonyManager.NETWORK_TYPE_HSDPA,
    TelephonyManager.NETWORK_TYPE_HSPA,
    TelephonyManager.NETWORK_TYPE_HSPAP,
    TelephonyManager.NETWORK_TYPE_HSUPA,
    TelephonyManager.NETWORK_TYPE_EVDO_0,
    TelephonyManager.NETWORK_TYPE_EVDO_A,
    TelephonyManager.NETWORK_TYPE_EVDO_B,
    TelephonyManager.NETWORK_TYPE_EHRPD -> "3G"

    else -> null
}

/**
 * Codes stored in NetworkInfo.networkType; NONE is the default when no active network is found.
 */
const val NONE = 3
const val MOBILE = 0
const val WIFI = 1
const val OTHER = 2

/** Describes the active network, or a default [NetworkInfo] when there is none. */
val Context.fullNetworkInfo: NetworkInfo
    get() = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // A null from activeNetwork, getNetworkInfo or getNetworkCapabilities ends the chain
        // early, so the result becomes the default NetworkInfo().
        connectivityManager.activeNetwork?.let { network ->
            connectivityManager.getNetworkInfo(network)?.let { networkInfo ->
                connectivityManager.getNetworkCapabilities(network)?.let { capabilities ->
                    when {
                        // Cellular is tested first, so a network that reports both cellular and
                        // Wi-Fi transports is classed as MOBILE.
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkInfo(
                                MOBILE,
                                toNetworkClass(telephonyManager.networkType),
                                if (TelephonyManager.PHONE_TYPE_GSM == telephonyManager.phoneType) telephonyManager.networkOperatorName else null,
                                networkInfo.isConnected
                        )
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkInfo(WIFI, connected = networkInfo.isConnected)

                        else -> NetworkInfo(OTHER, connected = networkInfo.isConnected)
                    }
                }
            }
        }
    } else connectivityManager.activeNetworkInfo?.let { info ->
        when (info.type) {
            // This pre-M branch follows the cases above, except that only here does OTHER keep the
            // legacy type name as specificNetworkType.
            ConnectivityManager.TYPE_MOBILE -> NetworkInfo(
                    MOBILE,
                    toNetworkClass(telephonyManager.networkType),
                    if (TelephonyManager.PHONE_TYPE_GSM == telephonyManager.phoneType) telephonyManager.networkOperatorName else null,
                    info.isConnected
            )
            ConnectivityManager.TYPE_WIFI -> NetworkInfo(WIFI, connected = info.isConnected)

            else -> NetworkInfo(OTHER, info.typeName, connected = info.isConnected)
        }
    }) ?: NetworkInfo()

/**
 * @return true if the active network is connected, false otherwise.
 */
val Context.connected get() = connectivityManager.activeNetworkInfo?.isConnected == true
