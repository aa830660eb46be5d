/*
 * Lets the user edit a tweet before sending it, with an optional preview of an attached image and
 * a live count of characters left. newInstance stores the color, text and image URI string in the
 * arguments and keeps the listener in a field. onCreateView builds the editor, the counter and the
 * two tinted buttons from those arguments. The counter's budget is 140, or 118 when an image URI
 * is present, and it turns red below zero without blocking the send. The positive button passes
 * the current text and image URI to the listener, and both buttons dismiss the dialog.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.lanrevio.ninetyfour.percent.utils.ImgUtils;
import com.lanrevio.ninetyfour.percent.utils.StringUtils;
import com.lanrevio.ninetyfour.percent.utils.Typefaces;

public class TwitterDialog extends DialogFragment {

    /**
     * Argument keys. KEY_URI_IMG is present only when an image was given, and every image-related
     * branch tests containsKey rather than the value.
     */
    private static final String KEY_TWEET = "tweet";
    private static final String KEY_URI_IMG = "uri_img";

    private static final String KEY_COLOR = "color";

    /**
     * Full character budget for the counter; 22 is taken off it when an image is attached.
     */
    private static final int MAX_TWEET = 140;

    /**
     * Kept in memory only, not in the arguments, so it stays null after the framework recreates
     * the fragment until it is set again. The send button checks for that.
     */
    private TwitterDialogOnClickListener mTwitterDialogOnClickListener;

    /**
     * A null uriImg leaves KEY_URI_IMG absent, which hides the image and keeps the full
     * 140-character budget.
     */
    public static TwitterDialog newInstance(TwitterDialogOnClickListener twitterDialogOnClickListener, int color, String tweet, String uriImg) {
        TwitterDialog twitterDialog = new TwitterDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_COLOR, color);
        bundle.putString(KEY_TWEET, tweet);
        if (uriImg != null) {
            bundle.putString(KEY_URI_IMG, uriImg);
        }
        twitterDialog.setArguments(bundle);
        twitterDialog.setTwitterDialogOnClickListener(twitterDialogOnClickListener);

        return twitterDialog;
    }

    /**
     * Text-only tweet; same as passing a null image.
     */
    public static TwitterDialog newInstance(TwitterDialogOnClickListener twitterDialogOnClickListener, int color, String tweet) {
        return newInstance(twitterDialogOnClickListener, color, tweet, null);
    }

    /**
     * Counter view updated by the text watcher. It is assigned in onCreateView before the watcher
     * can fire.
     */
    private TextView mCharacterCounter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SoundManager.getInstance().playWooshCourt2();

        final View inflateView = inflater.inflate(R.layout.dialog_twitter_share, container, false);

        final View negativeButton = inflateView.findViewById(R.id.bt_negative_dialog);

        final View positiveButton = inflateView.findViewById(R.id.bt_positive_dialog);
        
        View topDialogView = inflateView.findViewById(R.id.ll_top_dialog);

        final EditText tweetEditText = (EditText) inflateView.findViewById(R.id.et_tweet);

        mCharacterCounter = (TextView) inflateView.findViewById(R.id.tv_count_characters);

        ImageView tweetImageView = (ImageView) inflateView.findViewById(R.id.iv_img_tweet);

        // The custom font is applied only when SettingsManager.isRussian() is false.
        if (!SettingsManager.isRussian()) {
            tweetEditText.setTypeface(Typefaces.get(getActivity(), "font/Bryant Regular.otf"));
        }

        tweetEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Recomputes the characters left using StringUtils.countCharacterForTwitter rather
            // than length(). For example, with an image and a count of 120, 140 - 22 - 120 = -2,
            // shown as "-2" in red; the same text with no image leaves 20, shown in black.
            @Override
            public void afterTextChanged(Editable s) {
                int counterTweet;
                if (!getArguments().containsKey(KEY_URI_IMG)) {
                    counterTweet = MAX_TWEET - StringUtils.countCharacterForTwitter(s.toString());
                } else {
                    counterTweet = (MAX_TWEET - 22) - StringUtils.countCharacterForTwitter(s.toString());
                }
                mCharacterCounter.setText(String.valueOf(counterTweet));
                if (counterTweet < 0) {
                    mCharacterCounter.setTextColor(getResources().getColor(R.color.red_bg_polls_notification));
                } else {
                    mCharacterCounter.setTextColor(getResources().getColor(R.color.text_black));
                }
            }
        });

        // The watcher is attached before the first text is set, so this setText fires it and the
        // counter is filled when the dialog opens. The selection then puts the cursor at the end
        // of the text.
        tweetEditText.setText(getArguments().getString(KEY_TWEET));
        tweetEditText.setSelection(tweetEditText.getText().length());

        // Without an image, the preview is removed from the layout. Otherwise the bitmap is loaded
        // from the stored URI string through ImgUtils.
        if (!getArguments().containsKey(KEY_URI_IMG)) {
            tweetImageView.setVisibility(View.GONE);
        } else {
            tweetImageView.setImageBitmap(ImgUtils.getBitmap(getArguments().getString(KEY_URI_IMG)));
        }

        // White top area, rounded only at its top corners. Radius pairs run top-left, top-right,
        // bottom-right, bottom-left.
        float radius = getResources().getDimension(R.dimen.radius_general);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadii(new float[] {radius, radius, radius, radius, 0, 0, 0, 0});
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            topDialogView.setBackgroundDrawable(gradientDrawable);
        } else {
            topDialogView.setBackground(gradientDrawable);
        }

        // Negative button: a state list with a darker pressed shade (brightness minus 0.1) and the
        // plain color otherwise, rounded only at the bottom-left corner. The pressed state is
        // added first because a StateListDrawable uses the first matching entry, and the empty
        // state set matches every state.
        GradientDrawable gradientDrawablePressed = new GradientDrawable();
        gradientDrawablePressed.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt(KEY_COLOR), 0.1f));
        gradientDrawablePressed.setCornerRadii(new float[] {0, 0, 0, 0, 0, 0, radius, radius});
        GradientDrawable gradientDrawableNormal = new GradientDrawable();
        gradientDrawableNormal.setColor(getArguments().getInt(KEY_COLOR));
        radius = getResources().getDimension(R.dimen.radius_general);
        gradientDrawableNormal.setCornerRadii(new float[] {0, 0, 0, 0, 0, 0, radius, radius});
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePressed);
        stateListDrawable.addState(new int[] {}, gradientDrawableNormal);
        if (Build.VERSION.SDK_INT < 16) {
            negativeButton.setBackgroundDrawable(stateListDrawable);
        } else {
            negativeButton.setBackground(stateListDrawable);
        }

        // The positive button gets the same pressed/normal pair but is rounded only at the
        // bottom-right, so the two buttons together form the card's rounded bottom edge.
        gradientDrawablePressed = new GradientDrawable();
        gradientDrawablePressed.setColor(ColorUtils.setColorMinusBrightness(getArguments().getInt(KEY_COLOR), 0.1f));
        gradientDrawablePressed.setCornerRadii(new float[] {0, 0, 0, 0, radius, radius, 0, 0});
        gradientDrawableNormal = new GradientDrawable();
        gradientDrawableNormal.setColor(getArguments().getInt(KEY_COLOR));
        radius = getResources().getDimension(R.dimen.radius_general);
        gradientDrawableNormal.setCornerRadii(new float[] {0, 0, 0, 0, radius, radius, 0, 0});
        stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, gradientDrawablePressed);
        stateListDrawable.addState(new int[] {}, gradientDrawableNormal);
        if (Build.VERSION.SDK_INT < 16) {
            positiveButton.setBackgroundDrawable(stateListDrawable);
        } else {
            positiveButton.setBackground(stateListDrawable);
        }

        // Cancel plays the click sound and closes the dialog without calling the listener.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playClic();
                dismissAllowingStateLoss();
            }
        });

        // Sends whatever text is in the editor at that moment, even if the counter is negative,
        // with the image URI string or null when no image was given, then closes.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playClic();
                if (mTwitterDialogOnClickListener != null) {
                    if (!getArguments().containsKey(KEY_URI_IMG)) {
                        mTwitterDialogOnClickListener.tweetSendOnClick(tweetEditText.getText().toString(), null);
                    } else {
                        mTwitterDialogOnClickListener.tweetSendOnClick(tweetEditText.getText().toString(), getArguments().getString(KEY_URI_IMG));
                    }
                }
                dismissAllowingStateLoss();
            }
        });

        return inflateView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the soft keyboard when the dialog gets focus, so the tweet can be edited at once.
        // This runs after the dialog exists.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets the rounded corners of the drawables show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to be set in onCreate, before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is the screen width minus spacing_large on each side; height is 70% of the screen
        // width. A 1080 px wide screen with 32 px spacing gives 1016 x 756. Nothing is sized when
        // the fragment has no dialog.
        if (getDialog() != null) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int widthScreen = displaymetrics.widthPixels;
            int widthDialog = (int) (widthScreen - getResources().getDimension(R.dimen.spacing_large) * 2);
            int heightDialog = (int) (widthScreen * 0.7f);
            getDialog().getWindow().setLayout(widthDialog, heightDialog);
        }
    }

    public void setTwitterDialogOnClickListener(TwitterDialogOnClickListener mTwitterDialogOnClickListener) {
        this.mTwitterDialogOnClickListener = mTwitterDialogOnClickListener;
    }

    /**
     * Callback for the send button; uriImg is null for text-only tweets.
     */
    public interface TwitterDialogOnClickListener {

        void tweetSendOnClick(String tweet, String uriImg);
    }
}
