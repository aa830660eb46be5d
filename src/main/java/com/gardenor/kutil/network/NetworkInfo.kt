/*
 * Immutable result of fullNetworkInfo; its defaults describe no network, not connected.
 */
package com.gardenor.kutil.network

data class NetworkInfo(val networkType: Int = NONE, val specificNetworkType: String? = null, val networkName: String? = null, val connected: Boolean = false)
