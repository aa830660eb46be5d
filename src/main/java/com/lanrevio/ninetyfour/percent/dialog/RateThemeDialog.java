/*
 * Shows a one-button dialog fragment with a star rating bar, tinted by a color passed to
 * newInstance, and reports the chosen star count to the host. onAttach casts the host to
 * RateThemeDialogOnClick and keeps it weakly. The rating listener records whether the latest
 * change came from the user, and the OK handler reports the rating only when that flag is set and
 * the host can still be reached. Window style, transparent background and width follow the same
 * steps as HighLightAppIncentiveDialog.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;

import java.lang.ref.WeakReference;

public class RateThemeDialog extends DialogFragment {
    /**
     * Held weakly so the dialog does not keep the host alive; get() may return null once the host
     * has been collected, hence the null checks where it is used.
     */
    private WeakReference<RateThemeDialogOnClick> mRateThemeDialogOnClickWeakRef;
    /**
     * Every rating change overwrites this flag with its fromUser value, so a change made in code
     * after a touch resets it to false and the rating is not reported.
     */
    private boolean mRatingChangeFromUser = false;


    public static RateThemeDialog newInstance(int colorInt) {
        RateThemeDialog fragment = new RateThemeDialog();
        Bundle args = new Bundle();
        args.putInt("color", colorInt);
        fragment.setArguments(args);
        return fragment;
    }


    public RateThemeDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SoundManager.getInstance().playWooshCourt2();

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_rate_theme, container, false);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        View btnOk = v.findViewById(R.id.btn_ok);
        View dialogContainer = v.findViewById(R.id.dialog_container);
        RatingBar ratingBar = (RatingBar) v.findViewById(R.id.rate_bar);

        tvTitle.setTextColor(getArguments().getInt("color"));
        float cornerRadius = getResources().getDimension(R.dimen.radius_general);

        /* General background */
        GradientDrawable backgroundGradientDrawable = new GradientDrawable();
        backgroundGradientDrawable.setColor(Color.WHITE);
        backgroundGradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        int versionCode = Build.VERSION.SDK_INT;
        if (versionCode < 16) {
            dialogContainer.setBackgroundDrawable(backgroundGradientDrawable);
        } else {
            dialogContainer.setBackground(backgroundGradientDrawable);
        }

        /** Ok Button */
        GradientDrawable shapePressBtnOk = new GradientDrawable();
        shapePressBtnOk.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt("color"), 0.1f));
        // Rounds the bottom-right and bottom-left pairs, matching the container background, which
        // rounds only the top corners.
        shapePressBtnOk.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});

        GradientDrawable shapeNormalBtnOk = new GradientDrawable();
        shapeNormalBtnOk.setColor(getArguments().getInt("color"));
        float cornerRadiusBtnOk = getResources().getDimension(R.dimen.radius_general);
        shapeNormalBtnOk.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadiusBtnOk, cornerRadiusBtnOk, cornerRadiusBtnOk, cornerRadiusBtnOk});

        StateListDrawable stateListBtnOk = new StateListDrawable();
        // The pressed entry must come before the catch-all empty state, because the first matching
        // entry wins.
        stateListBtnOk.addState(new int[]{android.R.attr.state_pressed}, shapePressBtnOk);
        stateListBtnOk.addState(new int[]{}, shapeNormalBtnOk);

        if (versionCode < 16) {
            btnOk.setBackgroundDrawable(stateListBtnOk);
        } else {
            btnOk.setBackground(stateListBtnOk);
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                mRatingChangeFromUser = b;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.d("mRatingChangeFromUser: " + mRatingChangeFromUser);
                // All three conditions must hold, otherwise the dialog closes without reporting.
                // The rating is truncated to whole stars, e.g. 3.5 becomes 3.
                if (mRateThemeDialogOnClickWeakRef != null && mRateThemeDialogOnClickWeakRef.get() != null && mRatingChangeFromUser) {
                    mRateThemeDialogOnClickWeakRef.get().rateThemeOnClick((int) ratingBar.getRating());
                }
                SoundManager.getInstance().playClic();
                dismissAllowingStateLoss();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background keeps the default frame from showing behind the rounded
        // shapes.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before onCreateDialog runs.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the callback interface fails with a clearer message
            // as soon as the dialog attaches.
            mRateThemeDialogOnClickWeakRef = new WeakReference<>((RateThemeDialogOnClick) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement RateThemeDialogOnClick");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mRateThemeDialogOnClickWeakRef = new WeakReference<>((RateThemeDialogOnClick) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement RateThemeDialogOnClick");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The width is 62.5% of the screen width, truncated, e.g. 720 px gives 450.
        int width = (int) (metrics.widthPixels * 0.625f);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Implemented by the host; it receives the whole-star count the user chose.
     */
    public interface RateThemeDialogOnClick {
        void rateThemeOnClick(int stars);
    }

}
