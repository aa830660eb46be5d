/*
 * Shows a dialog with a level number on a circle in the argument colour, above a ViewPager of
 * friends taken from the arguments. The dialog is a square 81.25% of the screen width wide. The
 * pager gets a negative page margin of half that width, which pulls neighbouring pages into view.
 * The pages come from FriendsFbAdapter, run under this dialog's child fragment manager.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.adapter.FriendsFbAdapter;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.FriendFb;

import java.util.ArrayList;

public class FriendsRankingDialog extends DialogFragment {

	private ViewPager mViewPager;

	public static FriendsRankingDialog newInstance( final int color, final int numLevel, final ArrayList<FriendFb> friendFbs ) {
		FriendsRankingDialog friendsRankingDialog = new FriendsRankingDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("color", color);
		bundle.putInt("num_level", numLevel);
		// putParcelableArrayList requires FriendFb to be Parcelable; onCreateView reads the list
		// back under the same key.
		bundle.putParcelableArrayList("friends_list", friendFbs);
		friendsRankingDialog.setArguments( bundle );
		return friendsRankingDialog;
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		// The sound plays each time the view is created, including after recreation.
		SoundManager.getInstance().playWooshCourt2();
		View inflateView = inflater.inflate(2131427399, container, false);
		inflateView.findViewById(R.id.ll_circle).setBackgroundColor( getArguments().getInt("color") );
		((TextView) inflateView.findViewById(R.id.tv_num_level)).setText( String.valueOf(getArguments().getInt("num_level")) );
		mViewPager = (ViewPager) inflateView.findViewById( R.id.view_pager );

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int widthScreen = displaymetrics.widthPixels;
		// For a 1080 px screen, the width is 877 px (from 877.5), halved to 438, giving a margin
		// of -438 so adjacent pages overlap the current one.
		mViewPager.setPageMargin( ((int) (widthScreen * 0.8125f))/2 * -1 );

		// The child fragment manager ties the page fragments to this dialog rather than to the
		// activity.
		FriendsFbAdapter friendsFbAdapter = new FriendsFbAdapter(getChildFragmentManager(), getArguments().<FriendFb>getParcelableArrayList("friends_list"));
		mViewPager.setAdapter( friendsFbAdapter );
		return inflateView;
	}

	@Override
	public void onActivityCreated( final Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
	}

	@Override
	public Dialog onCreateDialog( final Bundle savedInstanceState ) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		return dialog;
	}

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setStyle( DialogFragment.STYLE_NO_TITLE, 2131820727 );
	}

	@Override
	public void onStart() {
		super.onStart();
		// Width and height use the same value, e.g. 877 × 877 px on a 1080 px wide screen,
		// matching the width the page margin was derived from.
		if ( getDialog() != null ) {

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int widthScreen = displaymetrics.widthPixels;
			int size = (int) (widthScreen * 0.8125f);

			getDialog().getWindow().setLayout(size, size);
		}
	}
}
