/*
 * Builds the AdChoices marker for native ad layouts: an icon that opens a help page when tapped,
 * optionally wrapped in a rounded card. Both variants take wrap-content FrameLayout params with
 * the given gravity.
 */
package com.lanrevio.ninetyfour.percent.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.lanrevio.ninetyfour.percent.R

fun getAdChoicesView(context: Context, gravity: Int = Gravity.TOP or Gravity.LEFT, withCard: Boolean = false): View {
    return if (withCard) {
        CardView(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity)
            // The recursive call uses the default withCard = false, so the card always gets a
            // plain image.
            addView(getAdChoicesView(context, gravity))
            radius = resources.getDimension(R.dimen.radius_general)

            // Elevation exists only from Lollipop; setting it to zero removes the card's shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                elevation = 0f
            }
        }
    } else {
        getAdChoicesImage(context, gravity)
    }
}

private fun getAdChoicesImage(context: Context, gravity: Int): ImageView {
    return ImageView(context).apply {
        setImageResource(R.drawable.ic_ad_choices)
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity)
        setOnClickListener { _ -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/adsense/troubleshooter/1631343"))) }
    }
}
