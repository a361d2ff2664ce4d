/*
 * Pairs a list of albums with a title, taking title storage and the blank check from
 * TitledPayload.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.models.facebook.Album;

import java.util.List;

public class AlbumListPayload extends TitledPayload {
    private List<Album> albums;

    public AlbumListPayload(List<Album> albums, String title) {
        super(title);
        this.albums = albums;
    }

    public List<Album> getAlbums() {
        return albums;
    }
}
