/*
 * Screen that offers the premium subscription. The buy button, the item message and the price
 * label share one listener that ends the screen with RESULT_OK, so the launching activity decides
 * what happens next. The terms and privacy links open raw HTML through CGUWebViewActivity, and the
 * close button finishes without setting a result.
 */
package com.lanrevio.ninetyfour.percent

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanrevio.ninetyfour.percent.manager.InAppBillingManager

class PremiumAskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ask_for_premium)

        // Set status bar color above API 21
        if (Build.VERSION.SDK_INT > 21) {
            val window: Window = this.window
            window.statusBarColor = ContextCompat.getColor(this, R.color.text_blue)
        }

        // Returns RESULT_OK with an empty Intent and finishes, so the caller only learns that a
        // buy action was chosen.
        val buySubsListener = View.OnClickListener {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

        findViewById<View>(R.id.activity_ask_for_premium_buy_button)!!.setOnClickListener(buySubsListener)
        findViewById<View>(R.id.activity_ask_for_premium_item_message_text_view)!!.setOnClickListener(buySubsListener)

        // Setup subscription button title
        findViewById<TextView>(R.id.activity_ask_for_premium_subscribe)!!.apply {
            // If the weekly item or its store price is unknown, the let block is skipped and the
            // label text is set to null, which leaves it empty.
            val itemWeekly = InAppBillingManager.get(this@PremiumAskActivity).getInAppBillingItem("com.lanrevio.94percent.products.sub.premium.weekly")
            text = itemWeekly?.storePrice?.let { weeklyPrice ->
                getString(R.string.label_unlimited_lives_price, weeklyPrice)
            }
            setOnClickListener(buySubsListener)
        }

        // Set clickable terms and conditions
        findViewById<TextView>(R.id.activity_buy_premium_terms_condition_text_view)!!.apply {
            underline(this)
            setOnClickListener {
                startActivity(CGUWebViewActivity.getIntent(this@PremiumAskActivity, R.raw.gtc))
            }
        }

        // Set clickable privacy policy
        findViewById<TextView>(R.id.activity_buy_premium_privacy_policy_text_view)!!.apply {
            underline(this)
            setOnClickListener {
                startActivity(CGUWebViewActivity.getIntent(this@PremiumAskActivity, R.raw.privacy_policy))
            }
        }

        // Close button
        findViewById<ImageView>(R.id.activity_ask_for_premium_close_button)!!.setOnClickListener {
            finish()
        }
    }

    /**
     * Underlines the label's whole current text, from 0 to its length. It must run after the
     * layout has set that text, and the SPANNABLE buffer type keeps the span attached.
     */
    private fun underline(view: TextView) {
        val spanString: Spannable = SpannableString.valueOf(view.text)
        spanString.setSpan(UnderlineSpan(), 0, spanString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        view.setText(spanString, TextView.BufferType.SPANNABLE)
    }
}
