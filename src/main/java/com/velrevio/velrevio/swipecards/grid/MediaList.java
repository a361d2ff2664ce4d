package com.velrevio.velrevio.swipecards.grid;

import com.velrevio.velrevio.models.Media;

import java.util.ArrayList;

/**
 * Growable list of one page's media built by GridPagerAdapter; getMedia returns the backing list
 * itself, so changes to it change the page.
 */
public class MediaList {

    private ArrayList<Media> items;

    public MediaList() {
        items = new ArrayList<>();
    }

    public final int size() {
        return items.size();
    }

    public final void add(Media media) {
        items.add(media);
    }

    public final ArrayList<Media> getMedia() {
        return items;
    }

}
