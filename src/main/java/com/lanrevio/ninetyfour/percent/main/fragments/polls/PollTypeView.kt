/*
 * A compound view that inflates its own layout and shows a rounded button with a title, an icon
 * and an optional count badge. setup must run once to fill those views, set padding and the
 * pressed-state background, and attach the click callback. After that, updateNotif only changes
 * the badge.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.polls

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lanrevio.ninetyfour.percent.R
import kotlinx.android.synthetic.main.view_poll_type.view.*

class PollTypeView : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    // notifCount defaults to 0, and then the badge's visibility is left as the layout defines it.
    // Only a nonzero count sets the text and makes the badge visible.
    fun setup(title: String, icon: Drawable?, notifCount: Int = 0, onClick: () -> Unit) {
        val space = resources.getDimensionPixelSize(R.dimen.spacing_intermediate)
        setPadding(space, space, resources.getDimensionPixelSize(R.dimen.spacing_medium), space)
        tv_poll_name.text = title
        iv_icon.setImageDrawable(icon)
        if (notifCount != 0) {
            tv_notif_polls.text = notifCount.toString()
            fl_notif_polls_container.visibility = View.VISIBLE
        }

        val drawable = GradientDrawable().apply {
            cornerRadius = resources.getDimension(R.dimen.radius_general)
            setColor(ContextCompat.getColor(context, R.color.bottom_bar_polls))
        }

        val pressedDrawable = GradientDrawable().apply {
            cornerRadius = resources.getDimension(R.dimen.radius_general)
            setColor(Color.parseColor("#7AD957"))
        }

        // StateListDrawable picks the first state set that matches, and the empty set matches
        // every state. So the pressed entry must be added before the default one, or it would
        // never be shown.
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(), drawable)
        }

        setOnClickListener { onClick() }
    }

    fun updateNotif(count: Int) {
        // Zero hides the badge; a nonzero count updates the text and shows the badge.
        if (count == 0) {
            fl_notif_polls_container.visibility = View.GONE
        } else {
            tv_notif_polls.text = count.toString()
            fl_notif_polls_container.visibility = View.VISIBLE
        }
    }

    // With only secondary constructors, this init block runs in each of them right after super.
    // The child views used by setup and updateNotif therefore exist before either method can be
    // called.
    init {
        View.inflate(context, R.layout.view_poll_type, this)
    }
}
