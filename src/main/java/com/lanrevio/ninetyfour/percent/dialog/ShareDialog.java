/*
 * Shows a share prompt: a message above a row of share-target buttons, tinted from a color the
 * caller passes in, and optionally a coin reward line. newInstance puts the message, color and
 * reward flag into the fragment arguments and keeps the click listener in a field. The framework
 * then calls onCreate, onCreateDialog, onCreateView, onActivityCreated and onStart in that order,
 * and each one reads those arguments. Each button reports to the listener with this fragment's
 * tag, plays a click sound and dismisses the dialog. Which of the VK, Messenger and mail buttons
 * appear depends on SettingsManager.isRussian(), an installed-app check and the tag.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;

public class ShareDialog extends DialogFragment {

    /**
     * Argument keys. The values live in the fragment arguments, so they come back when the
     * framework recreates the fragment; the listener field does not.
     */
    private static final String KEY_MSG_DIALOG = "msg_dialog";
    private static final String KEY_COLOR = "color";
    private static final String KEY_DISPLAY_REWARD = "display_reward";

    /**
     * Held only in memory. A fragment recreated from its arguments has this null until
     * setShareDialogOnClick is called again, so every click handler checks it before calling.
     */
    private ShareDialogOnClick mShareDialogOnClick;

    /**
     * Builds the dialog with its arguments and listener. Passing displayReward true also shows the
     * coin line and stops a touch outside from closing the dialog. The tag given when the dialog
     * is shown is the value the listener receives later.
     */
    public static ShareDialog newInstance(String msgDialog, int color, ShareDialogOnClick shareDialogOnClick, boolean displayReward) {
        ShareDialog shareDialog = new ShareDialog();
        Bundle bundle = new Bundle();

        bundle.putString(KEY_MSG_DIALOG, msgDialog);
        bundle.putInt(KEY_COLOR, color);
        bundle.putBoolean(KEY_DISPLAY_REWARD, displayReward);

        shareDialog.setArguments(bundle);
        shareDialog.setShareDialogOnClick(shareDialogOnClick);
        return shareDialog;
    }

    /**
     * Same as the four-argument factory, with no reward line.
     */
    public static ShareDialog newInstance(String msgDialog, int color, ShareDialogOnClick shareDialogOnClick) {
        return newInstance(msgDialog, color, shareDialogOnClick, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SoundManager.getInstance().playWooshCourt2();
        View inflateView = inflater.inflate(R.layout.dialog_share, container, false);

        TextView msgTextView = (TextView) inflateView.findViewById(R.id.tv_msg_dialog);
        msgTextView.setText(getArguments().getString(KEY_MSG_DIALOG));

        // Top half of the card is white, with only its top two corners rounded. setCornerRadii
        // takes x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so the
        // first four values are the top corners.
        View content = inflateView.findViewById(R.id.content_ll);
        float radius = getResources().getDimension(R.dimen.radius_general);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadii(new float[] {radius, radius, radius, radius, 0, 0, 0, 0});
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            content.setBackgroundDrawable(gradientDrawable);
        } else {
            content.setBackground(gradientDrawable);
        }

        // The message text uses the given color with its brightness lowered by 0.1 through
        // ColorUtils. The coin texts and the button strip below use the same shade.
        msgTextView.setTextColor(ColorUtils.setColorMinusBrightness(getArguments().getInt(KEY_COLOR), 0.1f));

        // The reward views keep their layout default unless the flag is set. The count is "+"
        // followed by the coins_share_reward integer; for example, a resource value of 50 shows
        // "+50".
        if (getArguments().getBoolean(KEY_DISPLAY_REWARD)) {
            TextView countCoinsTextView = (TextView) inflateView.findViewById(R.id.tv_count_coins_dialog);
            countCoinsTextView.setTextColor(ColorUtils.setColorMinusBrightness(getArguments().getInt(KEY_COLOR), 0.1f));
            countCoinsTextView.setText("+" + getResources().getInteger(R.integer.coins_share_reward));
            countCoinsTextView.setVisibility(View.VISIBLE);
            TextView freeTextView = (TextView) inflateView.findViewById(R.id.tv_free_dialog);
            freeTextView.setTextColor(ColorUtils.setColorMinusBrightness(getArguments().getInt(KEY_COLOR), 0.1f));
            freeTextView.setVisibility(View.VISIBLE);
        }

        // The bottom strip holds the buttons and is rounded only at its bottom corners, so it
        // joins the white top into one card.
        View shareButtonsView = inflateView.findViewById(R.id.ll_share_buttons);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt(KEY_COLOR), 0.1f));
        gradientDrawable.setCornerRadii(new float[] {0, 0, 0, 0, radius, radius, radius, radius});
        if (Build.VERSION.SDK_INT < 16) {
            shareButtonsView.setBackgroundDrawable(gradientDrawable);
        } else {
            shareButtonsView.setBackground(gradientDrawable);
        }

        // Every share button follows one pattern. It notifies the listener with getTag(), so one
        // listener can tell dialogs apart. It then plays the click sound and calls
        // dismissAllowingStateLoss, which closes the dialog without throwing if the activity state
        // was already saved.
        inflateView.findViewById(R.id.ib_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareDialogOnClick != null) {
                    mShareDialogOnClick.facebookShareDialogOnClick(getTag());
                }
                SoundManager.getInstance().playClic();
                dismissAllowingStateLoss();
            }
        });

        inflateView.findViewById(R.id.ib_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareDialogOnClick != null) {
                    mShareDialogOnClick.twitterShareDialogOnClick(getTag());
                }
                SoundManager.getInstance().playClic();
                dismissAllowingStateLoss();
            }
        });

        inflateView.findViewById(R.id.ib_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareDialogOnClick != null) {
                    mShareDialogOnClick.smsShareDialogOnClick(getTag());
                }
                SoundManager.getInstance().playClic();
                dismissAllowingStateLoss();
            }
        });

        // Only one of VK, Messenger or mail gets a listener, and the other two are hidden. When
        // isRussian is true, VK is shown. Otherwise Messenger replaces mail when the app with that
        // package id is installed and this dialog's tag equals "dialog_share" ignoring case; in
        // every other case mail is shown.
        if (SettingsManager.isRussian()) {
            inflateView.findViewById(R.id.ib_mail).setVisibility(View.GONE);
            inflateView.findViewById(R.id.ib_messenger).setVisibility(View.GONE);
            inflateView.findViewById(R.id.ib_vk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShareDialogOnClick != null) {
                        mShareDialogOnClick.vkShareDialogOnClick(getTag());
                    }
                    SoundManager.getInstance().playClic();
                    dismissAllowingStateLoss();
                }
            });
        } else {
            inflateView.findViewById(R.id.ib_vk).setVisibility(View.GONE);
            if (AppUtils.isAppInstalled(AppController.getInstance(), "com.facebook.orca") && getTag().equalsIgnoreCase("dialog_share")) {
                inflateView.findViewById(R.id.ib_mail).setVisibility(View.GONE);
                inflateView.findViewById(R.id.ib_messenger).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShareDialogOnClick != null) {
                            mShareDialogOnClick.messengerShareDialogOnClick(getTag());
                        }
                        SoundManager.getInstance().playClic();
                        dismissAllowingStateLoss();
                    }
                });
            } else {
                inflateView.findViewById(R.id.ib_messenger).setVisibility(View.GONE);
                inflateView.findViewById(R.id.ib_mail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShareDialogOnClick != null) {
                            mShareDialogOnClick.mailShareDialogOnClick(getTag());
                        }
                        SoundManager.getInstance().playClic();
                        dismissAllowingStateLoss();
                    }
                });
            }
        }

        return inflateView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the soft keyboard to be shown when the dialog window gets focus. This runs
        // after onCreateDialog, so getDialog() is already set.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets the rounded corners of the card drawables show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // When a reward is shown, a touch outside no longer dismisses the dialog; the back key
        // still can.
        if (getArguments().getBoolean(KEY_DISPLAY_REWARD)) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run in onCreate, before onCreateDialog builds the dialog, for the no-title
        // style and the theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window as a square 62.5% of the screen width; a 1080 px wide screen gives 675
        // x 675. getDialog() is null when the fragment is not shown as a dialog, and then nothing
        // is sized.
        if (getDialog() != null) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int widthScreen = displaymetrics.widthPixels;
            int dialogSize = (int) (widthScreen * 0.625f);
            getDialog().getWindow().setLayout(dialogSize, dialogSize);
        }
    }

    public void setShareDialogOnClick(ShareDialogOnClick mShareDialogOnClick) {
        this.mShareDialogOnClick = mShareDialogOnClick;
    }

    /**
     * Callbacks, one per share target. Each receives the tag the dialog was shown with.
     */
    public interface ShareDialogOnClick {

        void facebookShareDialogOnClick(String tag);

        void twitterShareDialogOnClick(String tag);

        void messengerShareDialogOnClick(String tag);

        void vkShareDialogOnClick(String tag);

        void smsShareDialogOnClick(String tag);

        void mailShareDialogOnClick(String tag);
    }
}
