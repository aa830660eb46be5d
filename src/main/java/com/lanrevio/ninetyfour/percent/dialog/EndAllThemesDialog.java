/*
 * Shows the end-of-all-themes dialog tinted with one color from the arguments, with a share
 * button, two cross-promo entries, a LikeView added at runtime and a closing button. Taps on share
 * and on the two promos are forwarded to a ButtonEndAllThemesDialogOnClick held in a field;
 * newInstance sets it directly, and onCreate takes it from the parent fragment or activity when
 * recreation left it unset. onCreateDialog makes the window transparent and blocks outside-touch
 * and back-key cancellation, so only the buttons close it. onStart sizes the window to a fraction
 * of the screen width.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.share.widget.LikeView;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;

public class EndAllThemesDialog extends DialogFragment
{
    /**
     * Callbacks for the three actions the dialog does not perform itself; after share the dialog
     * stays open, after either cross-promo callback it is dismissed.
     */
    public interface ButtonEndAllThemesDialogOnClick
    {
        void onShareEndAllThemes();
        void onCrossPromoWordAcademyEndAllThemes();
        void onCrossPromo94DegreesEndAllThemes();
    }

    /** Bouton de la popup click listener. */
    private ButtonEndAllThemesDialogOnClick mButtonEndAllThemesDialogOnClick;

    /**
     * End all themes dialog.dialog
     * @param buttonEndAllThemesDialogOnClick
     * @param color int
     * @return End all themes dialog
     */
    public static EndAllThemesDialog newInstance(ButtonEndAllThemesDialogOnClick buttonEndAllThemesDialogOnClick, int color)
    {
        // The color goes into the arguments so it survives recreation; the listener cannot, so it
        // lives only in the field and is recovered in onCreate.
        EndAllThemesDialog frag = new EndAllThemesDialog();
        Bundle args = new Bundle();

        args.putInt("color", color);

        frag.setArguments(args);
        frag.setButtonEndAllThemesDialogOnClick(buttonEndAllThemesDialogOnClick);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SoundManager.getInstance().playWooshCourt2();

        View rootView = inflater.inflate(R.layout.dialog_end_all_themes, container, false);

        TextView perfect_result = rootView.findViewById(R.id.textview_perfect_result);
        TextView subtitle_result = rootView.findViewById(R.id.textview_subtitle_result);
        ImageButton button_share = rootView.findViewById(R.id.button_share);
        final View button_positive = rootView.findViewById(R.id.button_positive);
        final View layout_button = rootView.findViewById(R.id.layout_button);

        perfect_result.setTextColor(getArguments().getInt("color"));
        subtitle_result.setTextColor(getArguments().getInt("color"));
        // mutate gives the share icon its own drawable state, so the MULTIPLY tint does not spread
        // to other views using the same resource drawable.
        button_share.getDrawable().mutate().setColorFilter(getArguments().getInt("color"), PorterDuff.Mode.MULTIPLY);

        // The LikeView is built in code with the activity as context and appended to the
        // layout_facebook_like container; its height comes from a dimension resource and it is
        // centered with a top margin.
        LikeView buttonFacebookLike = new LikeView(getActivity());
        buttonFacebookLike.setObjectIdAndType("FACEBOOK_PAGE_ID", LikeView.ObjectType.PAGE);
        buttonFacebookLike.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        buttonFacebookLike.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        buttonFacebookLike.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.height_like_fb_button));
        params.gravity = Gravity.CENTER;
        params.topMargin = (int) getResources().getDimension(R.dimen.spacing_intermediate);
        buttonFacebookLike.setLayoutParams(params);

        LinearLayout layoutButtonFacebookLike = rootView.findViewById(R.id.layout_facebook_like);
        layoutButtonFacebookLike.addView(buttonFacebookLike);

        subtitle_result.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // {r,r,r,r,0,0,0,0} rounds only the two top corners of the white strip.
        float radius = getResources().getDimension(R.dimen.radius_general);
        GradientDrawable layout_button_gradientDrawable = new GradientDrawable();
        layout_button_gradientDrawable.setColor(Color.WHITE);
        layout_button_gradientDrawable.setCornerRadii(new float[]{radius,radius,radius,radius,0,0,0,0});

        // setBackground exists only from API 16 (Jelly Bean); older releases need
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
            layout_button.setBackgroundDrawable(layout_button_gradientDrawable);
        }
        else
        {
            layout_button.setBackground(layout_button_gradientDrawable);
        }

        // The closing button rounds its two bottom corners to match the strip above; pressed uses
        // the color passed through ColorUtils with 0.1, normal uses the color as given.
        GradientDrawable drawable_pressed_if_positive_button = new GradientDrawable();
        drawable_pressed_if_positive_button.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt("color"), 0.1f));
        drawable_pressed_if_positive_button.setCornerRadii(new float[]{0,0,0,0,radius,radius,radius,radius});

        GradientDrawable drawable_normal_if_positive_button = new GradientDrawable();
        drawable_normal_if_positive_button.setColor(getArguments().getInt("color"));
        radius = getResources().getDimension(R.dimen.radius_general);
        drawable_normal_if_positive_button.setCornerRadii(new float[]{0,0,0,0,radius,radius,radius,radius});

        // StateListDrawable picks the first matching entry and the empty state set matches every
        // state, so the pressed entry must be added first.
        StateListDrawable drawableStateListDrawable = new StateListDrawable();
        drawableStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable_pressed_if_positive_button);
        drawableStateListDrawable.addState(new int[]{}, drawable_normal_if_positive_button);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
            button_positive.setBackgroundDrawable(drawableStateListDrawable);
        }
        else
        {
            button_positive.setBackground(drawableStateListDrawable);
        }

        button_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SoundManager.getInstance().playClic();

                // Closes without calling the listener.
                dismissAllowingStateLoss();
            }

        });

        button_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener is still null if neither newInstance nor onCreate supplied one; the
                // click sound plays regardless, and the dialog stays open after sharing.
                if(mButtonEndAllThemesDialogOnClick != null)
                {
                    mButtonEndAllThemesDialogOnClick.onShareEndAllThemes();
                }

                SoundManager.getInstance().playClic();
            }

        });

        rootView.findViewById(R.id.cross_promo_word_academy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(mButtonEndAllThemesDialogOnClick != null)
                {
                    mButtonEndAllThemesDialogOnClick.onCrossPromoWordAcademyEndAllThemes();
                }

                SoundManager.getInstance().playClic();

                dismissAllowingStateLoss();
            }
        });

        rootView.findViewById(R.id.cross_promo_94_degrees).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(mButtonEndAllThemesDialogOnClick != null)
                {
                    mButtonEndAllThemesDialogOnClick.onCrossPromo94DegreesEndAllThemes();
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
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);
        // On ACTION_DOWN the event passes through; every other action, including the key-up that
        // would cancel on back, is reported as handled, so the back key cannot dismiss the dialog.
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

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.GeneralDialog);

        // After a recreation the listener is unset: take it from the host when it implements it.
        if (mButtonEndAllThemesDialogOnClick == null)
        {
            // The parent fragment is checked first, so a nested dialog reports to its fragment
            // even when the activity also implements the interface.
            if (getParentFragment() instanceof ButtonEndAllThemesDialogOnClick)
            {
                mButtonEndAllThemesDialogOnClick = (ButtonEndAllThemesDialogOnClick) getParentFragment();
            }
            else if (getActivity() instanceof ButtonEndAllThemesDialogOnClick)
            {
                mButtonEndAllThemesDialogOnClick = (ButtonEndAllThemesDialogOnClick) getActivity();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // safety check
        if (this.getDialog() == null)
        {
            // getDialog is null when the fragment is not shown as a dialog, and the window sizing
            // below would then fail.
            return;
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics( displaymetrics);

        // 0.8125 of the screen width in pixels, truncated: a 1080-pixel-wide screen gives 877,
        // while the height follows the content.
        int dialogWidth = (int) (displaymetrics.widthPixels * 0.8125f);
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        this.getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * Définit {@link EndAllThemesDialog#mButtonEndAllThemesDialogOnClick}.
     *
     * @param buttonEndAllThemesDialogOnClick
     */
    public void setButtonEndAllThemesDialogOnClick(ButtonEndAllThemesDialogOnClick buttonEndAllThemesDialogOnClick)
    {
        // Replaces the listener set by newInstance; with null, the share and promo buttons only
        // play the sound.
        mButtonEndAllThemesDialogOnClick = buttonEndAllThemesDialogOnClick;
    }
}
