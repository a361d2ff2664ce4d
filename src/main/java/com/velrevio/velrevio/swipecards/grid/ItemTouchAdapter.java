/*
 * Receives move, swipe, drag-start and drag-finish notifications from ItemTouchCallback as adapter
 * positions.
 */
package com.velrevio.velrevio.swipecards.grid;

public interface ItemTouchAdapter {

    void onItemMoved(int fromPosition, int toPosition);

    void onItemSwiped(int position);

    void onItemMoveFinished(int fromPosition, int toPosition);

    void onDragStarted();

}
