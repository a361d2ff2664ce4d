/*
 * Pages a profile's photos through a view pager, nine per page, creating a fresh CardGridFragment
 * for each page. buildPages splits the photo list into MediaList pages, and getItem hands each
 * page's list and page index to its fragment as arguments. Taps in a fragment arrive with a
 * position inside the page and are turned into an index across all photos before reaching the
 * outer CardClickListener. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged rebuilds all page fragments from the current pages.
 */
package com.velrevio.velrevio.swipecards.grid;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.models.Profile;
import com.velrevio.velrevio.swipecards.cardstackviews.CardClickListener;
import com.velrevio.velrevio.views.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class GridPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<MediaList> pages;
    /**
     * Index across all photos of the last tapped or selected photo; -1 after construction and
     * after updateProfile.
     */
    int selectedPosition = -1;
    CustomViewPager viewPager;
    CardClickListener cardClickListener;

    public GridPagerAdapter(FragmentManager fragmentManager, final Profile profile, CustomViewPager viewPager, final CardClickListener cardClickListener) {
        super(fragmentManager);
        pages = new ArrayList<>();
        selectedPosition = -1;
        this.viewPager = viewPager;
        this.cardClickListener = cardClickListener;
        buildPages(profile);
    }

    public void clearPages() {
        if (pages != null) {
            pages.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The pager is not told about the emptied list until a later notifyDataSetChanged.
     */
    public void clearPagesWithoutNotify() {
        if (pages != null) {
            pages.clear();
        }
    }

    /**
     * Rebuilds the pages from the new profile and notifies, which with POSITION_NONE recreates
     * every page fragment.
     */
    public void updateProfile(final Profile profile) {
        this.selectedPosition = -1;
        buildPages(profile);

        notifyDataSetChanged();
    }
    @Override public Fragment getItem(final int position) {
        CardGridFragment cardGridFragment = new CardGridFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the page's list and adds its items into its own list.
        bundle.putParcelableArrayList("photos", pages.get(position).getMedia());
        bundle.putInt("position", position);
        cardGridFragment.setArguments(bundle);
        cardGridFragment.setCardClickListener(new CardClickListener() {
            @Override public void onCardClick(View view, int pos) {
                // The page comes from the pager's current item at tap time; a tap on cell 4 while
                // page 2 is shown gives 9 * 2 + 4 = 22.
                int page = viewPager != null? viewPager.getCurrentItem() : 0;
                selectedPosition = 9 * page + pos;

                if (cardClickListener != null) {
                    cardClickListener.onCardClick(view, selectedPosition);
                }
            }
        });
        return cardGridFragment;
    }

    @Override public int getCount() {
        return pages.size();
    }

    /**
     * POSITION_NONE makes the pager discard and recreate every fragment on notifyDataSetChanged,
     * so pages always reflect rebuilt data.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Acts only when the photo index lies within the profile's photos and its page exists;
     * otherwise nothing changes.
     */
    public void selectPosition(final Profile profile, int isoPositionIndex) {
        int position = pageIndexOf(profile, isoPositionIndex);
        if (position != -1 && getCount() > position) {
            selectedPosition = isoPositionIndex;
            viewPager.setCurrentItem(position);
            notifyDataSetChanged();
        }
    }

    // Splits the profile photos into pages of at most nine.
    private void buildPages(final Profile profile) {
        // For 20 photos this gives pages of 9, 9 and 2; no photos gives no pages, so getCount
        // returns 0.
        List<Media> items = profile.getPhotos();
        int numberOfItems = items.size();
        MediaList mediaList = new MediaList();
        pages.clear();
        for (int i = 0; i < numberOfItems; i++) {
            Media item = items.get(i);
            mediaList.add(item);

            // A page closes when it reaches nine items or at the last photo, so only the final
            // page can be short.
            if (mediaList.size() >= 9 || (i == numberOfItems -1)) {
                pages.add(mediaList);
                mediaList = new MediaList();
            }
        }
    }

    /**
     * Returns index / 9 while the index is below the number of photos, and -1 otherwise; for index
     * 20 the counter wraps after 9 and 18 items, giving page 2.
     */
    public int pageIndexOf(final Profile profile, int index) {
        boolean found = false;
        int page = 0;
        int i = 0;
        int size = 0;

        List<Media> items = profile.getPhotos();
        int numberOfItems = items.size();
        for (; i < numberOfItems; i++) {
            if (i == index) {
                found = true;
                break;
            }
            size++;
            if (size >= 9) {
                page++;
                size = 0;
            }
        }
        return found? page : -1;
    }

    /**
     * Returning null means no fragment states are saved for this adapter.
     */
    @Override public Parcelable saveState() {
        return null;
    }

    @Override public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override public void destroyItem(final ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
