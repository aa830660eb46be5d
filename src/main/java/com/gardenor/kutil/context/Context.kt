/*
 * Extensions that walk a ContextWrapper chain down to an Activity or an AppCompatActivity, and
 * list the package names of activities that can take an SMS or mail send intent. Resolution is
 * left to getOpeningActivities, and each resolved activity adds one entry, so a package can appear
 * more than once.
 */
package com.gardenor.kutil.context

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.gardenor.kutil.application.getOpeningActivities

fun Context?.toActivity(): Activity? = when (this) {
  null                       -> null
  is Activity                -> this
  is ContextWrapper          ->
    if (baseContext == this) {
      null
    } else {
      baseContext.toActivity()
    }
  else                       -> null
}

fun Context?.toAppCompatActivity(): AppCompatActivity? = when (this) {
  null                       -> null
  is AppCompatActivity       -> this
  is ContextWrapper          ->
    if (baseContext == this) {
      null
    } else {
      baseContext.toAppCompatActivity()
    }
  else                       -> null
}

val Context.smsPackages: List<String>
  get() {
    // ACTION_SENDTO with a bare sms: URI selects the handlers of that scheme.
    val resolveInfoList = getOpeningActivities(Intent(Intent.ACTION_SENDTO).apply {
      data = Uri.parse("sms:")
    })
    val packages = mutableListOf<String>()
    for (resolveInfo in resolveInfoList) {
      packages.add(resolveInfo.activityInfo.packageName)
    }
    return packages
  }

val Context.mailPackages: List<String>
  get() {
    val resolveInfoList = getOpeningActivities(Intent(Intent.ACTION_SENDTO).apply {
      data = Uri.parse("mailto:${Uri.encode("test@example.com")}?subject=test&body=test")
    })
    val packages = mutableListOf<String>()
    for (resolveInfo in resolveInfoList) {
      packages.add(resolveInfo.activityInfo.packageName)
    }
    return packages
  }
