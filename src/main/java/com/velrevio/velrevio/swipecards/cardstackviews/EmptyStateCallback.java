package com.velrevio.velrevio.swipecards.cardstackviews;

class EmptyStateCallback implements EmptyStateListener {

    final CardStackFragment owner;

    EmptyStateCallback(CardStackFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        // Expanded details lock the card: no swiping and no photo paging until they collapse.
        owner.setScrollLocked(isEmpty);
    }
}
