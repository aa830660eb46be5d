package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;

/**
 * Popup confirmation
 */
public class ConfirmationJokerLettersDialog extends DialogFragment {

    /**
     * Key
     */
    private static final String KEY_COLOR = "color";
    private static final String KEY_COLOR_TEXT = "color_text";
    private static final String KEY_COUNT_COINS = "count_coins";

    /**
     * Interface definition for a callback to be invoked on which button user click.
     */
    private ButtonConfirmationDialogOnClick mButtonConfirmationDialogOnClick;

    /**
     * Interface definition for a callback to be invoked on which button user click.
     */
    public interface ButtonConfirmationDialogOnClick {
        void useJokerLettersOnClick(String tagDialog);
        void cancelJokerLettersOnClick(String tagDialog);
    }

    /**
     * Get an instance of DialogFragment
     * @return
     */
    public static ConfirmationJokerLettersDialog newInstance(ButtonConfirmationDialogOnClick buttonConfirmationDialogOnClick, int color, int countCoins) {
        ConfirmationJokerLettersDialog confirmDialog = new ConfirmationJokerLettersDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_COLOR, color);
        args.putInt(KEY_COLOR_TEXT, color);
        args.putInt(KEY_COUNT_COINS, countCoins);
        confirmDialog.setArguments(args);
        // Set listener
        confirmDialog.setButtonConfirmationDialogOnClick(buttonConfirmationDialogOnClick);
        return confirmDialog;
    }

    public void setButtonConfirmationDialogOnClick(ButtonConfirmationDialogOnClick buttonConfirmationDialogOnClick){
        this.mButtonConfirmationDialogOnClick = buttonConfirmationDialogOnClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The sound plays each time the view is created, including after recreation.
        SoundManager.getInstance().playWooshCourt1();
        View rootView = inflater.inflate(R.layout.dialog_confirmation_joker_used, container, false);

        // Init component
        TextView mTvMsgDialog = (TextView) rootView.findViewById(R.id.tv_msg_dialog);
        TextView mTvCountCoinsDialog = (TextView) rootView.findViewById(R.id.tv_count_coins_dialog);
        View mBtNegativeDialog = rootView.findViewById(R.id.bt_negative_dialog);
        View mBtPositiveDialog = rootView.findViewById(R.id.bt_positive_dialog);
        View mLLTopDialog = rootView.findViewById(R.id.ll_top_dialog);

        // Msg
        if (getTag().equalsIgnoreCase("dialog_used_clue")){
            mTvMsgDialog.setText(getString(R.string.popup_msg_used_clue));
        }

        // Coins
        if (getArguments().getInt(KEY_COUNT_COINS) == 0){
            mTvCountCoinsDialog.setVisibility(View.GONE);
        } else {
            mTvCountCoinsDialog.setText(String.valueOf(getArguments().getInt(KEY_COUNT_COINS)));
        }

        // Elements du dessus du popup

        // Création du drawable pour le dessus du popup
        float radius = getResources().getDimension(R.dimen.radius_general);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so only
        // the two top corners are rounded.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});

        // Set le fond du dessus
        if(Build.VERSION.SDK_INT < 16) {
            mLLTopDialog.setBackgroundDrawable(drawable);
        } else {
            mLLTopDialog.setBackground(drawable);
        }

        // Création du drawable pour le bouton pressé de gauche du popup
        GradientDrawable drawPressedNegative = new GradientDrawable();
        // The pressed shade is derived from the button color using a factor of 0.1f.
        drawPressedNegative.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt(KEY_COLOR), 0.1f));
        // Only the bottom-left corner is rounded, matching the left button.
        drawPressedNegative.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});

        // Création du drawable pour le bouton de gauche du popup
        GradientDrawable drawNegative = new GradientDrawable();
        drawNegative.setColor(getArguments().getInt(KEY_COLOR));
        radius = getResources().getDimension(R.dimen.radius_general);
        drawNegative.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});

        // Création de la state list pour le bouton de gauche du popup
        StateListDrawable stateListNegative = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. The pressed state must be added
        // before the empty catch-all, or it never shows.
        stateListNegative.addState(new int[]{android.R.attr.state_pressed}, drawPressedNegative);
        stateListNegative.addState(new int[]{}, drawNegative);

        // Set le bouton de gauche du popup
        if(Build.VERSION.SDK_INT < 16) {
            mBtNegativeDialog.setBackgroundDrawable(stateListNegative);
        } else {
            mBtNegativeDialog.setBackground(stateListNegative);
        }

        // Création du drawable pour le bouton pressé de droite du popup
        GradientDrawable drawPressedPositive = new GradientDrawable();
        drawPressedPositive.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt(KEY_COLOR), 0.1f));
        // Only the bottom-right corner is rounded, matching the right button.
        drawPressedPositive.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, 0, 0});

        // Création du drawable pour le bouton de droite du popup
        GradientDrawable drawPositive = new GradientDrawable();
        drawPositive.setColor(getArguments().getInt(KEY_COLOR));
        radius = getResources().getDimension(R.dimen.radius_general);
        drawPositive.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, 0, 0});

        // Création de la state list pour le bouton de droite du popup
        stateListNegative = new StateListDrawable();
        stateListNegative.addState(new int[]{android.R.attr.state_pressed}, drawPressedPositive);
        stateListNegative.addState(new int[]{}, drawPositive);

        // Set le bouton de droite du popup
        if(Build.VERSION.SDK_INT < 16) {
            mBtPositiveDialog.setBackgroundDrawable(stateListNegative);
        } else {
            mBtPositiveDialog.setBackground(stateListNegative);
        }

        // Couleur message text
        mTvMsgDialog.setTextColor(getArguments().getInt(KEY_COLOR_TEXT));
        mTvCountCoinsDialog.setTextColor(getArguments().getInt(KEY_COLOR_TEXT));

        // Listener
        mBtNegativeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifie le listener
                if (mButtonConfirmationDialogOnClick != null){
                    mButtonConfirmationDialogOnClick.cancelJokerLettersOnClick(getTag());
                }
                SoundManager.getInstance().playClic();
                // The listener runs before the dismiss. dismissAllowingStateLoss avoids an
                // exception when the state has already been saved.
                dismissAllowingStateLoss();
            }
        });

        mBtPositiveDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifie le listener
                if (mButtonConfirmationDialogOnClick != null){
                    mButtonConfirmationDialogOnClick.useJokerLettersOnClick(getTag());
                }
                SoundManager.getInstance().playClic();
                dismissAllowingStateLoss();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Show the keyboard when the dialog gets the focus
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window background is made transparent so the rounded corners of the layout are
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mettre la popup sur le theme utilisé
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 62.5% of the screen, cut to an int. For example, 1080 px gives 675 px. Height
        // follows the content.
        if (getDialog() != null) {

            // Set dimensions du popup
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int popupWidthPx = (int) (screenWidth * 0.625f);
            getDialog().getWindow().setLayout(popupWidthPx, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
