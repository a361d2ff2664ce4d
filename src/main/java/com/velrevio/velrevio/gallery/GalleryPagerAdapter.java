/*
 * Feeds GalleryImageActivity's ViewPager with one GalleryImageFragment per media item, reading
 * mediaList, profileId and initialPosition straight from the activity. getCount is 0 when the list
 * is null. Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
 * setPrimaryItem records the page on screen, which the activity uses for the shared element and
 * the zoom reset.
 */
package com.velrevio.velrevio.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    final GalleryImageActivity hostActivity;
    private GalleryImageFragment currentFragment;

    public GalleryPagerAdapter(GalleryImageActivity activity, FragmentManager fm) {
        super(fm);
        this.hostActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return GalleryImageFragment.newInstance(position, hostActivity.mediaList, hostActivity.profileId, hostActivity.initialPosition);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated each time the pager settles on a page; it stays null until the first page is
        // shown.
        this.currentFragment = (GalleryImageFragment)object;
    }

    @Override
    public int getCount() {
        return hostActivity.mediaList != null ? hostActivity.mediaList.size() : 0;
    }

    public GalleryImageFragment getCurrentFragment() {
        return this.currentFragment;
    }
}
