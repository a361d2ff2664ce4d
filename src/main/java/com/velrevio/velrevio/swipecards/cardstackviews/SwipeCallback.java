/*
 * Callback for a card's flirt, pass and date request actions.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

public interface SwipeCallback {
    void onFlirtSwipe();
    void onPassSwipe();
    void onDateRequest();
}
