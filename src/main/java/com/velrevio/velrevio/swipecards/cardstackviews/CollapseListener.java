package com.velrevio.velrevio.swipecards.cardstackviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CollapseListener extends AnimatorListenerAdapter {

    final CardStackFragment owner;

    CollapseListener(CardStackFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Collapsed, the card can be swiped and its photos paged again.
        owner.setScrollLocked(false);
    }
}
