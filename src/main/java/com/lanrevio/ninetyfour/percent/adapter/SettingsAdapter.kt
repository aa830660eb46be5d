/*
 * Builds the rows of a settings list from SettingsItem values, and shows ACHIEVEMENTS only while
 * the delegate reports a Google connection. Each row's view type is its item's ordinal, which
 * picks one of two layouts. Binding takes the title and icon from the item and the delegate, and
 * sends clicks back to the delegate. While the tutorial is pending, the RATE row is masked and its
 * clicks are ignored.
 */
package com.lanrevio.ninetyfour.percent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.onboarding.isABTestAllowingTutorial
import com.lanrevio.ninetyfour.percent.onboarding.isTutorialDoneOrNotNeeded
import com.gardenor.kutil.application.boolPref
import com.gardenor.kutil.memory.weakRef

import kotlinx.android.synthetic.main.item_settings_gpgs.view.*

class SettingsAdapter(context: Context, _delegate: SettingsDelegate) :
        RecyclerView.Adapter<SettingsViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    // Read only when binding GAME_SERVICES; it is true when the pref was never written.
    private val hasSave: Boolean by context.boolPref("hasSave", true, "appPrefs")

    // Nullable: with no delegate the list uses CHOICES_NO_GOOGLE and each row binds nothing.
    private var delegate by weakRef(_delegate)

    // Connected gives all 13 items, otherwise the 12 in CHOICES_NO_GOOGLE; this must pick the same
    // list as getItemType, or a position could run past the array.
    override fun getItemCount(): Int {
        return delegate?.takeIf { it.isGoogleConnected() }?.let {
            SettingsItem.values().size
        } ?: CHOICES_NO_GOOGLE.size
    }

    private fun getItemType(position: Int) =
            (delegate?.takeIf { it.isGoogleConnected() }?.let {
                SettingsItem.values()
            } ?: CHOICES_NO_GOOGLE)[position]

    // The ordinal is used rather than the position so that getLayoutId can map back: when
    // disconnected, position 1 is NOTIFICATION, which is view type 2.
    override fun getItemViewType(position: Int) =
            getItemType(position).ordinal

    @LayoutRes
    private fun getLayoutId(viewType: Int): Int {
        return when (SettingsItem.values()[viewType]) {
            SettingsItem.GAME_SERVICES -> R.layout.item_settings_gpgs
            else -> R.layout.item_settings
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SettingsViewHolder(inflater.inflate(getLayoutId(viewType), parent, false))

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        val item = getItemType(position)
        delegate?.let { del ->
            holder.titleTextView?.text = item.getTitle(holder.itemView.context, del)
            holder.iconImageView?.setImageResource(item.getDrawableResId(del))
            when (item) {
                SettingsItem.GAME_SERVICES -> {
                    val hasSave = del.isGoogleConnected() && this.hasSave
                    // The save row shows its present state only when connected and the pref is
                    // true.
                    holder.containerView.save_icon.setImageResource(if (hasSave) 2131231210 else 2131231209)
                    holder.containerView.save_title.setText(if (hasSave) 2131821189 else 2131821188)
                }
                else -> {
                }
            }
            if (isABTestAllowingTutorial() && !isTutorialDoneOrNotNeeded()) {
                if (item == SettingsItem.RATE) {
                    holder.maskView?.visibility = View.VISIBLE
                    // The empty listener replaces any earlier one on a recycled view, so tapping
                    // the masked RATE row does nothing.
                    holder.itemView.setOnClickListener {}
                } else {
                    holder.maskView?.visibility = View.GONE
                    holder.itemView.setOnClickListener { del.onSettingClicked(item) }
                }
            } else {
                holder.maskView?.visibility = View.GONE
                holder.itemView.setOnClickListener { del.onSettingClicked(item) }
            }
        }
    }

    // Position 0 is GAME_SERVICES in both lists, so this rebinds that row.
    fun updatePollsNotif() {
        notifyItemChanged(0)
    }

    interface SettingsDelegate {
        fun isGoogleConnected(): Boolean
        fun onSettingClicked(item: SettingsItem)
    }

}

internal val CHOICES_NO_GOOGLE: Array<SettingsItem> = SettingsItem.values().filter { it != SettingsItem.ACHIEVEMENTS }.toTypedArray()
