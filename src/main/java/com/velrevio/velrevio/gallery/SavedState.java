/*
 * Holds a view's zoom, x and y translation and scale type, together with the TouchImageView they
 * belong to; only the constructor sets them here.
 */
package com.velrevio.velrevio.gallery;

import android.widget.ImageView;

class SavedState {

	final TouchImageView touchImageView;

	public float zoom;
	public float translateX;
	public float translateY;
	public ImageView.ScaleType scaleType;

	public SavedState(TouchImageView touchImageView, float zoom, float translateX, float translateY, ImageView.ScaleType scaleType) {
		this.touchImageView = touchImageView;
		this.zoom = zoom;
		this.translateX = translateX;
		this.translateY = translateY;
		this.scaleType = scaleType;
	}
}
