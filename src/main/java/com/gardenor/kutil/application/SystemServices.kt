/*
 * Typed Context extension properties for system services, so callers need no casts or service-name
 * constants. Each getter looks the service up again on every read and keeps nothing.
 */
package com.gardenor.kutil.application

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.pm.ShortcutManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.RequiresApi

/**
 * The system services that the kutil extensions read, typed.
 */
val Context.windowManager get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * A plain as cast: if the lookup returns null, the read throws instead of giving null.
 */
val Context.connectivityManager get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

val Context.telephonyManager get() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

val Context.locationManager get() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

val Context.inputMethodManager get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/**
 * The widget manager comes from its own getInstance factory rather than a service-name lookup.
 */
val Context.appWidgetManager: AppWidgetManager get() = AppWidgetManager.getInstance(this)

val Context.shortcutManager: ShortcutManager
  /**
   * The class-based lookup must not return null here, since !! would throw; the annotation asks
   * callers to check for API 25 first.
   */
  @RequiresApi(25) get() = getSystemService(ShortcutManager::class.java)!!
