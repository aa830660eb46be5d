/*
 * Shows a dialog asking the user to like a Facebook page, with a coloured message, an optional
 * coin reward, a LikeView built in code and a dismiss button. The colour, reward flag and page id
 * travel in the fragment arguments set by newInstance and are read back when the view is built.
 * The top section gets a drawable rounded only on its top corners and the button one rounded only
 * on its bottom corners, so together they form one rounded card on a transparent window. The style
 * is set in onCreate, the window background in onCreateDialog, and the width in onStart.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.widget.LikeView;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;

public class IncentiveLikeDialog extends DialogFragment {

    /**
     * newInstance writes these argument keys and onCreateView reads the same keys, so they must
     * match.
     */
    private static final String KEY_COLOR = "color";
    private static final String KEY_DISPLAY_REWARD = "display_reward";
    private static final String KEY_PAGE_ID = "page_id";

    /**
     * The values go into a Bundle, so the fragment framework restores them when it recreates the
     * dialog, which plain fields would not survive.
     */
    public  static IncentiveLikeDialog newInstance(final int color, final boolean displayReward, final String pageId) {
        IncentiveLikeDialog incentiveDialog = new IncentiveLikeDialog();

        Bundle bundle = new Bundle();

        bundle.putInt(KEY_COLOR, color);
        bundle.putBoolean(KEY_DISPLAY_REWARD, displayReward);
        bundle.putString(KEY_PAGE_ID, pageId);

        incentiveDialog.setArguments(bundle);

        return incentiveDialog;
    }

    public static IncentiveLikeDialog newInstance(int color) {
        // This overload shows the reward and passes a fixed page id string.
        return newInstance(color, true, "YOUR_FACEBOOK_PAGE_ID");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.dialog_incentive_like, container, false);

        TextView msgTextView = (TextView) inflateView.findViewById(R.id.tv_msg_dialog);

        View negativeButton = inflateView.findViewById(R.id.bt_negative_dialog);

        LinearLayout topDialogView = (LinearLayout) inflateView.findViewById(R.id.ll_top_dialog);

        TextView rewardCoinsTextView = (TextView) inflateView.findViewById(R.id.tv_count_coins_dialog);

        // This needs the arguments set by newInstance; without them getArguments returns null.
        if (getArguments().getBoolean(KEY_DISPLAY_REWARD)) {
            // The reward reads as a plus sign followed by the integer resource, for example +10
            // for a value of 10, shown in the dialog colour.
            rewardCoinsTextView.setText("+" + getResources().getInteger(R.integer.coins_fb_like_reward));

            rewardCoinsTextView.setTextColor(getArguments().getInt(KEY_COLOR));
        } else {
            // GONE is used rather than INVISIBLE, so the hidden reward takes no space.
            rewardCoinsTextView.setVisibility(View.GONE);
        }

        // The LikeView is built in code and appended after the existing children of the top
        // section, with its fixed height and top margin taken from resources.
        LikeView likeView = new LikeView(getActivity());

        likeView.setObjectId(getArguments().getString(KEY_PAGE_ID));

        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);

        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);

        likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);

        LinearLayout.LayoutParams likeViewLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int)getResources().getDimension(R.dimen.height_like_fb_button));

        likeViewLayoutParams.gravity = Gravity.CENTER;
        likeViewLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.spacing_intermediate);
        likeView.setLayoutParams(likeViewLayoutParams);

        topDialogView.addView(likeView);

        msgTextView.setTextColor(getArguments().getInt(KEY_COLOR));

        float radius = getResources().getDimension(R.dimen.radius_general);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        // Corner radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left.
        // Only the first four values are nonzero, so only the top corners are rounded and the
        // section meets the button below with square edges.
        gradientDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });

        if(Build.VERSION.SDK_INT < 16){
            topDialogView.setBackgroundDrawable(gradientDrawable);
        } else {
            topDialogView.setBackground(gradientDrawable);
        }

        GradientDrawable gradientDrawablePressed = new GradientDrawable();
        gradientDrawablePressed.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt(KEY_COLOR), 0.1f));
        // The button mirrors this with only its bottom corners rounded, and its pressed colour is
        // the dialog colour with the brightness lowered by 0.1.
        gradientDrawablePressed.setCornerRadii(new float[] { 0, 0, 0, 0, radius, radius, radius, radius });

        GradientDrawable gradientDrawableNormal = new GradientDrawable();
        gradientDrawableNormal.setColor(getArguments().getInt(KEY_COLOR));
        radius = getResources().getDimension(R.dimen.radius_general);
        gradientDrawableNormal.setCornerRadii(new float[] { 0, 0, 0, 0, radius, radius, radius, radius });

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Order matters here: the state list uses the first matching entry, and the empty set
        // matches every state, so the pressed entry must come first.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawablePressed);
        stateListDrawable.addState(new int[]{}, gradientDrawableNormal);

        if(Build.VERSION.SDK_INT < 16){
            negativeButton.setBackgroundDrawable(stateListDrawable);
        } else {
            negativeButton.setBackground(stateListDrawable);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismisses the dialog even when the activity state is already saved, where a
                // plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        return inflateView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the soft keyboard hidden while the dialog is showing.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The transparent window background lets the rounded corners of the content show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before onCreateDialog builds the dialog, which is why it is called
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, and sizing is skipped in
        // that case.
        if (getDialog() != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int widthScreen = displaymetrics.widthPixels;
            // The width is 62.5% of the screen, so a 1080 px wide screen gives 675 px; the height
            // wraps the content.
            int dialogWidth = (int) (widthScreen * 0.625f);

            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
