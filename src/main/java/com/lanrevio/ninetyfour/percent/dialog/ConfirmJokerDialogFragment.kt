/*
 * Shows a rounded, tinted popup that asks the user to confirm spending coins. It can also offer a
 * rewarded video and a premium offer, and it reports each choice to the hosting context when that
 * context implements DialogListener. newInstance packs the color, title, price and two flags into
 * arguments. onCreateView reads them to style buttons and show or hide sections, and onStart sizes
 * the window from the screen width and the premium flag. didLaunchVideo is set by the watch
 * button, survives recreation through onSaveInstanceState and onCreate, and is passed to
 * onJokerDialogDismissed from onDismiss.
 */
package com.lanrevio.ninetyfour.percent.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.gardenor.kutil.screen.getScreenWidth

class ConfirmJokerDialogFragment : AppCompatDialogFragment() {

    /**
     * Set only by the watch button, so a dismissal without tapping it reports false.
     */
    private var didLaunchVideo = false

    /**
     * Resolved from the current context on each access, so it is null when detached or when the
     * host is not a DialogListener, and then every callback is skipped.
     */
    private val dialogListener: DialogListener?
        get() = context as? DialogListener

    companion object {

        @JvmStatic
        @JvmOverloads
        fun newInstance(@ColorInt color: Int, text: String, coins: Int, reward: Boolean = false, showPremium: Boolean = false): ConfirmJokerDialogFragment {
            val frag = ConfirmJokerDialogFragment()
            frag.arguments = bundleOf(
                "color" to color,
                "text" to text,
                "coins" to coins,
                "reward" to reward,
                "showPremium" to showPremium
            )
            return frag
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Make transparent background in order to see corners
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    private fun getColor(): Int {
        // Falls back to white when arguments are missing or hold no "color" key.
        return arguments?.getInt("color", Color.WHITE) ?: Color.WHITE
    }

    private fun getCornerRadius(): Float {
        return resources.getDimension(R.dimen.radius_general)
    }

    /**
     * Whole pixels because setStroke takes an integer width, unlike the float radius above.
     */
    private fun getCornerStroke(): Int {
        return resources.getDimensionPixelSize(R.dimen.stroke_general)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null on first creation, so didLaunchVideo keeps false; after recreation it restores the
        // value saved under "launchedVideo".
        if (savedInstanceState != null) {
            didLaunchVideo = savedInstanceState.getBoolean("launchedVideo")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Done here rather than in onCreateDialog's caller because the dialog window exists only
        // after onCreateDialog has run.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_confirm_joker, container, false)

        // A missing "text" argument sets null, which a TextView shows as empty.
        view.findViewById<TextView>(R.id.tv_dialog_title)?.text = arguments?.getString("text")

        // Close button
        view.findViewById<View>(R.id.v_close)?.let { closeButton ->
            closeButton.setButtonBackground(true, false)
            // The background call above rounds only the bottom-left corner; a click plays a sound,
            // reports close, then dismisses, which also reaches onDismiss.
            closeButton.setOnClickListener {
                SoundManager.getInstance().playClic()
                dialogListener?.onJokerDialogClose(tag)
                dismissAllowingStateLoss()
            }
        }

        // False when arguments or the key are absent, and v_black is then hidden.
        val hasReward = arguments?.getBoolean("reward") ?: false
        if (hasReward) {
            view.findViewById<View>(R.id.v_black)?.let { it.visibility = View.VISIBLE }
            // Watch ad button
            view.findViewById<View>(R.id.v_watch)?.let { watchButton ->
                watchButton.setButtonBackground(false, false)
                watchButton.setOnClickListener {
                    SoundManager.getInstance().playClic()
                    // Set before dismissing so the onDismiss that follows reports true for this
                    // dismissal.
                    didLaunchVideo = true
                    dialogListener?.showRewardedVideoAd(tag)
                    dismissAllowingStateLoss()
                }
            }
        } else {
            view.findViewById<View>(R.id.v_black)?.let { it.visibility = View.GONE }
        }

        // Text price
        view.findViewById<TextView>(R.id.tv_price)?.let { tvPrice ->
            tvPrice.text = arguments?.getInt("coins")?.toString()
        }

        // Validate button
        view.findViewById<View>(R.id.v_refuse)?.let { validateButton ->
            validateButton.setButtonBackground(false, true)
            // Only the bottom-right corner is rounded here; the click always passes true as
            // shouldLaunchVideo and, unlike the other buttons, plays no click sound.
            validateButton.setOnClickListener {
                dialogListener?.onJokerDialogValidate(tag, true)
                dismissAllowingStateLoss()
            }
        }

        // No fill color is set on tv_see_premium's drawable, so only a stroke in the dialog color
        // is drawn around it.
        if (arguments?.getBoolean("showPremium") == true) {
            view.findViewById<View>(R.id.ll_premium)?.let { llPremium ->
                llPremium.visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tv_premium)?.let {
                it.setTextColor(getColor())
            }
            view.findViewById<TextView>(R.id.tv_see_premium)?.let { tvSeePremium ->
                tvSeePremium.setTextColor(getColor())
                val drawable = GradientDrawable()
                drawable.cornerRadius = getCornerRadius()
                drawable.setStroke(getCornerStroke(), getColor())
                tvSeePremium.background = drawable
                tvSeePremium.setOnClickListener {
                    dialogListener?.showPremiumPopup(tag)
                    dismissAllowingStateLoss()
                }
            }
        } else {
            view.findViewById<View>(R.id.ll_premium)?.let { llPremium ->
                llPremium.visibility = View.GONE
            }
        }

        return view
    }

    private fun getPremiumPartHeight(): Int {
        // The extra height lets the window set in onStart fit the premium row. The offset
        // truncates while the size rounds, and the result is 0 when the row is hidden.
        return if(arguments?.getBoolean("showPremium") == true) {
            resources.getDimensionPixelOffset(R.dimen.joker_dialog_bottom_margin) +
                    resources.getDimensionPixelSize(R.dimen.joker_dialog_premium_height)
        } else {
            0
        }
    }

    override fun onStart() {
        super.onStart()
        // Plays on every onStart, including a return from the background. The width is 90% of the
        // screen, capped by max_dialog_width: a 1080 px screen gives 972 px unless the cap is
        // smaller.
        SoundManager.getInstance().playWooshCourt1()
        // Make dialog width 90% of screen with maximum
        dialog?.window?.setLayout(
            (requireContext().getScreenWidth() * 0.9f).toInt().coerceAtMost(resources.getDimensionPixelSize(R.dimen.max_dialog_width)),
            resources.getDimensionPixelSize(R.dimen.joker_dialog_height) + getPremiumPartHeight()
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onCreate reads back.
        outState.putBoolean("launchedVideo", didLaunchVideo)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Runs for every dismissal, so after a button click it follows that button's own callback.
        dialogListener?.onJokerDialogDismissed(tag, didLaunchVideo)
    }

    private fun View.setButtonBackground(bottomLeftRounded: Boolean, bottomRightRounded: Boolean) {
        // Rounded corners
        val drawable = StateListDrawable()
        // cornerRadii holds x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // indices 4–5 round bottom-right and 6–7 bottom-left, while the top corners stay square.
        // The pressed color is the dialog color passed through ColorUtils.setColorMinusBrightness
        // with 0.1.
        drawable.addState(intArrayOf(android.R.attr.state_pressed), GradientDrawable().apply {
            cornerRadii = floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                if (bottomRightRounded) this@ConfirmJokerDialogFragment.getCornerRadius() else 0f,
                if (bottomRightRounded) this@ConfirmJokerDialogFragment.getCornerRadius() else 0f,
                if (bottomLeftRounded) this@ConfirmJokerDialogFragment.getCornerRadius() else 0f,
                if (bottomLeftRounded) this@ConfirmJokerDialogFragment.getCornerRadius() else 0f
            )
            setColor(ColorUtils.setColorMinusBrightness(this@ConfirmJokerDialogFragment.getColor(), .1f))
        })
        // States match in insertion order and a spec of 0 matches any state, so this default entry
        // must follow the pressed one or it would hide it.
        drawable.addState(intArrayOf(0), GradientDrawable().apply {
            cornerRadii = floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                if (bottomRightRounded) this@ConfirmJokerDialogFragment.getCornerRadius() else 0f,
                if (bottomRightRounded) this@ConfirmJokerDialogFragment.getCornerRadius() else 0f,
                if (bottomLeftRounded) this@ConfirmJokerDialogFragment.getCornerRadius() else 0f,
                if (bottomLeftRounded) this@ConfirmJokerDialogFragment.getCornerRadius() else 0f
            )
            setColor(this@ConfirmJokerDialogFragment.getColor())
        })

        background = drawable
    }

    /**
     * Every callback gets the fragment tag, so one host can tell several of these dialogs apart.
     */
    interface DialogListener {
        fun onJokerDialogClose(fragmentTag: String?)
        fun onJokerDialogValidate(fragmentTag: String?, shouldLaunchVideo: Boolean)
        fun showRewardedVideoAd(fragmentTag: String?)
        fun onJokerDialogDismissed(fragmentTag: String?, didLaunchVideo: Boolean)
        fun showPremiumPopup(fragmentTag: String?)
    }
}
