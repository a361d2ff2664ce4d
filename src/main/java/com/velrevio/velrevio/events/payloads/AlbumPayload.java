/*
 * Wraps a single Album so it can travel as one payload, read via getAlbum.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.models.facebook.Album;

public class AlbumPayload {
    private Album album;

    public AlbumPayload(Album album) {
        this.album = album;
    }

    public Album getAlbum() {
        return album;
    }
}
