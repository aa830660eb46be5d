/*
 * Builds a configurable message dialog: newInstance packs color, text color, message, coin count,
 * image resource and whether to show a second button into the arguments, and onCreateView reads
 * them back to fill the texts, hide empty parts and draw pressed and normal button backgrounds in
 * the given color. Both buttons report to a ButtonGeneralDialogOnClick with the fragment's tag and
 * then dismiss. mCanExitPopup decides in onCreateDialog whether outside touches and the back key
 * may close it; it is saved across recreation, and the listener is then taken from the parent
 * fragment or activity. onStart fixes the width to a share of the screen, and show commits the
 * fragment itself, logging instead of throwing on an IllegalStateException.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;

/**
 * Dialog.
 */
public class GeneralDialog extends DialogFragment
{
    /**
     * Both callbacks receive getTag(), the tag given to show, so one host can tell several dialogs
     * apart.
     */
    public interface ButtonGeneralDialogOnClick
    {
        void positiveOnClick(String tag_instance);
        void negativeOnClick(String tag_instance);
    }

    /** Bouton de la popup click listener. */
    private ButtonGeneralDialogOnClick mButtonGeneralDialogOnClick;

    /** Peut on quitter la popup. */
    private boolean mCanExitPopup;

    /**
     * General dialog.dialog
     * @param buttonGeneralDialogOnClick
     * @param color int
     * @param colorText
     * @param message String
     * @param countCoins int
     * @param showNegativeButton boolean
     * @param addPlusOnCountCoins
     * @param imageRes int
     * @return general dialog
     */
    public static GeneralDialog newInstance(ButtonGeneralDialogOnClick buttonGeneralDialogOnClick, int color, int colorText, String message, int countCoins, boolean showNegativeButton, boolean addPlusOnCountCoins, int imageRes)
    {
        // Every dialog starts with mCanExitPopup true; for a blocking dialog the caller calls
        // setCanExitPopup(false) before the dialog is shown, because onCreateDialog reads the
        // flag.
        GeneralDialog frag = new GeneralDialog();
        Bundle args = new Bundle();

        args.putInt("color", color);
        args.putInt("color_text", colorText);
        args.putBoolean("show_negative_button", showNegativeButton);
        args.putBoolean("add_plus_on_count_coins", addPlusOnCountCoins);
        args.putInt("count_coins", countCoins);
        args.putString("msg_dialog", message);
        args.putInt("image_res", imageRes);

        frag.setArguments(args);
        frag.setButtonGeneralDialogOnClick(buttonGeneralDialogOnClick);
        frag.setCanExitPopup(true);
        return frag;
    }

    /**
     * General dialog.dialog
     * @param buttonGeneralDialogOnClick
     * @param color int
     * @param message String
     * @param showNegativeButton boolean
     * @return general dialog
     */
    public static GeneralDialog newInstance(ButtonGeneralDialogOnClick buttonGeneralDialogOnClick, int color, String message, boolean showNegativeButton)
    {
        // Short form: the text is drawn in the button color, 0 coins hides the counter, no plus
        // sign, and image 0 hides the image.
        return newInstance(buttonGeneralDialogOnClick, color, color, message, 0, showNegativeButton, false, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final int sdk = android.os.Build.VERSION.SDK_INT;

        SoundManager.getInstance().playWooshCourt2();

        View rootView = inflater.inflate(R.layout.dialog_general, container, false);

        TextView message_popup = rootView.findViewById(R.id.textview_explication_desc);
        TextView count_coin_popup = rootView.findViewById(R.id.textview_count_coin);
        final View button_negative = rootView.findViewById(R.id.button_negative);
        final View button_positive = rootView.findViewById(R.id.button_positive);
        final View layout_button = rootView.findViewById(R.id.layout_button);
        ImageView imageview_avatar = rootView.findViewById(R.id.image);

        message_popup.setText(getArguments().getString("msg_dialog"));

        // 0 hides the counter; otherwise it shows the number, with a "+" prefix when requested, so
        // 50 becomes "+50".
        if(getArguments().getInt("count_coins") == 0)
        {
            count_coin_popup.setVisibility(View.GONE);
        }
        else
        {
            if(getArguments().getBoolean("add_plus_on_count_coins"))
            {
                count_coin_popup.setText("+" + String.valueOf(getArguments().getInt("count_coins")));
            }
            else
            {
                count_coin_popup.setText(String.valueOf(getArguments().getInt("count_coins")));
            }
        }

        // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left; the
        // white strip rounds only its two top corners.
        float radius = getResources().getDimension(R.dimen.radius_general);
        GradientDrawable layout_button_gradientDrawable = new GradientDrawable();
        layout_button_gradientDrawable.setColor(Color.WHITE);
        layout_button_gradientDrawable.setCornerRadii(new float[]{radius,radius,radius,radius,0,0,0,0});

        layout_button.setBackground(layout_button_gradientDrawable);

        // With two buttons sharing the bottom edge, the negative one rounds only bottom-left
        // ({0,0,0,0,0,0,r,r}) and the positive one only bottom-right ({0,0,0,0,r,r,0,0}).
        if(getArguments().getBoolean("show_negative_button"))
        {
            GradientDrawable drawable_pressed_if_negative_button = new GradientDrawable();
            drawable_pressed_if_negative_button.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt("color"), 0.1f));
            drawable_pressed_if_negative_button.setCornerRadii(new float[]{0,0,0,0,0,0,radius,radius});

            GradientDrawable drawable_normal_if_negative_button = new GradientDrawable();
            drawable_normal_if_negative_button.setColor(getArguments().getInt("color"));
            radius = getResources().getDimension(R.dimen.radius_general);
            drawable_normal_if_negative_button.setCornerRadii(new float[]{0,0,0,0,0,0,radius,radius});

            StateListDrawable drawableStateListDrawable_if_negative_button = new StateListDrawable();
            // Pressed goes first because StateListDrawable uses the first matching entry and the
            // empty state set matches every state.
            drawableStateListDrawable_if_negative_button.addState(new int[]{android.R.attr.state_pressed}, drawable_pressed_if_negative_button);
            drawableStateListDrawable_if_negative_button.addState(new int[]{}, drawable_normal_if_negative_button);

            // setBackground exists only from API 16; older releases use setBackgroundDrawable.
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                button_negative.setBackgroundDrawable(drawableStateListDrawable_if_negative_button);
            }
            else
            {
                button_negative.setBackground(drawableStateListDrawable_if_negative_button);
            }

            GradientDrawable drawable_pressed_if_positive_button = new GradientDrawable();
            drawable_pressed_if_positive_button.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt("color"), 0.1f));
            drawable_pressed_if_positive_button.setCornerRadii(new float[]{0,0,0,0,radius,radius,0,0});

            GradientDrawable drawable_normal_if_positive_button = new GradientDrawable();
            drawable_normal_if_positive_button.setColor(getArguments().getInt("color"));
            radius = getResources().getDimension(R.dimen.radius_general);
            drawable_normal_if_positive_button.setCornerRadii(new float[]{0,0,0,0,radius,radius,0,0});

            StateListDrawable drawableStateListDrawable = new StateListDrawable();
            drawableStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable_pressed_if_positive_button);
            drawableStateListDrawable.addState(new int[]{}, drawable_normal_if_positive_button);

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                button_positive.setBackgroundDrawable(drawableStateListDrawable);
            }
            else
            {
                button_positive.setBackground(drawableStateListDrawable);
            }
        }
        else
        {
            // On its own, the positive button spans the whole bottom edge and rounds both bottom
            // corners.
            button_negative.setVisibility(View.GONE);

            GradientDrawable drawable_pressed_if_positive_button = new GradientDrawable();
            drawable_pressed_if_positive_button.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt("color"), 0.1f));
            drawable_pressed_if_positive_button.setCornerRadii(new float[]{0,0,0,0,radius,radius,radius,radius});

            GradientDrawable drawable_normal_if_positive_button = new GradientDrawable();
            drawable_normal_if_positive_button.setColor(getArguments().getInt("color"));
            radius = getResources().getDimension(R.dimen.radius_general);
            drawable_normal_if_positive_button.setCornerRadii(new float[]{0,0,0,0,radius,radius,radius,radius});

            StateListDrawable drawableStateListDrawable = new StateListDrawable();
            drawableStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable_pressed_if_positive_button);
            drawableStateListDrawable.addState(new int[]{}, drawable_normal_if_positive_button);

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                button_positive.setBackgroundDrawable(drawableStateListDrawable);
            }
            else
            {
                button_positive.setBackground(drawableStateListDrawable);
            }
        }

        message_popup.setTextColor(getArguments().getInt("color_text"));
        count_coin_popup.setTextColor(getArguments().getInt("color_text"));

        // getInt also returns 0 for a missing key, so 0 means no image and the view is removed
        // from the layout.
        if (getArguments().getInt("image_res") != 0)
        {
            imageview_avatar.setImageResource(getArguments().getInt("image_res"));
            imageview_avatar.setVisibility(View.VISIBLE);
        }
        else
        {
            imageview_avatar.setVisibility(View.GONE);
        }

        button_negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Null when no listener was given and the host implements none; the sound and
                // dismissal still happen.
                if(mButtonGeneralDialogOnClick != null)
                {
                    mButtonGeneralDialogOnClick.negativeOnClick(getTag());
                }

                SoundManager.getInstance().playClic();

                // The allowing-state-loss variant does not throw when the tap arrives after the
                // host saved its state.
                dismissAllowingStateLoss();
            }

        });

        button_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mButtonGeneralDialogOnClick != null) {

                    mButtonGeneralDialogOnClick.positiveOnClick(getTag());
                }

                SoundManager.getInstance().playClic();

                dismissAllowingStateLoss();
            }

        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Needs getDialog to be set, which holds once onCreateDialog has run; the keyboard state
        // is left as it was.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Transparent window so only the layout's rounded shapes are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With the flag true the default behavior stays and outside touch or back closes the
        // dialog. Otherwise outside touches are ignored and every key event other than ACTION_DOWN
        // is reported as handled, so the key-up that would cancel on back never reaches the
        // dialog.
        if(!mCanExitPopup)
        {
            dialog.setCanceledOnTouchOutside(mCanExitPopup);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return false; // pass on to be processed as normal
                    } else {

                        return true; // pretend we've processed it
                    }
                }
            });
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.GeneralDialog);

        // After a recreation the listener is unset: take it from the host when it implements it,
        // and the exit flag from the saved state.
        if (savedInstanceState != null)
        {
            // The parent fragment wins over the activity when both implement the interface.
            if (getParentFragment() instanceof ButtonGeneralDialogOnClick)
            {
                mButtonGeneralDialogOnClick = (ButtonGeneralDialogOnClick) getParentFragment();
            }
            else if (getActivity() instanceof ButtonGeneralDialogOnClick)
            {
                mButtonGeneralDialogOnClick = (ButtonGeneralDialogOnClick) getActivity();
            }
            // A recreated fragment comes from the no-argument constructor with the flag false;
            // reading it here, before onCreateDialog, keeps a closable dialog closable.
            mCanExitPopup = savedInstanceState.getBoolean("can_exit_popup");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate under the same "can_exit_popup" key.
        outState.putBoolean("can_exit_popup", mCanExitPopup);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // safety check
        if (this.getDialog() == null)
        {
            return;
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics( displaymetrics);

        // 0.625 of the screen width in pixels, truncated: 1080 pixels give 675, while the height
        // follows the content.
        int dialogWidth = (int) (displaymetrics.widthPixels * 0.625f);
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        this.getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // Adds and commits directly; commit throws IllegalStateException once the host has saved
        // its state, and here that is only logged, so the dialog is not shown and nothing crashes.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

    /**
     * Définit {@link GeneralDialog#mButtonGeneralDialogOnClick}.
     *
     * @param buttonGeneralDialogOnClick
     */
    public void setButtonGeneralDialogOnClick(ButtonGeneralDialogOnClick buttonGeneralDialogOnClick)
    {
        // Replaces the listener set by newInstance; it must be set before a tap for that tap to
        // reach it.
        mButtonGeneralDialogOnClick = buttonGeneralDialogOnClick;
    }

    /**
     * Définit {@link GeneralDialog#mCanExitPopup}.
     *
     * @param canExitPopup
     */
    public void setCanExitPopup(boolean canExitPopup)
    {
        // Takes effect on the dialog only if called before onCreateDialog runs; a later change
        // reaches only the saved state.
        mCanExitPopup = canExitPopup;
    }
}
