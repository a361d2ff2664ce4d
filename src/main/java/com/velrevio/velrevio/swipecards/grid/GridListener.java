/*
 * Callbacks from the photo grid for a removal tap, a finished drag move and an add tap.
 */
package com.velrevio.velrevio.swipecards.grid;

import com.velrevio.velrevio.models.Media;

public interface GridListener {

    void onMediaRemoved(Media media);

    void onMediaMoved(Media media, int toPosition, String mediaId);

    void onAddClicked();

}
