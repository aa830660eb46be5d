/*
 * Starts activities with the app's enter and leave animations by passing an options bundle from
 * animateBundle to startActivity or startActivityForResult.
 */
@file:JvmName("ContextExtensions")

package com.lanrevio.ninetyfour.percent.utils.extension

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrevio.ninetyfour.percent.R

fun Context.startActivityAnimated(intent: Intent) = startActivity(intent, animateBundle(this))

fun Activity.startActivityForResultAnimated(intent: Intent, requestCode: Int) = startActivityForResult(intent, requestCode, animateBundle(this))

/**
 * A new options bundle is built for every launch, from the caller's own context.
 */
private fun animateBundle(context: Context) : Bundle = ActivityOptions
        .makeCustomAnimation(context, R.anim.activity_animation_enter, R.anim.activity_animation_leave).toBundle()
