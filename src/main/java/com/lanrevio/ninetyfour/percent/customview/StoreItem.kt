/*
 * A store row that inflates its layout and styles it from XML attributes in the constructor, then
 * fills it for one item in setup(). The constructor picks stroke, button, text and price colors
 * and two fonts, falling back to app colors and a regular font when an attribute is absent.
 * setup() sets the image, title and optional promo line, then chooses how the price area looks. A
 * RewardStoreItem shows a loading spinner and a grey or blue stroke, while other items show a
 * price only when priceStr is non-null. A click then opens a rewarded video or a PollFish survey,
 * or calls the listener for the premium popup or a purchase by sku. setup() depends on the
 * constructor having set the price button's background to a GradientDrawable.
 */
package com.lanrevio.ninetyfour.percent.customview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.pollfish.main.PollFish
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingItem
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingPremium
import com.lanrevio.ninetyfour.percent.model.store.PollfishStoreItem
import com.lanrevio.ninetyfour.percent.model.store.RewardStoreItem
import com.gardenor.analytics.TagManager
import com.gardenor.util.view.font.FontDelegate

class StoreItem: FrameLayout {

    /**
     * Implemented by the host, which handles purchases and shows the premium popup.
     */
    interface StoreItemListener {
        fun buyProduct(sku: String)
        fun showPremiumPopup()
    }

    /**
     * The item from the latest setup() call; null until setup() runs.
     */
    var inAppBillingItem: InAppBillingItem? = null
        private set

    /**
     * Stored by setup() for callers to read; this class does not use it itself.
     */
    var animCoinCount: Int = 0
        private set

    /**
     * The shorter constructors pass null attributes and zero style values down to the
     * four-argument constructor.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr) {
        // Inflating with this as the root attaches the layout to this view.
        val rootView = FrameLayout.inflate(context, R.layout.item_in_app_billing_coins, this)
        rootView.let {

            // default value with global color list
            val localBlueColor = ContextCompat.getColor(context, R.color.blue_store)
            val localGreenColor = ContextCompat.getColor(context, R.color.green_store)
            val localLightGreyColor = ContextCompat.getColor(context, R.color.text_grey)
            // A var because the text_font attribute can replace the default font name.
            var localLightGreyFontName = this@StoreItem.resources.getString(R.string.bryant_regular)
            val localOrangeColor = ContextCompat.getColor(context, R.color.orange_dialog_select_localization)

            // Load attributes
            val a = context.obtainStyledAttributes(attrs, R.styleable.StoreItem, defStyleAttr, defStyleRes)

            // value of attrs
            val showStrokeView = a.getBoolean(R.styleable.StoreItem_show_stroke_view, false)
            val strokeViewColor = a.getColor(R.styleable.StoreItem_stroke_view_color, localBlueColor)
            val textViewsColor = a.getColor(R.styleable.StoreItem_text_views_color, localGreenColor)
            // The button stroke defaults to the text color, which in turn defaults to green, so
            // one attribute can set both.
            val strokeButtonColor = a.getColor(R.styleable.StoreItem_stroke_button_color, textViewsColor)
            val buttonColor = a.getColor(R.styleable.StoreItem_button_color, Color.TRANSPARENT)
            val textColor = a.getColor(R.styleable.StoreItem_text_color, localLightGreyColor)
            a.getString(R.styleable.StoreItem_text_font)?.let { localLightGreyFontName = it }
            val fontTitle: String = localLightGreyFontName
            // The subtitle font falls back to the title font when optional_text_font is absent.
            val fontSubtitle = a.getString(R.styleable.StoreItem_optional_text_font) ?: fontTitle
            val priceColor = a.getColor(R.styleable.StoreItem_price_color, localOrangeColor)

            // clean attr
            a.recycle()

            // UI
            val viewItemPromoteStroke = it.findViewById<View>(R.id.view_item_promote_stroke)
            // Lookups are null-safe, so a layout without a given view just skips its styling.
            viewItemPromoteStroke?.let { viewItemPromoteStroke ->
                if (showStrokeView) {
                    viewItemPromoteStroke.visibility = View.VISIBLE
                    val outerRectangle = GradientDrawable()
                    outerRectangle.cornerRadius = viewItemPromoteStroke.resources.getDimension(R.dimen.radius_general)
                    outerRectangle.setStroke(viewItemPromoteStroke.resources.getDimensionPixelSize(R.dimen.stroke_general), strokeViewColor)
                    viewItemPromoteStroke.background = outerRectangle
                } else {
                    viewItemPromoteStroke.visibility = View.GONE
                }
            }

            val textViewTitle = it.findViewById<TextView>(R.id.tv_title)
            textViewTitle?.let { textViewTitle ->
                FontDelegate.setTypefaceFromAssets(textViewTitle, fontTitle)
                textViewTitle.setTextColor(textColor)
            }

            // This drawable is later cast and changed in place by setup() for reward items, so the
            // background must stay a GradientDrawable.
            it.findViewById<View>(R.id.bt_price)?.let { viewItemPromote ->
                val rectangle = GradientDrawable()
                rectangle.cornerRadius = viewItemPromote.resources.getDimension(R.dimen.radius_general)
                rectangle.setColor(buttonColor)
                rectangle.setStroke(viewItemPromote.resources.getDimensionPixelSize(R.dimen.stroke_general), strokeButtonColor)
                viewItemPromote.background = rectangle
            }

            val textViewPromote = it.findViewById<TextView>(R.id.tv_promote)
            textViewPromote?.let { textViewPromote ->
                FontDelegate.setTypefaceFromAssets(textViewPromote, fontSubtitle)
                textViewPromote.setTextColor(textViewsColor)
            }

            val textViewPrice = it.findViewById<TextView>(R.id.tv_price)
            textViewPrice?.let { textViewPrice ->
                textViewPrice.setTextColor(priceColor)
            }
        }
    }

    /**
     * Can be called again on the same row, for example when a reward item's loading state changes;
     * each call replaces the click listener.
     */
    fun setup(
        listener: StoreItemListener? = null,
        item: InAppBillingItem,
        animCoinCount: Int = 0,
        rewardedVideoAd: RewardedVideoAd? = null
    ) {
        this.inAppBillingItem = item
        this.animCoinCount = animCoinCount

        val imageViewDrawable = findViewById<ImageView>(R.id.iv_drawable)
        imageViewDrawable!!.setImageResource(item.drawableResId)

        val textViewTitle = findViewById<TextView>(R.id.tv_title)
        textViewTitle!!.setText(item.title)

        // A null or blank promo text hides the promo line.
        item.promoteStr?.takeIf { it.isNotBlank() }?.let {
            val textViewPromote = findViewById<TextViewBryantRegular>(R.id.tv_promote)
            textViewPromote!!.visibility = View.VISIBLE
            textViewPromote.setText(item.promoteStr)
        }?: run {
            val textViewPromote = findViewById<TextViewBryantRegular>(R.id.tv_promote)
            textViewPromote!!.visibility = View.GONE
        }

        if (item is RewardStoreItem) {

            // The stroke is grey while a reward video is loading and blue otherwise.
            val buttonColor = ContextCompat.getColor(context, when (item.isLoading) {
                true -> R.color.text_grey
                false -> R.color.blue_store
            })

            val viewItemPrice = findViewById<View>(R.id.bt_price)
            // When the item is in error, the whole price button is hidden.
            viewItemPrice!!.isVisible = !item.isInError

            val rectangle = viewItemPrice.background as GradientDrawable
            rectangle.setColor(Color.TRANSPARENT)
            rectangle.setStroke(viewItemPrice.resources.getDimensionPixelSize(R.dimen.stroke_general), buttonColor)
            viewItemPrice.background = rectangle

            val textViewPrice = findViewById<TextView>(R.id.tv_price)
            // Example: isLoading true and canClick false gives a grey stroke, a visible spinner
            // and no price text.
            textViewPrice!!.isVisible = item.canClick

            val progressBar = findViewById<ProgressBar>(R.id.price_progress)
            progressBar!!.isVisible = item.isLoading
        } else {
            val viewItemPrice = findViewById<View>(R.id.bt_price)
            // For non-reward items the button and price text appear only when priceStr is
            // non-null, and the spinner is always hidden.
            viewItemPrice!!.isVisible = item.priceStr != null

            val textViewPrice = findViewById<TextView>(R.id.tv_price)
            textViewPrice!!.isVisible = item.priceStr != null

            val progressBar = findViewById<ProgressBar>(R.id.price_progress)
            progressBar!!.visibility = View.GONE
        }

        val textViewPrice = findViewById<TextView>(R.id.tv_price)
        textViewPrice!!.setText(item.priceStr)

        if ((item is RewardStoreItem) && !item.canClick) {
            // Removes any listener set by an earlier setup() call, so a non-clickable reward row
            // does nothing when tapped.
            setOnClickListener(null)
        } else {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (item is RewardStoreItem) {
                        // Does nothing when no rewarded video was passed in.
                        rewardedVideoAd?.show()
                        SoundManager.getInstance().playClic()
                    } else if (item is PollfishStoreItem) {
                        // The PollFish branch starts a display trace and plays no click sound.
                        TagManager.fp().startTrace("pollfish_display")
                        PollFish.show()
                    } else if (item is InAppBillingPremium) {
                        listener?.showPremiumPopup()
                        SoundManager.getInstance().playClic()
                    } else {
                        listener?.buyProduct(item.sku)
                        SoundManager.getInstance().playClic()
                    }
                }
            })
        }
    }
}
