/*
 * Binds one theme level to a RecyclerView row: its title, a rounded pressable background, a click
 * callback and three star marks. A level with all stars unlocked gets a white fill, a themed
 * stroke and a themed title. Any other level gets a blue fill and a white title. Every bind
 * rebuilds the drawables, text color and click listener, so a recycled row does not keep the look
 * or callback of its previous level.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.themelevels

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantBold
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel
import com.lanrevio.ninetyfour.percent.utils.ColorUtils

class ThemeLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setup(themeLevel: ThemeLevel, onThemeLevelClicked: (ThemeLevel) -> Unit) {
        val allStarsUnlocked = themeLevel.allStarsUnlocked()
        val layerDrawable = StateListDrawable()
        val normalShapeDrawable = GradientDrawable()
        normalShapeDrawable.cornerRadius = itemView.context.resources.getDimension(R.dimen.radius_general)

        val pressedShapeDrawable = GradientDrawable()
        pressedShapeDrawable.cornerRadius = itemView.context.resources.getDimension(R.dimen.radius_general)
        if (allStarsUnlocked) {
            designFinishedThemeLevel(normalShapeDrawable, pressedShapeDrawable)
        } else {
            designUnfinishedThemeLevel(normalShapeDrawable, pressedShapeDrawable)
        }

        // StateListDrawable uses the first state that matches, in the order states are added. The
        // empty state matches everything, so it must be added after the pressed state or the
        // pressed look would never show.
        layerDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedShapeDrawable)
        layerDrawable.addState(intArrayOf(), normalShapeDrawable)

        itemView.findViewById<TextViewBryantBold>(R.id.tv_title)!!.text = themeLevel.title
        itemView.findViewById<View>(R.id.v_background)!!.apply {
            background = layerDrawable
            // The callback receives the ThemeLevel captured at bind time.
            setOnClickListener {
                onThemeLevelClicked(themeLevel)
            }
        }
        // Each mark gets its own star flag and the shared all-stars flag, so a fully finished
        // level shows three green marks.
        itemView.findViewById<ThemeLevelDoneCheckView>(R.id.theme_level_checkmark_1)!!.setup(themeLevel.firstStarUnlock(), allStarsUnlocked)
        itemView.findViewById<ThemeLevelDoneCheckView>(R.id.theme_level_checkmark_2)!!.setup(themeLevel.secondStarUnlock(),allStarsUnlocked)
        itemView.findViewById<ThemeLevelDoneCheckView>(R.id.theme_level_checkmark_3)!!.setup(themeLevel.thirdStarUnlock(),allStarsUnlocked)
    }

    /**
     * The stroke width and color are the same in both states; only the pressed fill is darkened.
     */
    private fun designFinishedThemeLevel(normalShapeDrawable: GradientDrawable, pressedShapeDrawable: GradientDrawable) {
        val whiteColor = Color.parseColor("#FFFFFF")
        normalShapeDrawable.setStroke(itemView.resources.getDimensionPixelSize(R.dimen.stroke_medium_general), ContextCompat.getColor(itemView.context, R.color.bottom_bar_themes))
        normalShapeDrawable.setColor(whiteColor)

        pressedShapeDrawable.setStroke(itemView.resources.getDimensionPixelSize(R.dimen.stroke_medium_general), ContextCompat.getColor(itemView.context, R.color.bottom_bar_themes))
        pressedShapeDrawable.setColor(ColorUtils.setColorMinusBrightness(whiteColor, 0.1f))
        itemView.findViewById<TextViewBryantBold>(R.id.tv_title)!!.setTextColor(ContextCompat.getColor(itemView.context, R.color.bottom_bar_themes))
    }

    /**
     * No stroke is set here, so unfinished levels show a borderless blue shape.
     */
    private fun designUnfinishedThemeLevel(normalShapeDrawable: GradientDrawable, pressedShapeDrawable: GradientDrawable) {
        val blueColor = ContextCompat.getColor(itemView.context, R.color.theme_level_blue)
        normalShapeDrawable.setColor(blueColor)

        pressedShapeDrawable.setColor(ColorUtils.setColorMinusBrightness(blueColor, 0.1f))
        itemView.findViewById<TextViewBryantBold>(R.id.tv_title)!!.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_white))
    }
}
