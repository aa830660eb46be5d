/*
 * Shows one friend's name and, when hosted by SocialActivity, their profile picture, as a single
 * page view. The friend is supplied through newInstance, which calls setFriendFb, and is read only
 * when the view is created.
 */
package com.lanrevio.ninetyfour.percent.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.SocialActivity;
import com.lanrevio.ninetyfour.percent.model.FriendFb;

public class FriendFbFragment extends Fragment {

	private FriendFb mFriendFb;

	public FriendFbFragment() {
	}

	/**
	 * The friend is held only in a field, so setFriendFb must be called before onCreateView; a
	 * fragment recreated without it shows the page as inflated.
	 */
	public static FriendFbFragment newInstance(final FriendFb friendFb) {
		FriendFbFragment friendFbFragment = new FriendFbFragment();
		friendFbFragment.setFriendFb( friendFb );
		return friendFbFragment;
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		View view = inflater.inflate(2131427416, container, false);
		// With no friend set, the inflated layout is returned untouched.
		if ( mFriendFb == null ) {
			return view;
		}

		TextView tv_friend_name = (TextView) view.findViewById( R.id.tv_friend_name );
		tv_friend_name.setText( mFriendFb.getName() );

		// The picture is loaded only through SocialActivity, with a size from getDimension in
		// pixels as a float; under any other host only the name is filled in.
		if ( getActivity() instanceof SocialActivity ) {

			((SocialActivity) getActivity()).displayProfilePicture((ImageView) view.findViewById(R.id.iv_friend_picture ), mFriendFb.getId(), getResources().getDimension(2131165428));
		}

		return view;
	}

	/**
	 * The view reads this field only in onCreateView, so calling this after the view exists does
	 * not update the shown page.
	 */
	public void setFriendFb( FriendFb mFriendFb ) {
		this.mFriendFb = mFriendFb;
	}
}
