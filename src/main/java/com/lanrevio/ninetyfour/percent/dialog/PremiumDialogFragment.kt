/*
 * Shows a premium purchase dialog with buy and subscribe controls, a weekly subscription price
 * label, underlined links to the terms and privacy pages, and a close button. Every buy control
 * shares one click handler. It asks the parent fragment, or failing that the host activity, to
 * start the purchase through OnBuyPremiumListener, then dismisses the dialog. The style is set in
 * onCreate, before the dialog is built, and the window size is set in onStart, once the dialog
 * window exists.
 */
package com.lanrevio.ninetyfour.percent.dialog

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

import com.lanrevio.ninetyfour.percent.CGUWebViewActivity
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.InAppBillingManager
import com.gardenor.kutil.screen.getScreenWidth

class PremiumDialogFragment : AppCompatDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.GeneralDialog)
    }

    /**
     * Width is 90% of the screen width, capped at max_dialog_width. For example, a 1080 px screen
     * gives 972 px, which a 600 px cap cuts to 600, and height wraps the content.
     */
    override fun onStart() {
        super.onStart()

        // Set dialog size
        dialog?.window?.setLayout(
            (requireContext().getScreenWidth() * 0.9f).toInt()
                .coerceAtMost(resources.getDimensionPixelSize(R.dimen.max_dialog_width)),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_premium, container, false)

        val buyClickListener = object : View.OnClickListener {
            // The parent fragment is checked before the activity. If neither implements the
            // listener, no purchase starts but the dialog still closes. dismissAllowingStateLoss
            // avoids the exception dismiss throws once state is saved.
            override fun onClick(v: View) {
                (parentFragment as? PremiumDialogFragment.OnBuyPremiumListener ?: activity as? PremiumDialogFragment.OnBuyPremiumListener)?.buyPremium()
                dismissAllowingStateLoss()
            }
        }

        view.findViewById<View?>(R.id.dialog_premium_btn_buy)?.setOnClickListener(buyClickListener)
        view.findViewById<View?>(R.id.dialog_premium_btn_subscribe)?.setOnClickListener(buyClickListener)

        view.findViewById<TextView?>(R.id.dialog_premium_btn_subscribe_price)?.apply {
            // If the product or its store price is missing, the text becomes null and the label
            // shows nothing, but it still acts as a buy control.
            text = InAppBillingManager[requireContext()].getInAppBillingItem("com.lanrevio.94percent.products.sub.premium.weekly")?.storePrice?.let { price ->
                getString(R.string.dialog_premium_btn_subscribe, price)
            }
            setOnClickListener(buyClickListener)
        }

        view.findViewById<TextView?>(R.id.dialog_premium_terms)?.apply {
            underline()
            setOnClickListener {
                startActivity(CGUWebViewActivity.getIntent(requireContext(), R.raw.gtc))
            }
        }

        view.findViewById<TextView?>(R.id.dialog_premium_privacy)?.apply {
            underline()
            setOnClickListener {
                startActivity(CGUWebViewActivity.getIntent(requireContext(), R.raw.privacy_policy))
            }
        }

        view.findViewById<View?>(R.id.dialog_premium_btn_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        return view
    }

    /**
     * Wraps whatever text the view holds at call time and underlines it from index 0 to its
     * length. Text set later is not underlined.
     */
    private fun TextView.underline() {
        setText(SpannableString.valueOf(text).also {
            // Underline the whole text
            it.setSpan(UnderlineSpan(), 0, it.length, Spanned.SPAN_MARK_MARK)
        }, TextView.BufferType.SPANNABLE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the parent fragment or host activity to receive the purchase request.
     */
    interface OnBuyPremiumListener {

        fun buyPremium()

    }

}
