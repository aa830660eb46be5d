/*
 * Feeds a ViewPager one page per FriendFb: the pager asks getCount for the page total, then calls
 * getItem for each position it shows, and getItem wraps that friend in a new fragment.
 */
package com.lanrevio.ninetyfour.percent.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrevio.ninetyfour.percent.fragment.FriendFbFragment;
import com.lanrevio.ninetyfour.percent.model.FriendFb;

import java.util.ArrayList;

public class FriendsFbAdapter extends FragmentPagerAdapter {
    // class variables
    private ArrayList<FriendFb> listFriendsFbItem;

    public FriendsFbAdapter(FragmentManager fm, ArrayList<FriendFb> listFriendsFbItem) {
        super(fm);

        // The list is held by reference, not copied, so later edits to it only reach the pager
        // after notifyDataSetChanged.
        this.listFriendsFbItem = listFriendsFbItem;
    }

    @Override
    public Fragment getItem(int position) {
        if (listFriendsFbItem != null) {
            return FriendFbFragment.newInstance(listFriendsFbItem.get(position));
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        if (listFriendsFbItem != null) {
            return listFriendsFbItem.size();
        } else {
            return 0;
        }
    }
}
