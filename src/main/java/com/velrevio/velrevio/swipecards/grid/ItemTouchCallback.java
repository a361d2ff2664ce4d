/*
 * Drives long-press dragging in the photo grid and reports it to an ItemTouchAdapter. Each hover
 * over another cell is forwarded at once through onItemMoved, while the gesture's first source and
 * latest target are remembered. When the gesture ends, the adapter gets one onItemMoveFinished
 * with those two positions, and the fields are reset for the next drag.
 */
package com.velrevio.velrevio.swipecards.grid;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;
    /**
     * -1 means no move yet in the current drag; set only on the first onMove of a drag.
     */
    private int dragFrom = -1;
    private int dragTo = -1;
    private boolean dragging;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }


    @Override public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Only removable media cells get flags, passed as the drag argument so they can be dragged in
     * all four directions; no cell can be swiped.
     */
    @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipeFlags = (viewHolder instanceof RemovableMediaViewHolder)? dragFlags : 0;
        return makeMovementFlags(swipeFlags, 0);
    }

    @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (adapter != null && source != null && target != null) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            adapter.onItemMoved(from, to);
            if (dragFrom == -1) {
                dragFrom = from;
            }
            dragTo = to;
        }
        // Returning true tells the helper the item now sits at the target position, so the next
        // hover starts from there.
        return true;
    }

    @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (adapter != null && viewHolder != null) {
            adapter.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        switch (actionState) {
            case ItemTouchHelper.ACTION_STATE_DRAG:
                dragging = true;
                if (adapter != null) {
                    adapter.onDragStarted();
                }
                break;
            // A drag from 1 over 2 to 3 reports onItemMoveFinished(1, 3); a drag with no onMove
            // reports nothing because dragTo is still -1.
            case ItemTouchHelper.ACTION_STATE_IDLE:
                if (dragging && adapter != null && dragFrom >= 0 && dragTo >= 0) {
                    adapter.onItemMoveFinished(dragFrom, dragTo);
                }
                reset();
                break;
        }
    }

    private void reset() {
        dragFrom = -1;
        dragTo = -1;
        dragging = false;
    }

}
