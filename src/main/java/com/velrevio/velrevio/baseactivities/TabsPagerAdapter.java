/*
 * Feeds a FragmentStatePagerAdapter with fragments and titles from the owning activity's tabs
 * list, cast to ChatTab. The list is read on every call, so count, items and titles follow
 * whatever the activity holds at that moment.
 */
package com.velrevio.velrevio.baseactivities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velrevio.velrevio.chatengine.fragments.ChatTab;

class TabsPagerAdapter extends FragmentStatePagerAdapter {

    final BaseTitleAndTabsToolbarActivity activity;

    public TabsPagerAdapter(BaseTitleAndTabsToolbarActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end of the list returns null instead of throwing.
        return activity.tabs.size() > position ? ((ChatTab) activity.tabs.get(position)).getFragment() : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.tabs.size() > position ? ((ChatTab) activity.tabs.get(position)).getTitle() : null;
    }

    @Override
    public int getCount() {
        return activity.tabs.size();
    }
}
