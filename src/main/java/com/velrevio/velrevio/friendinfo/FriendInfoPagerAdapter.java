/*
 * Serves FriendInfoFragment's tabs list to a ViewPager. Each call reads the list live, so the page
 * count, fragments and titles follow the list's current contents.
 */
package com.velrevio.velrevio.friendinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velrevio.velrevio.chatengine.fragments.ChatTab;

class FriendInfoPagerAdapter extends FragmentStatePagerAdapter {

    final FriendInfoFragment fragment;

    public FriendInfoPagerAdapter(FriendInfoFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end of the list returns null instead of throwing.
        return fragment.tabs.size() > position ? fragment.tabs.get(position).getFragment() : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragment.tabs.size() > position ? fragment.tabs.get(position).getTitle() : null;
    }

    @Override
    public int getCount() {
        return fragment.tabs.size();
    }

}
