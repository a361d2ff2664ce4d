package com.velrevio.velrevio.swipecards.cardstackviews;

import android.content.Intent;

import com.velrevio.velrevio.baseactivities.ActivityResultCallback;
import com.velrevio.velrevio.swipecards.gesture.CardDeckHelper;

class ReenterCallback implements ActivityResultCallback {

    final CardStackFragment owner;

    ReenterCallback(CardStackFragment fragment) {
        owner = fragment;
    }

    @Override
    public void deliverResult(int resultCode, Intent data) {
        // The shared-element return from the gallery: the same as the older path of
        // onActivityResult, before the image flies back to the card.
        if (data != null && owner.profile != null && owner.profile.getProfileId().equals(data.getStringExtra("profile_id"))) {
            CardDeckHelper.setAnimationsEnabled(true);
            int newPage = data.getIntExtra("position", -1);
            int previousPage = data.getIntExtra("original_position", -1);
            if (newPage != -1 && previousPage != newPage) {
                owner.selectPhoto(newPage);
            }
        }
    }
}
