package com.velrevio.velrevio.swipecards.cardstackviews;

import android.view.View;

class PhotoClickHandler implements CardClickListener {

    final CardStackFragment owner;

    PhotoClickHandler(CardStackFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCardClick(View card, int index) {
        // A tap that ends a drag of the card opens nothing; photoClicked is set while the card is
        // dragged.
        if (!owner.photoClicked) {
            owner.openGallery(card, index);
        }
    }
}
