/*
 * Draws one day cell of the reward calendar by inflating view_calendar into itself and styling it
 * in setup. Each call paints a rounded white background stroked with borderColor, tints the top
 * part and both spines with color, and writes the day label. The cell then shows either the coin
 * amount with its icon or a tinted arrow. The jackpot variant drops the top part's margins, shows
 * the jackpot image, extends the label and enlarges the coin text, while isValidated shows the
 * validated overlay.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantBoldCondensed
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.gardenor.kutil.view.setBottomMargin
import com.gardenor.kutil.view.setLeftMargin
import com.gardenor.kutil.view.setRightMargin
import com.gardenor.kutil.view.setTopMargin

class CalendarView : ConstraintLayout {

    /**
     * Both constructors take attributes, so the view can only be built from XML or with explicit
     * attrs.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_calendar, this)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_calendar, this)
    }

    @SuppressLint("SetTextI18n")
    fun setup(color: Int, borderColor: Int, dayNumber: Int, coins: Int, showCoins: Boolean,
              isValidated: Boolean, isJackpot: Boolean = false) {
        findViewById<ConstraintLayout>(R.id.v_background)!!.apply {
            // A new drawable per call keeps each cell's stroke and corners separate from the
            // others.
            val backgroundDrawable = GradientDrawable()
            backgroundDrawable.cornerRadius = resources.getDimension(R.dimen.radius_calendar)
            backgroundDrawable.setStroke(resources.getDimensionPixelSize(R.dimen.stroke_medium_general), borderColor)
            backgroundDrawable.setColor(Color.parseColor("#FFFFFF"))

            background = backgroundDrawable
        }

        findViewById<View>(R.id.v_top_part_background)!!.apply {
            // MULTIPLY tints the top part's existing background with color.
            background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            if (isJackpot) {
                setBottomMargin(0)
                setLeftMargin(0)
                setRightMargin(0)
                setTopMargin(0)
                this@CalendarView.findViewById<ImageView>(R.id.iv_jackpot_img)!!.visibility = View.VISIBLE
                // The day number is formatted into the first resource string, and the second
                // string is appended after " - ".
                this@CalendarView.findViewById<TextViewBryantRegular>(R.id.tv_day_number)!!.text = resources.getString(2131820659, dayNumber) + " - " + resources.getString(2131820660)
                this@CalendarView.findViewById<TextViewBryantBoldCondensed>(R.id.tv_coins_won)!!.apply {
                    // The dimension is already in pixels, so the size is set in COMPLEX_UNIT_PX to
                    // avoid scaling it a second time.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_27))
                    setBottomMargin(resources.getDimensionPixelSize(R.dimen.spacing_huge))
                }
            } else {
                this@CalendarView.findViewById<TextViewBryantRegular>(R.id.tv_day_number)!!.text = resources.getString(2131820659, dayNumber)
            }
        }

        // Showing coins hides the arrow, and hiding them shows the arrow tinted with color.
        if (showCoins) {
            findViewById<TextViewBryantBoldCondensed>(R.id.tv_coins_won)!!.apply {
                // With coins = 200 this shows "+200".
                text = "+$coins"
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.iv_coin)!!.apply {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.iv_arrow)!!.apply {
                visibility = View.GONE
            }
        } else {
            findViewById<TextViewBryantBoldCondensed>(R.id.tv_coins_won)!!.apply {
                visibility = View.GONE
            }
            findViewById<ImageView>(R.id.iv_coin)!!.apply {
                visibility = View.GONE
            }
            findViewById<ImageView>(R.id.iv_arrow)!!.apply {
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                visibility = View.VISIBLE
            }
        }

        findViewById<View>(R.id.v_spine_1)!!.apply {
            // mutate() makes the stroke change apply only to this view's drawable, and the cast
            // needs the spine background to be a GradientDrawable.
            val backgroundDrawable = background.mutate() as GradientDrawable
            backgroundDrawable.setStroke(resources.getDimensionPixelSize(R.dimen.stroke_medium_general), color)
        }
        findViewById<View>(R.id.v_spine_2)!!.apply {
            val backgroundDrawable = background.mutate() as GradientDrawable
            backgroundDrawable.setStroke(resources.getDimensionPixelSize(R.dimen.stroke_medium_general), color)
        }

        // setup only ever shows the overlay and never sets it to hidden.
        if (isValidated) {
            findViewById<FrameLayout>(R.id.v_day_validated)!!.apply {
                visibility = View.VISIBLE
            }
        }
    }
}
