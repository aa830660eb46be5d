/*
 * Shows the theme levels held by HomeLevelManager's theme delegate as RecyclerView rows. Clicking
 * a row opens ThemeLevelActivity for that level and then tells the host activity, if it implements
 * the nested listener.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.themelevels

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.ThemeLevelActivity
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager

class ThemeLevelsAdapter(val activity: FragmentActivity) :
    RecyclerView.Adapter<ThemeLevelViewHolder>() {

    interface OnThemeLevelClickListener {
        fun onThemeLevelClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeLevelViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_home_theme_level, parent, false)
        return ThemeLevelViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count is read from the shared list on each call, so the adapter reflects a changed
        // list only after someone notifies it, as the fragment does once the fetch finishes.
        return HomeLevelManager.themeLevelDelegate.themeLevels.size
    }

    override fun onBindViewHolder(holder: ThemeLevelViewHolder, position: Int) {
        holder.setup(HomeLevelManager.themeLevelDelegate.themeLevels[position]) { themeLevel ->
            ThemeLevelActivity.openMe(
                activity,
                themeLevel,
                HomeLevelManager.lastLevelUnlocked,
                null,
                null,
                false
            )
            // The callback runs after the activity has been started; hosts that do not implement
            // the interface are simply skipped.
            if (activity is OnThemeLevelClickListener) {
                activity.onThemeLevelClick()
            }
        }

    }


}
