package com.velrevio.imagepicker.adapter;

import com.velrevio.imagepicker.models.Album2;

/**
 * Callback for a tap on an album cell, given the Album2 at the tapped position.
 */
public interface AlbumClickListener {
	public void onAlbumClicked(Album2 album);
}
