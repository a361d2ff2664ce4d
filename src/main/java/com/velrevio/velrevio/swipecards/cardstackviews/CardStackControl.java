/*
 * Declares card stack operations: checking for back cards, looking up the top or an indexed card
 * view, removing a card, and swiping the top card.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

public interface CardStackControl {
    boolean hasBackCards();

    //region data

    SwipeCardLayout getTopView();

    //endregion

    //region Base functionality

    SwipeCardLayout getCardView(int index);

    boolean removeCardView(SwipeCardLayout cardView);

    //endregion

    void swipeTopView(float angle, float power, int orientation, boolean fast);
}
