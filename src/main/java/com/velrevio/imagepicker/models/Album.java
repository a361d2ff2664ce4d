/*
 * Holds one album's id, display name and cover image path, fixed at construction, plus a list of
 * Media that grows through addMedia.
 */
package com.velrevio.imagepicker.models;

import java.util.ArrayList;
import java.util.List;

public class Album {

    private int id;
    private String name;
    private String coverPath;
    private ArrayList<Media> media = new ArrayList<Media>();

    public Album(int id, String name, String coverPath) {
        this.id = id;
        this.name = name;
        this.coverPath = coverPath;
    }

    public void addMedia(Media media) {
        this.media.add(media);
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the internal list itself, so changes made by a caller change the album and its media
     * count.
     */
    public List<Media> getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public int getMediaCount() {
        return media.size();
    }

    public String getCoverPath() {
        return coverPath;
    }
}
