package com.velrevio.velrevio.swipecards.cardstackviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ExpandListener extends AnimatorListenerAdapter {

    final CardStackFragment owner;

    ExpandListener(CardStackFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Expanded, the card stays where it is: no swiping and no photo paging.
        owner.setScrollLocked(true);
    }
}
