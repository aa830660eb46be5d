/*
 * Shows a styled popup whose title, optional subtitle, icon and button colors all come from an
 * arguments bundle built by newInstance, while the click listener and the exit flag sit in plain
 * fields set by the setters. onCreateView reads the bundle, tints the icon and paints the top bar
 * and buttons with rounded GradientDrawables, giving either one full-width OK button or a split
 * cancel/OK pair. The OK button and the icon both report the fragment tag to the listener, play a
 * click and dismiss, while cancel only plays the click and dismisses. setCanExitPopup must be
 * called before the dialog is created, because onCreateDialog reads the flag once.
 */
package com.lanrevio.ninetyfour.percent.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.utils.ColorUtils

/**
 * Incentive dialog
 */
class IncentiveDialog : DialogFragment() {

    /**
     * Kept only in this field, not in the arguments bundle; while it is null, clicks just play the
     * sound and dismiss.
     */
    private var mButtonIncentiveDialogOnClick: ButtonIncentiveDialogOnClick? = null
    /**
     * Defaults to false, so unless setCanExitPopup(true) runs before onCreateDialog, outside taps
     * do not close the popup and non-ACTION_DOWN key events are swallowed.
     */
    private var mCanExitPopup: Boolean = false

    /**
     * Receives the tag passed to show(), so one listener can tell several of these dialogs apart.
     */
    interface ButtonIncentiveDialogOnClick {
        fun makeActionOnClick(tag: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        SoundManager.getInstance().playWooshCourt2()
        val view = inflater.inflate(R.layout.dialog_incentive, container, false)

        val textViewTitleDialog = view.findViewById<TextView>(R.id.tvTitleIncentive)!!
        val textViewSubTitleDialog = view.findViewById<TextView>(R.id.tvSubTitleIncentive)!!
        val imageView = view.findViewById<ImageButton>(R.id.ibCloseIncentiveDialog)!!
        val textViewOkDialog = view.findViewById<View>(R.id.btnOkIncentive)!!
        val textViewCancelDialog = view.findViewById<View>(R.id.btnCancelIncentive)!!
        val viewTop = view.findViewById<View>(R.id.vTopIncentiveDialog)!!

        textViewTitleDialog.text = arguments?.getString("msg_dialog")
        // getInt returns 0 when the key is missing, and ?: 0 covers null arguments; this one color
        // drives the text, the icon tint and the button fills.
        val sDialogColor = arguments?.getInt("color") ?: 0
        textViewTitleDialog.setTextColor(sDialogColor)

        // newInstance puts the subtitle key only when a sub message is given, so the key's
        // presence alone decides whether the subtitle shows.
        if (arguments?.containsKey("sub_msg_dialog") == true) {
            textViewSubTitleDialog.text = arguments?.getString("sub_msg_dialog")
            textViewSubTitleDialog.setTextColor(sDialogColor)
        } else {
            textViewSubTitleDialog.visibility = View.GONE
        }

        arguments?.let { imageView.setImageResource(it.getInt("drawable_dialog")) }

        // mutate() gives this view its own drawable state, so the MULTIPLY tint does not spread to
        // other drawables loaded from the same resource.
        imageView.drawable.mutate().setColorFilter(sDialogColor, PorterDuff.Mode.MULTIPLY)

        val radius = resources.getDimension(R.dimen.radius_general)
        var gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.WHITE)
        // cornerRadii holds x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top two corners are rounded here.
        gradientDrawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        viewTop.background = gradientDrawable

        // A missing key or null arguments fall back to false, which gives the single full-width OK
        // button.
        val showNegativeButton = arguments?.getBoolean("show_negative_button") ?: false
        if (showNegativeButton) {
            var drawableNormalNegative: Drawable?
            var drawableClickedNegative: GradientDrawable
            drawableClickedNegative = GradientDrawable()
            drawableClickedNegative.setColor(ColorUtils.setColorMinusBrightness(sDialogColor, 0.1f))
            // Rounds only the bottom-left corner; the OK drawables below round only the
            // bottom-right one.
            drawableClickedNegative.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, radius, radius)
            drawableNormalNegative = GradientDrawable()
            drawableNormalNegative.setColor(sDialogColor)
            val radiusBottom = resources.getDimension(R.dimen.radius_general)
            drawableNormalNegative.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, radiusBottom, radiusBottom)
            val stateListDrawableNegative = StateListDrawable()
            // Pressed must be added before the empty state set, since StateListDrawable picks the
            // first matching entry and an empty set matches every state.
            stateListDrawableNegative.addState(intArrayOf(android.R.attr.state_pressed), drawableClickedNegative)
            stateListDrawableNegative.addState(IntArray(0), drawableNormalNegative)
            textViewCancelDialog.background = stateListDrawableNegative

            // positive button
            var drawableNormal: Drawable? = null
            var drawableClicked: GradientDrawable
            drawableClicked = GradientDrawable()
            drawableClicked.setColor(ColorUtils.setColorMinusBrightness(sDialogColor, 0.1f))
            drawableClicked.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radiusBottom, radiusBottom, 0f, 0f)
            drawableNormal = GradientDrawable()
            drawableNormal.setColor(sDialogColor)
            val radiusPositive = resources.getDimension(R.dimen.radius_general)
            drawableNormal.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radiusPositive, radiusPositive, 0f, 0f)
            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), drawableClicked)
            stateListDrawable.addState(IntArray(0), drawableNormal)
            textViewOkDialog.background = stateListDrawable

        } else {
            textViewCancelDialog.visibility = View.GONE

            var gradientDrawableClicked: GradientDrawable
            gradientDrawableClicked = GradientDrawable()
            gradientDrawableClicked.setColor(ColorUtils.setColorMinusBrightness(sDialogColor, 0.1f))
            // With no cancel button, OK rounds both bottom corners itself.
            gradientDrawableClicked.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
            var drawableNormal = GradientDrawable()
            drawableNormal.setColor(sDialogColor)
            val radiusPositive = resources.getDimension(R.dimen.radius_general)
            drawableNormal.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radiusPositive, radiusPositive, radiusPositive, radiusPositive)
            var stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), gradientDrawableClicked)
            stateListDrawable.addState(IntArray(0), drawableNormal)
            textViewOkDialog.background = stateListDrawable
        }

        //Set up Button
        textViewOkDialog.setOnClickListener {
            // The listener is called only when the fragment has a tag; the close icon below does
            // the same, so tapping it reports exactly as OK does.
            tag?.let { mButtonIncentiveDialogOnClick?.makeActionOnClick(it) }
            SoundManager.getInstance().playClic()
            dismissAllowingStateLoss()
        }

        imageView.setOnClickListener {
            tag?.let { mButtonIncentiveDialogOnClick?.makeActionOnClick(it) }
            SoundManager.getInstance().playClic()
            dismissAllowingStateLoss()
        }

        // Cancel never calls the listener.
        textViewCancelDialog.setOnClickListener {
            SoundManager.getInstance().playClic()
            dismissAllowingStateLoss()
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps the soft keyboard hidden while the popup is shown.
        dialog!!.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // A transparent window background leaves only the layout's own rounded drawables visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!mCanExitPopup) {
            // mCanExitPopup is false here, so this turns off closing by outside taps.
            dialog.setCanceledOnTouchOutside(mCanExitPopup)
            dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) {
                    return@OnKeyListener true
                }
                false
            })
        }
        return dialog
    }

    /**
     * Adds the fragment through its own transaction with commitAllowingStateLoss, so showing after
     * the activity saved its state does not throw; IllegalStateException and NullPointerException
     * are swallowed, so a failed show leaves no dialog and reports no error.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // try catch is used to prevent a crash, with show method of dialogfragment.
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        } catch (e: NullPointerException) { }
    }

    fun setButtonIncentiveDialogOnClick(clickDialog: ButtonIncentiveDialogOnClick?) {
        mButtonIncentiveDialogOnClick = clickDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before onCreateDialog builds the dialog, which is why it is called
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.GeneralDialog)
    }

    fun setCanExitPopup(canExitPopup: Boolean) {
        this.mCanExitPopup = canExitPopup
    }

    override fun onStart() {
        super.onStart()
        if (dialog == null) {
            // No dialog in fragment, don't do anything here.
            return
        }

        // Retrieve screen size
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        // Dialog width as a ratio of the screen width
        var marginPortrait = 0.625f
        // For example, a screen 1080 pixels wide gives (1080 * 0.625).toInt() = 675 pixels, while
        // the height stays wrap-content.
        val width = (metrics.widthPixels * marginPortrait).toInt()
        dialog!!.window!!.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Return dialog with no sub message and with the negative button shown.
         */
        fun newInstance(
                dialogOnButtonClick: ButtonIncentiveDialogOnClick,
                color: Int,
                dialogMessage: String,
                drawableDialog: Int): IncentiveDialog {
            // Delegates with no sub message and showNegativeButton set to true.
            return newInstance(dialogOnButtonClick, color, dialogMessage, null, drawableDialog, true)
        }

        /**
         * show dialog with dialogMessage and subDialogMessage with icon, positiveButton is mandatory
         */
        fun newInstance(
                dialogOnButtonClick: ButtonIncentiveDialogOnClick?,
                color: Int,
                dialogMessage: String,
                subDialogMessage: String?,
                drawableDialog: Int,
                showNegativeButton: Boolean): IncentiveDialog {
            val dialog = IncentiveDialog()
            val bundle = Bundle()
            bundle.putInt("color", color)
            bundle.putString("msg_dialog", dialogMessage)
            subDialogMessage?.let {  bundle.putString("sub_msg_dialog", subDialogMessage) }
            bundle.putBoolean("show_negative_button", showNegativeButton)
            bundle.putInt("drawable_dialog", drawableDialog)
            dialog.arguments = bundle
            // The listener is set on the instance rather than in the bundle, so it is not part of
            // the saved arguments.
            dialog.setButtonIncentiveDialogOnClick(dialogOnButtonClick)
            return dialog
        }
    }
}
