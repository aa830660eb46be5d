/*
 * Returns true when either the GPS or the network location provider is enabled, so network
 * location alone is enough.
 */
package com.gardenor.kutil.location

import android.content.Context
import android.location.LocationManager
import com.gardenor.kutil.application.locationManager

fun Context.isGPSActivated(): Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
