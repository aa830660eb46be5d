/*
 * Shows a popup announcing a campaign. The title, reward and description take the campaign
 * palette's background color, the reward is hidden when it is 0, and an image is loaded by Picasso
 * from a URL built from the screen density and the campaign id. The campaign travels in the
 * arguments bundle, and the single button only plays a click and dismisses. mCanExitPopup, set to
 * false by newInstance, decides in onCreateDialog whether outside touches and key releases are
 * blocked.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.squareup.picasso.Picasso;

public class StartCampaignDialog extends DialogFragment {

    /**
     * A plain field that is not saved in the arguments, so it keeps its default of false after the
     * fragment is recreated.
     */
    private boolean mCanExitPopup;

    /**
     * Create new instance of the StartCampaignDialog.
     *
     * @param campaign
     * @return the instance of the #StartCampaignDialog.
     */
    public static StartCampaignDialog newInstance(Campaign campaign) {
        StartCampaignDialog dialog = new StartCampaignDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("campaign", campaign);
        dialog.setArguments(bundle);
        // With false, onCreateDialog installs the touch and key blocking.
        dialog.setCanExitPopup(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SoundManager.getInstance().playWooshCourt2();

        View view = inflater.inflate(R.layout.dialog_start_campaign, container, false);

        TextView mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        TextView mDescriptionTextView = (TextView) view.findViewById(R.id.description_text_view);
        TextView mRewardTextView = (TextView) view.findViewById(R.id.reward);
        View mClose = view.findViewById(R.id.validate_btn);
        View mMainLayout = view.findViewById(R.id.main_layout);
        ImageView mImage = (ImageView) view.findViewById(R.id.image_view);

        // The campaign must have been stored under "campaign" by newInstance, or the calls below
        // fail on null.
        final Campaign campaign = getArguments().getParcelable("campaign");
        if (campaign.getRewardValue() == 0) {
            mRewardTextView.setVisibility(View.GONE);
        } else {
            mRewardTextView.setText(String.valueOf(campaign.getRewardValue()));
        }

        float radius = getResources().getDimension(R.dimen.radius_general);
        GradientDrawable roundShapeMainLayout = new GradientDrawable();
        roundShapeMainLayout.setColor(Color.WHITE);
        roundShapeMainLayout.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        // setBackgroundDrawable is used below API 16, where setBackground does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mMainLayout.setBackgroundDrawable(roundShapeMainLayout);
        } else {
            mMainLayout.setBackground(roundShapeMainLayout);
        }

        mTitleTextView.setTextColor(campaign.getPalette().getBackgroundColor());
        mRewardTextView.setTextColor(campaign.getPalette().getBackgroundColor());
        mDescriptionTextView.setTextColor(campaign.getPalette().getBackgroundColor());

        /**
         * Listener close button
         */
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playClic();
                StartCampaignDialog.this.dismissAllowingStateLoss();
            }
        });
        // The button rounds only its bottom corners, so it closes the card whose top corners the
        // main layout rounds. When pressed, it uses a color made darker by
        // ColorUtils.setColorMinusBrightness.
        GradientDrawable pressedShape = new GradientDrawable();
        pressedShape.setColor(ColorUtils.setColorMinusBrightness(campaign.getPalette().getBackgroundColor(), 0.1f));
        pressedShape.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        GradientDrawable normalShape = new GradientDrawable();
        normalShape.setColor(campaign.getPalette().getBackgroundColor());
        radius = getResources().getDimension(R.dimen.radius_general);
        normalShape.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches. The empty state set matches
        // everything, so it must be added after the pressed state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
        stateListDrawable.addState(new int[]{}, normalShape);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mClose.setBackgroundDrawable(stateListDrawable);
        } else {
            mClose.setBackground(stateListDrawable);
        }

        // The density string and the campaign id fill the URL's placeholders, and Picasso loads
        // the image asynchronously into the ImageView.
        Picasso.get()
                .load(String.format("https://storage.googleapis.com/example-bucket/bonus_level/popup/%s/%d.png", AppUtils.getDensityForUrlCampaign(), campaign.getCampaignId()))
                .into(mImage);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is assumed non-null here. The soft keyboard state is left as it is when the
        // popup opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Transparent window background; block outside touches and keys unless exit is allowed
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only when exit is not allowed: outside touches stop cancelling the dialog.
        if (!mCanExitPopup) {
            dialog.setCanceledOnTouchOutside(mCanExitPopup);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes every key event except key-down. Key releases, where
                    // a dialog handles back, therefore never reach its default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return false;
                    } else
                        return true;
                }
            });
        }
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The width is 62.5% of the screen, and the height follows the content.
        int width = (int) (0.625f * displaymetrics.widthPixels);

        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCanExitPopup(boolean canExitPopup) {
        mCanExitPopup = canExitPopup;
    }
}
