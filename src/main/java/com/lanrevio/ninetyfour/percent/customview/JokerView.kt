/*
 * Builds a joker tile: the init block inflates view_joker into this layout, then setup fills in
 * the picture, message and price, shows the price card only when isAlwaysEnabled is true, tints
 * the text background with the given color and forwards clicks along with the joker type. update
 * swaps only the picture, and disable dims the tile by lowering the alpha of its children. Every
 * method looks its children up by id on each call, so all of them rely on the layout that init
 * inflates during construction.
 */
package com.lanrevio.ninetyfour.percent.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.lanrevio.ninetyfour.percent.R

class JokerView : ConstraintLayout {

    /**
     * Receives the jokerType given to setup and this JokerView as the clicked view.
     */
    interface OnJokerClickListener {
        fun onJokerClick(jokerType: Int, view: View)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Inflates into this view itself, so the later findViewById calls find the tile's
        // children.
        inflate(context, R.layout.view_joker, this)
    }

    fun setup(jokerType: Int, @DrawableRes imageRes: Int, @ColorRes colorRes: Int, message: String, price: Int, isAlwaysEnabled: Boolean,
        callBack: OnJokerClickListener?) {
        val jokerImage = findViewById<ImageView>(R.id.image)
        jokerImage!!.setImageResource(imageRes)
        val messageText = findViewById<TextViewBryantRegular>(R.id.messageText)
        messageText!!.text = message
        val priceText = findViewById<TextViewBryantRegular>(R.id.priceText)
        priceText!!.text = price.toString()

        val priceBlock = findViewById<CardView>(R.id.price_block)
        if (isAlwaysEnabled) {
            priceBlock!!.visibility = View.VISIBLE
        } else {
            priceBlock!!.visibility = View.GONE
        }

        val backgroundView = findViewById<View>(R.id.background_text)
        // Wrapping lets DrawableCompat apply a tint list on older platform versions too. The
        // wrapped drawable is set back as the background so the tint is drawn.
        var wrapDrawable = DrawableCompat.wrap(backgroundView!!.background)
        DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)))
        backgroundView.background = wrapDrawable

        // Each setup call replaces the listener, so only the latest callBack gets clicks, and a
        // null callBack makes a click do nothing.
        setOnClickListener { if (callBack != null) callBack!!.onJokerClick(jokerType, this@JokerView) }
    }

    fun update(@DrawableRes imageRes: Int) {
        val jokerImage = findViewById<ImageView>(R.id.image)
        jokerImage!!.setImageResource(imageRes)
    }

    fun disable() {
        // A disabled view no longer fires its click listener. The alpha changes below only make
        // that state visible, and the price card is dimmed further (0.5) than the rest (0.6).
        isEnabled = false
        val jokerImage = findViewById<ImageView>(R.id.image)
        jokerImage!!.alpha = 0.6f
        val backgroundView = findViewById<View>(R.id.background_text)
        backgroundView!!.alpha = 0.6f
        val messageText = findViewById<TextViewBryantRegular>(R.id.messageText)
        messageText!!.alpha = 0.6f
        val priceBlock = findViewById<CardView>(R.id.price_block)
        priceBlock!!.alpha = 0.5f
    }
}
