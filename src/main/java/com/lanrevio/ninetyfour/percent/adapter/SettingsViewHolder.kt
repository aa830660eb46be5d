/*
 * Holds one settings row's views for either layout. Each lookup is nullable because findViewById
 * returns null when the inflated layout lacks that id, and the adapter's ?. calls skip the view
 * then.
 */
package com.lanrevio.ninetyfour.percent.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanrevio.ninetyfour.percent.R

import kotlinx.android.extensions.LayoutContainer

class SettingsViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    val titleTextView: TextView? = containerView.findViewById(R.id.title)
    val iconImageView: ImageView? = containerView.findViewById(R.id.icon)
    val maskView: View? = containerView.findViewById(R.id.small_view)

}
