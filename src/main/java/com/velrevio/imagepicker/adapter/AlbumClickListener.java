package com.velrevio.imagepicker.adapter;

import com.velrevio.imagepicker.models.Album;

/**
 * Callback for a tap on an album cell, given the Album at the tapped position.
 */
public interface AlbumClickListener {
	public void onAlbumClicked(Album album);
}
