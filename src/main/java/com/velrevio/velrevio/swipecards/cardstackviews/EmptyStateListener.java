package com.velrevio.velrevio.swipecards.cardstackviews;

/**
 * EmptyStateListener interface
 */
public interface EmptyStateListener {
    /**
     * Receives the new empty state as a single flag.
     */
    void onEmptyStateChanged(boolean isEmpty);
}
