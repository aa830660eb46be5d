/*
 * Shows a dialog fragment that promotes an app: a title, the app icon fetched by Picasso, the app
 * name, a verb and a "+reward" figure, with the text, divider and buttons tinted by one color.
 * newInstance packs every display value into the arguments bundle and hands the click listener to
 * the setter. onCreateView reads those values back, builds the rounded backgrounds in code and
 * wires three click targets; each reports to the listener with the fragment tag and then
 * dismisses. onCreate sets the style, onCreateDialog clears the window background, and onStart
 * sizes the window once the dialog exists.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class HighLightAppIncentiveDialog extends DialogFragment {

    /**
     * Receives the button results. It is not stored in the arguments bundle, so a copy recreated
     * by the framework through the empty constructor holds null until
     * setButtonGeneralDialogOnClick is called again, which is why every click handler checks it
     * first.
     */
    private GeneralDialog.ButtonGeneralDialogOnClick mButtonGeneralDialogOnClick;

    /**
     * Factory used in place of a constructor with parameters: the display values go into the
     * arguments so the framework keeps them across recreation, while the listener is set directly.
     * The keys written here must match the ones read in onCreateView.
     */
    public static HighLightAppIncentiveDialog newInstance(final GeneralDialog.ButtonGeneralDialogOnClick buttonGeneralDialogOnClick,
                                                          int colorInt,
                                                          String title,
                                                          String appName,
                                                          String urlIcon,
                                                          String verb,
                                                          int reward) {
        HighLightAppIncentiveDialog fragment = new HighLightAppIncentiveDialog();
        Bundle args = new Bundle();
        args.putInt("color", colorInt);
        args.putString("title", title);
        args.putString("app_name", appName);
        args.putString("url_icon", urlIcon);
        args.putString("verb", verb);
        args.putInt("reward", reward);
        fragment.setArguments(args);
        fragment.setButtonGeneralDialogOnClick(buttonGeneralDialogOnClick);
        return fragment;
    }

    /**
     * Empty public constructor that the fragment framework uses when it recreates the dialog; all
     * display data then comes from getArguments().
     */
    public HighLightAppIncentiveDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Plays the opening sound every time onCreateView runs, including when the view is rebuilt
        // after recreation.
        SoundManager.getInstance().playWooshCourt2();
        View v = inflater.inflate(R.layout.dialog_highlight_app_incentive, container, false);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        ImageView imIcon = (ImageView) v.findViewById(R.id.im_icon);
        TextView tvAppName = (TextView) v.findViewById(R.id.tv_app_name);
        TextView tvVerb = (TextView) v.findViewById(R.id.tv_verb);
        TextView tvReward = (TextView) v.findViewById(R.id.tv_reward);
        View line = v.findViewById(R.id.line);
        View btnCancel = v.findViewById(R.id.btn_cancel);
        View btnOk = v.findViewById(R.id.btn_ok);
        View dialogContainer = v.findViewById(R.id.dialog_container);

        tvTitle.setText(getArguments().getString("title"));
        tvAppName.setText(getArguments().getString("app_name"));
        tvVerb.setText(getArguments().getString("verb"));
        // The integer reward is shown with a leading plus, e.g. 50 becomes "+50"; a missing key
        // makes getInt return 0, giving "+0".
        tvReward.setText("+" + getArguments().getInt("reward"));

        // Picasso loads the icon URL asynchronously and shows the grey placeholder drawable until
        // the image arrives.
        final RequestCreator requestCreator = Picasso.get().load(getArguments().getString("url_icon"));
        requestCreator.placeholder(R.drawable.grey_round_rectangle_close);
        requestCreator.into(imIcon);

        tvTitle.setTextColor(getArguments().getInt("color"));
        tvVerb.setTextColor(getArguments().getInt("color"));
        tvReward.setTextColor(getArguments().getInt("color"));
        line.setBackgroundColor(getArguments().getInt("color"));


        // The same radius_general dimension is read for the container, both buttons and the outer
        // frame, so their rounded edges line up.
        float cornerRadius = getResources().getDimension(R.dimen.radius_general);

        /* General background */
        GradientDrawable backgroundGradientDrawable = new GradientDrawable();
        backgroundGradientDrawable.setColor(Color.WHITE);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top two corners are rounded here.
        backgroundGradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        int versionCode = Build.VERSION.SDK_INT;
        // setBackground exists only from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (versionCode < 16) {
            dialogContainer.setBackgroundDrawable(backgroundGradientDrawable);
        } else {
            dialogContainer.setBackground(backgroundGradientDrawable);
        }

        /* Cancel Button */
        GradientDrawable shapePressBtnCancel = new GradientDrawable();
        shapePressBtnCancel.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt("color"), 0.1f));
        // Only the last pair is set, so this shape rounds just the bottom-left corner.
        shapePressBtnCancel.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius});

        GradientDrawable shapeNormalBtnCancel = new GradientDrawable();
        shapeNormalBtnCancel.setColor(getArguments().getInt("color"));
        float cornerRadiusBtnCancel = getResources().getDimension(R.dimen.radius_general);
        shapeNormalBtnCancel.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, cornerRadiusBtnCancel, cornerRadiusBtnCancel});

        StateListDrawable stateListBtnCancel = new StateListDrawable();
        // The pressed shape is added first because a StateListDrawable uses the first entry that
        // matches, and the empty state set matches every state; in the other order the pressed
        // shade would never show.
        stateListBtnCancel.addState(new int[]{android.R.attr.state_pressed}, shapePressBtnCancel);
        stateListBtnCancel.addState(new int[]{}, shapeNormalBtnCancel);

        if (versionCode < 16) {
            btnCancel.setBackgroundDrawable(stateListBtnCancel);
        } else {
            btnCancel.setBackground(stateListBtnCancel);
        }

        /* Ok Button */
        GradientDrawable shapePressBtnOk = new GradientDrawable();
        shapePressBtnOk.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt("color"), 0.1f));
        // Mirror of the Cancel shapes: only the third pair is set, rounding the bottom-right
        // corner.
        shapePressBtnOk.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadiusBtnCancel, cornerRadiusBtnCancel, 0, 0});

        GradientDrawable shapeNormalBtnOk = new GradientDrawable();
        shapeNormalBtnOk.setColor(getArguments().getInt("color"));
        float cornerRadiusBtnOk = getResources().getDimension(R.dimen.radius_general);
        shapeNormalBtnOk.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadiusBtnOk, cornerRadiusBtnOk, 0, 0});

        StateListDrawable stateListBtnOk = new StateListDrawable();
        stateListBtnOk.addState(new int[]{android.R.attr.state_pressed}, shapePressBtnOk);
        stateListBtnOk.addState(new int[]{}, shapeNormalBtnOk);

        if (versionCode < 16) {
            btnOk.setBackgroundDrawable(stateListBtnOk);
        } else {
            btnOk.setBackground(stateListBtnOk);
        }

        /* Background highlight */
        GradientDrawable shapeBackground = new GradientDrawable();
        shapeBackground.setCornerRadius(getResources().getDimension(R.dimen.radius_general));
        // Outer frame: a fully rounded white shape with a stroke in the theme color, its width
        // truncated from the stroke_general dimension to whole pixels.
        shapeBackground.setStroke((int) (getResources().getDimension(R.dimen.stroke_general)), getArguments().getInt("color"));
        shapeBackground.setColor(Color.WHITE);

        if (versionCode < 16) {
            v.findViewById(R.id.container).setBackgroundDrawable(shapeBackground);
        } else {
            v.findViewById(R.id.container).setBackground(shapeBackground);
        }


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mButtonGeneralDialogOnClick != null) {
                    // Passes back the tag given to show(), so the listener can tell which dialog
                    // answered.
                    mButtonGeneralDialogOnClick.negativeOnClick(getTag());
                }
                SoundManager.getInstance().playClic();
                // dismissAllowingStateLoss avoids the exception a plain dismiss raises when the
                // host has already saved its state.
                dismissAllowingStateLoss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mButtonGeneralDialogOnClick != null) {
                    mButtonGeneralDialogOnClick.positiveOnClick(getTag());
                }
                SoundManager.getInstance().playClic();
                dismissAllowingStateLoss();
            }
        });


        // A tap anywhere on the outer container counts as accepting, with the same positive
        // callback, sound and dismissal as the OK button.
        v.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mButtonGeneralDialogOnClick != null) {
                    mButtonGeneralDialogOnClick.positiveOnClick(getTag());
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

        // Leaves the soft keyboard in whatever state it had when the dialog opened.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background keeps the default dialog frame from showing behind the
        // rounded corners of the shapes drawn in onCreateView.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before onCreateDialog builds the Dialog, which is why it sits in
        // onCreate; STYLE_NO_TITLE removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (getDialog() == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The width is 62.5% of the screen width in pixels, truncated, e.g. 1080 px gives 675; the
        // height wraps the content.
        int width = (int) (metrics.widthPixels * 0.625f);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(width, height);
    }

    public void setButtonGeneralDialogOnClick(GeneralDialog.ButtonGeneralDialogOnClick buttonGeneralDialogOnClick) {
        mButtonGeneralDialogOnClick = buttonGeneralDialogOnClick;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits the add directly instead of calling super.show, catching the
        // IllegalStateException that commit throws once the host has saved its state; in that case
        // the dialog is not shown and only a debug log entry remains.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

}
