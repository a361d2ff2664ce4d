/*
 * Serves a BaseTabberFragment's pages straight from its tabs list, so page count and page
 * fragments always follow that list. The state-saving base class keeps state for pages that go off
 * screen.
 */
package com.velrevio.velrevio.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class TabPagerAdapter extends FragmentStatePagerAdapter {
    final BaseTabberFragment tabber;

    public TabPagerAdapter(final BaseTabberFragment tabber, final FragmentManager fragmentManager) {
        super(fragmentManager);
        this.tabber = tabber;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end of the list yields null.
        return tabber.tabs.size() > position ? tabber.tabs.get(position).getFragment() : null;
    }

    @Override
    public int getCount() {
        return tabber.tabs.size();
    }

    // Always recreate pages so replaced tab fragments are picked up
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
