/*
 * Forwards each click on the view it is set on to the owning CardStackFragment's togglePhotosType,
 * keeping no state of its own.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.view.View;

class PhotosTypeClickListener implements View.OnClickListener {

    final CardStackFragment owner;

    PhotosTypeClickListener(CardStackFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.togglePhotosType();
    }
}
