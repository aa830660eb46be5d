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
import com.lanrevio.ninetyfour.percent.manager.InAppBillingManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;

/**
 * Popup incentive premium
 */
public class IncentivePremiumDialog extends DialogFragment {

    /**
     * Interface definition for a callback to be invoked on which button user click.
     */
    private IncentivePremiumDialogOnClick mIncentivePremiumDialogOnClick;

    /**
     * Interface definition for a callback to be invoked on which button user click.
     */
    public interface IncentivePremiumDialogOnClick {
        void buyPremiumOnClick(String tagDialog);
        void cancelPremiumOnClick(String tagDialog);
    }

    /**
     * Get an instance of DialogFragment
     * @return instance
     */
    public static IncentivePremiumDialog newInstance(IncentivePremiumDialogOnClick incentivePremiumDialogOnClick) {
        IncentivePremiumDialog confirmDialog = new IncentivePremiumDialog();
        confirmDialog.setIncentivePremiumDialogOnClick(incentivePremiumDialogOnClick);
        return confirmDialog;
    }

    /**
     * Set instance on IncentivePremiumDialogOnClick
     * @param incentivePremiumDialogOnClick instance
     */
    public void setIncentivePremiumDialogOnClick(IncentivePremiumDialogOnClick incentivePremiumDialogOnClick){
        this.mIncentivePremiumDialogOnClick = incentivePremiumDialogOnClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The sound plays each time the view is created.
        SoundManager.getInstance().playWooshCourt2();
        View rootView = inflater.inflate(R.layout.dialog_incentive_premium, container, false);

        // Init component
        View mBtNegativeDialog = rootView.findViewById(R.id.bt_negative_dialog);
        View mBtPositiveDialog = rootView.findViewById(R.id.bt_positive_dialog);
        View mLLTopDialog = rootView.findViewById(R.id.ll_top_dialog);
        TextView mTvPriceDialog = (TextView) rootView.findViewById(R.id.tv_price_dialog);

        // The price label is hidden when the price is empty or equals the generic buy text, so
        // that text never shows as a price. price must not be null.
        String price = InAppBillingManager.Companion.get(getContext()).getInAppBillingItem("com.lanrevio.94percent.products.sub.premium.weekly").getStorePrice();
        if (price.isEmpty() || price.equals(getString(R.string.common_btn_buy))) {
            mTvPriceDialog.setVisibility(View.GONE);
        } else {
            mTvPriceDialog.setText(price);
        }

        // Elements du dessus du popup

        // Création du drawable pour le dessus du popup
        float radius = getResources().getDimension(R.dimen.radius_general);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so only
        // the top corners are rounded.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});

        // Set le fond du dessus
        if(Build.VERSION.SDK_INT < 16) {
            mLLTopDialog.setBackgroundDrawable(drawable);
        } else {
            mLLTopDialog.setBackground(drawable);
        }

        // Création du drawable pour le bouton pressé de gauche du popup
        GradientDrawable drawPressedNegative = new GradientDrawable();
        // Both buttons use coin_color. The pressed shade is derived from it using a factor of
        // 0.1f.
        drawPressedNegative.setColor(ColorUtils.setColorMinusBrightness(getResources().getColor(R.color.coin_color), 0.1f));
        drawPressedNegative.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});

        // Création du drawable pour le bouton de gauche du popup
        GradientDrawable drawNegative = new GradientDrawable();
        drawNegative.setColor(getResources().getColor(R.color.coin_color));
        radius = getResources().getDimension(R.dimen.radius_general);
        drawNegative.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});

        // Création de la state list pour le bouton de gauche du popup
        StateListDrawable stateListNegative = new StateListDrawable();
        // The pressed state must come before the empty catch-all, because the first matching state
        // wins.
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
        drawPressedPositive.setColor(ColorUtils.setColorMinusBrightness(getResources().getColor(R.color.coin_color), 0.1f));
        // Only the bottom-right corner is rounded, matching the right button.
        drawPressedPositive.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, 0, 0});

        // Création du drawable pour le bouton de droite du popup
        GradientDrawable drawPositive = new GradientDrawable();
        drawPositive.setColor(getResources().getColor(R.color.coin_color));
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

        // Listener
        mBtNegativeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().playClic();
                // The click sound plays before the listener here. A missing listener still
                // dismisses.
                if (mIncentivePremiumDialogOnClick != null) {
                    mIncentivePremiumDialogOnClick.cancelPremiumOnClick(getTag());
                }
                dismissAllowingStateLoss();
            }
        });

        mBtNegativeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().playClic();
                if (mIncentivePremiumDialogOnClick != null) {
                    mIncentivePremiumDialogOnClick.cancelPremiumOnClick(getTag());
                }
                dismissAllowingStateLoss();
            }
        });

        mBtPositiveDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buy callback runs before the dismiss. dismissAllowingStateLoss avoids an
                // exception if state is already saved.
                SoundManager.getInstance().playClic();
                if (mIncentivePremiumDialogOnClick != null) {
                    mIncentivePremiumDialogOnClick.buyPremiumOnClick(getTag());
                }
                dismissAllowingStateLoss();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // To force the keyboard to be hidden even in an EditText is focused
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window background is made transparent so the layout's rounded corners show.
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
        // Width is 62.5% of the screen, cut to an int. For example, 720 px gives 450 px. Height
        // wraps the content.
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
