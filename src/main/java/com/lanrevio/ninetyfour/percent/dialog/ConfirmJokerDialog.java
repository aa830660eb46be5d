/*
 * Shows a confirmation dialog with a message, a close button, an optional reward button and a
 * validate button that displays a coin count. Each button reports to the host activity through
 * DialogListener, but only if that activity implements it, and then dismisses the dialog. The
 * reward button records that a video was started in mDidLaunchVideo. That flag is saved and
 * restored across recreation and handed to the host in onDismiss. All buttons take the argument
 * colour, with a darker pressed state built in setButtonBackground.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;

import java.util.Locale;

public class ConfirmJokerDialog extends AppCompatDialogFragment {

	/**
	 * Callbacks to the host activity; each receives the fragment tag so one host can tell several
	 * of these dialogs apart.
	 */
	public interface DialogListener {
		void onJokerDialogValidate(String tag, boolean isValid);

		void onJokerDialogClose(String tag);

		void onJokerDialogDismissed(String tag, boolean didClickVideoReward);

		void showRewardedVideoAd(String tag);
	}

	/**
	 * Values go into the arguments Bundle so they survive recreation; the dialog must be built
	 * here because onCreateView and setButtonBackground read getArguments() without a null check.
	 */
	public static ConfirmJokerDialog newInstance(int color, String text, int nbCoins, boolean reward){
		Bundle bundle = new Bundle();
		bundle.putInt("color", color);
		bundle.putString("text", text);
		bundle.putInt("coins", nbCoins);
		bundle.putBoolean("reward", reward);
		ConfirmJokerDialog fragment = new ConfirmJokerDialog();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Set only in onAttach, and only when the activity implements DialogListener; if it stays
	 * null, every button just dismisses and nothing is reported.
	 */
	private DialogListener mListener;

	/**
	 * Written under "launchedVideo" in onSaveInstanceState and read back in onCreate, so a
	 * rotation after launching the video still reports true on dismissal.
	 */
	private boolean mDidLaunchVideo;

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setStyle( STYLE_NO_TITLE, 2131820727 );
		if ( savedInstanceState != null ) {
			mDidLaunchVideo = savedInstanceState.getBoolean("launchedVideo");
		}
	}

	@Override
	public Dialog onCreateDialog( final Bundle savedInstanceState ) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A transparent window background lets the layout's own shape show; the window can be
		// null, hence the check.
		if ( dialog.getWindow() != null ) {
			dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		}
		return dialog;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated( savedInstanceState );
		if ( getDialog() != null && getDialog().getWindow() != null ) {
			getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
		}
	}

	@Override
	public void onAttach( final Context context ) {
		super.onAttach( context );
		if (context instanceof DialogListener) {
			mListener = (DialogListener) context;
		}
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		View rootView = inflater.inflate(2131427396, container, false);

		TextView there = (TextView) rootView.findViewById(R.id.tv_msg_dialog );
		there.setText( getArguments().getString("text") );

		final View bt_close = rootView.findViewById( R.id.bt_close );
		setButtonBackground( bt_close, true, false );
		bt_close.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( final View v ) {
				// Close sends onJokerDialogClose, then the dismissal also triggers onDismiss, so
				// the host gets two callbacks; dismissAllowingStateLoss avoids an exception if the
				// click lands after the state was saved.
				SoundManager.getInstance().playClic();
				if ( mListener != null ) {

					mListener.onJokerDialogClose(getTag());
				}
				dismissAllowingStateLoss();
			}
		} );

		final View bt_reward =  rootView.findViewById( R.id.bt_reward );
		// Without the reward flag the button is GONE, so it takes no space in the layout.
		if ( getArguments().getBoolean("reward") ) {

            bt_reward.setVisibility(View.VISIBLE);
            setButtonBackground( bt_reward, false, false );
            bt_reward.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( final View v ) {
                    SoundManager.getInstance().playClic();
                    if ( mListener != null ) {

						mListener.showRewardedVideoAd(getTag());
						// Set before dismissing, so the onDismiss report carries true; it stays
						// false when no listener exists.
						mDidLaunchVideo = true;
                    }
                    dismissAllowingStateLoss();
                }
            });
		} else {

			bt_reward.setVisibility(View.GONE);
		}

		final TextView tv_validate = (TextView) rootView.findViewById(R.id.tv_validate );
		// %d prints plain digits with no grouping, e.g. 1500 becomes "1500".
		tv_validate.setText( String.format(Locale.FRANCE, "%d", getArguments().getInt("coins")) );
		View bt_validate = rootView.findViewById( R.id.bt_validate );

		// Close gets a rounded bottom-left corner, validate a rounded bottom-right one, and reward
		// neither.
		setButtonBackground( bt_validate, false, true );
		bt_validate.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( final View v ) {
				// Unlike the other buttons, this one plays no click sound, and it always passes
				// true as isValid.
				if ( mListener != null ) {

					mListener.onJokerDialogValidate(getTag(), true);
				}
				dismissAllowingStateLoss();
			}
		});

		return rootView;
	}

	@Override
	public void onSaveInstanceState( final Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putBoolean( "launchedVideo", mDidLaunchVideo );
	}

	/**
	 * setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so
	 * indices 4–5 round bottom-right and 6–7 round bottom-left, while the top stays square.
	 */
	private void setButtonBackground(View view, boolean hasLeftBorder, boolean hasRightBorder) {
		float radius = getResources().getDimension(2131165411);
		int color = getArguments().getInt("color");
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadii( new float[]{0, 0, 0, 0, hasRightBorder ? radius : 0, hasRightBorder ? radius : 0, hasLeftBorder ? radius : 0, hasLeftBorder ? radius : 0} );
		background.setColor( color );

		GradientDrawable pressed = new GradientDrawable();
		pressed.setCornerRadii( new float[]{0, 0, 0, 0, hasRightBorder ? radius : 0, hasRightBorder ? radius : 0, hasLeftBorder ? radius : 0, hasLeftBorder ? radius : 0} );
		pressed.setColor( ColorUtils.setColorMinusBrightness(color, 0.1f) );

		StateListDrawable stateListDrawable = new StateListDrawable();
		// The pressed state must be added first: the empty state set matches every state, and
		// StateListDrawable picks the first match, so the reverse order would never show the
		// pressed colour.
		stateListDrawable.addState( new int[]{android.R.attr.state_pressed}, pressed );
		stateListDrawable.addState( new int[]{}, background );

		view.setBackground( stateListDrawable );
	}

	@Override
	public void onStart() {
		super.onStart();
		final SoundManager soundManager = SoundManager.getInstance();
		soundManager.playWooshCourt1();
		if ( getDialog() != null && getDialog().getWindow() != null ) {

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int widthScreen = displaymetrics.widthPixels;
			int dialogWidth = (int) ( widthScreen * 0.625f );
			int heightScreen = getResources().getDimensionPixelSize(2131165381);

			getDialog().getWindow().setLayout(dialogWidth, heightScreen);
		}
	}

	@Override
	public void onDismiss( final DialogInterface dialog ) {
		super.onDismiss( dialog );

		if ( mListener != null ) {

			mListener.onJokerDialogDismissed(getTag(), mDidLaunchVideo);
		}
	}
}
