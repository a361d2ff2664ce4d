/*
 * Pages through one profile's media, creating a CardHomePhotoFragment per position that receives
 * the whole media list, its own position, the profile ID and the shared click listener. Content
 * changes rebuild every page, and saveState returns null, so no page state is kept across
 * restarts.
 */
package com.velrevio.velrevio.engines;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.swipecards.cardstackviews.CardClickListener;
import com.velrevio.velrevio.swipecards.cardstackviews.CardHomePhotoFragment;

import java.util.ArrayList;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Media> media = new ArrayList<>();
    private CardClickListener cardListener;
    private String profileId;

    public MediaPagerAdapter(FragmentManager fragmentManager, String profileId, ArrayList<Media> media, CardClickListener cardListener) {
        super(fragmentManager);
        this.profileId = profileId;
        // The caller's list is kept as is, not copied, so clearMedia and setMedia change that list
        // too.
        this.media = media;
        this.cardListener = cardListener;
    }

    public void clearMedia() {
        this.media.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying; the pager must get notifyDataSetChanged before it next
     * reads getCount.
     */
    public void clearMediaQuietly() {
        this.media.clear();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    public Fragment getItem(int pos) {
        CardHomePhotoFragment cardHomePhotoFragment = new CardHomePhotoFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("photos", this.media);
        args.putInt("position", pos);
        args.putString("profile_id", this.profileId);
        cardHomePhotoFragment.setArguments(args);
        cardHomePhotoFragment.setClickListener(this.cardListener);
        return cardHomePhotoFragment;
    }

    public void setMedia(ArrayList<Media> data) {
        this.media.clear();
        this.media.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * POSITION_NONE makes the pager drop and recreate each page on notifyDataSetChanged, so pages
     * pick up the new list.
     */
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void restoreState(Parcelable parcelable, ClassLoader loader) {
        super.restoreState(parcelable, loader);
    }

    /**
     * Returning null saves no fragment states, so the pager has nothing to restore.
     */
    public Parcelable saveState() {
        return null;
    }

    public int getCount() {
        return this.media.size();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
