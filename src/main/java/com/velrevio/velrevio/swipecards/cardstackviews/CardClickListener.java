/*
 * Callback that receives a tapped card view and its integer index.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.view.View;

/**
 * CardClickListener interface
 */
public interface CardClickListener {
    void onCardClick(View card, int index);
}
