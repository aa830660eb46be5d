/*
 * Describes the active network as a NetworkInfo. The connectivity manager supplies the type and
 * connection state, and for mobile links the telephony manager adds a generation label and, on GSM
 * phones, the operator name. With no active network the default NetworkInfo() is returned.
 */
package com.gardenor.kutil.network

import android.content.Context
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import android.telephony.TelephonyManager.PHONE_TYPE_GSM
import com.gardenor.kutil.application.connectivityManager
import com.gardenor.kutil.application.telephonyManager

/**
 * Maps a telephony network type to a generation label; any code not listed yields null, e.g.
 * NETWORK_TYPE_LTE gives "4G" while NETWORK_TYPE_UNKNOWN gives null.
 */
private fun toNetworkClass(networkType: Int): String? = when (networkType) {
    NETWORK_TYPE_GPRS,
    NETWORK_TYPE_1xRTT,
    NETWORK_TYPE_CDMA,
    NETWORK_TYPE_EDGE,
    NETWORK_TYPE_IDEN -> "2G"

    NETWORK_TYPE_UMTS,
    NETWORK_TYPE_EVDO_0,
    NETWORK_TYPE_EVDO_A,
    NETWORK_TYPE_EVDO_B,
    NETWORK_TYPE_EHRPD,
    NETWORK_TYPE_HSPA,
    NETWORK_TYPE_HSDPA,
    NETWORK_TYPE_HSUPA,
    NETWORK_TYPE_HSPAP -> "3G"

    NETWORK_TYPE_LTE -> "4G"
    else -> null
}

fun Context.getFullNetworkInfo(): NetworkInfo = connectivityManager.activeNetworkInfo?.let {
    when (it.type) {
        // The generation comes from toNetworkClass, and the operator name is passed only when
        // phoneType is PHONE_TYPE_GSM, otherwise null.
        TYPE_MOBILE -> NetworkInfo(
            TYPE_MOBILE,
            toNetworkClass(telephonyManager.networkType),
            if (telephonyManager.phoneType == PHONE_TYPE_GSM) telephonyManager.networkOperatorName else null,
            it.isConnected
        )
        // Wi-Fi carries no generation or operator; any other type reaches the else branch, which
        // passes its typeName in the generation position.
        TYPE_WIFI -> NetworkInfo(TYPE_WIFI, null, null, it.isConnected)
        else -> NetworkInfo(
            2,
            it.typeName,
            null,
            it.isConnected
        )
    }
} ?: NetworkInfo()
