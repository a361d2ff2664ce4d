/*
 * Callback that receives the Media item shown in a tapped grid cell.
 */
package com.velrevio.imagepicker.adapter;

import com.velrevio.imagepicker.models.Media;

public interface MediaClickListener {
	public void onMediaClicked(Media media);
}
