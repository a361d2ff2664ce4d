/*
 * Backs one three-by-three page of the photo grid with a private copy of its media and always
 * reports nine cells. Cell types depend on edit mode: outside it, cells are photos or
 * placeholders; inside it, photos become removable and the cell after the last photo becomes an
 * add cell. In edit mode ItemTouchCallback drives dragging: onDragStarted snapshots the order,
 * onItemMoved reorders the list live, and onItemMoveFinished either reports the move to the
 * GridListener or restores the snapshot. CardGridFragment calls addMedia and removeMedia for bus
 * events.
 */
package com.velrevio.velrevio.swipecards.grid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.models.Media;
import com.velrevio.velrevio.swipecards.utils.CardDimensions;

import java.util.ArrayList;
import java.util.Collections;

public class PhotoGridAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    private final int viewTypeMedia = 0;
    private final int viewTypeRemovable = 1;
    private final int viewTypeAdd = 2;
    private final int viewTypePlaceholder = 3;
    /**
     * Index of the last of the nine cells; it also multiplies the decoration space in the
     * itemWidth computation.
     */
    private final int lastIndex = 8;

    private final boolean enableFlag = false;

    /**
     * Card top measurement minus eight decoration spaces; bind sets each cell's height to a third
     * of it.
     */
    private int itemWidth;
    private ArrayList<Media> items;
    /**
     * Page index from the pager, used to number image tags across all pages.
     */
    private int pageIndex;
    GridListener listener;
    private boolean editMode = false;
    /**
     * Order of items at the start of the current drag; onItemMoveFinished clears it when a
     * listener is set.
     */
    private ArrayList<Media> snapshot;

    public PhotoGridAdapter(final Context context, ArrayList<Media> items, int pageIndex) {
        setItems(items);
        this.pageIndex = pageIndex;
        this.itemWidth = (int) (CardDimensions.getInstance().getCardTop(context) - (lastIndex * context.getResources().getDimension(R.dimen.card_grid_decoration_space)));
    }

    public ArrayList<Media> getItems() {
        return items;
    }

    /**
     * Keeps a copy so later edits here leave the caller's list unchanged; null stays null, and
     * then every cell is a placeholder.
     */
    @SuppressWarnings("unchecked") public void setItems(ArrayList<Media> items) {
        if (items == null) {
            this.items = null;
        } else {
            this.items = new ArrayList<>();
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setListener(GridListener listener) {
        this.listener = listener;
    }

    // The grid always shows nine cells; cells without media become placeholders.
    @Override public int getItemCount() {
        return 9;
    }

    /**
     * With four photos in edit mode, cells 0 to 3 are removable, cell 4 is the add cell and 5 to 8
     * are placeholders; with nine photos no add cell appears.
     */
    @Override public int getItemViewType(int position) {
        int viewType;
        boolean filled = isMediaPosition(position);
        if (editMode) {
            if (filled) {
                viewType = viewTypeRemovable;
            } else if (items != null && items.size() == position) {
                viewType = viewTypeAdd;
            } else {
                viewType = viewTypePlaceholder;
            }
        } else {
            viewType = filled ? viewTypeMedia : viewTypePlaceholder;
        }
        return viewType;
    }

    public void addMedia(final Media media) {
        if (media != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            final int position = items.size();
            items.add(media);
            // The cell count stays at nine, so the new photo takes the cell at its index, which is
            // refreshed with viewTypeAdd as payload.
            notifyItemChanged(position, viewTypeAdd);
        }
    }

    public void removeMedia(final Media media) {
        if (media != null && items != null) {
            // Matched by id rather than by reference, so another Media instance with the same id
            // removes the stored one.
            final int position = findPosition(media.getId());
            if (isInRange(position, items.size())) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    private boolean isMediaPosition(int position) {
        return (items != null && isInRange(position, items.size()));
    }

    /**
     * Index of the first item whose valid id equals id, counting skipped null or invalid items, or
     * -1 when none matches.
     */
    private int findPosition(String id) {
        int position = 0;
        if (items != null) {
            for (Media item : items) {
                if ((item != null && item.hasValidId() && item.getId().equals(id))) {
                    return position;
                }
                position++;
            }
        }
        return -1;
    }

    /**
     * Null for any index outside the list, which covers placeholder and add cells.
     */
    Media getMedia(int position) {
        return (items != null && isInRange(position, items.size()))? items.get(position) : null;
    }
    
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((GridViewHolder)holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bind(GridViewHolder holder, int position) {
        // Height is set on every bind because holders are recycled between cells.
        holder.cardContainer.getLayoutParams().height = (itemWidth / 3);
        // Also true for RemovableMediaViewHolder, which extends MediaViewHolder.
        if (holder instanceof MediaViewHolder) {
            Media media = getMedia(position);
            if (media != null) {
                // Clears the recycled image before loading so an earlier photo does not linger.
                holder.image.setImageResource(0);
                media.display(holder.image);
                // Tags number cells across pages: cell 2 on page 1 gets tag_photo_grid_11.
                holder.image.setTag("tag_photo_grid_" + ((pageIndex * 9) + position));
                holder.cardContainer.setAlpha(1f);
            } else {
                // A media holder with no media at its position is dimmed.
                holder.cardContainer.setAlpha(0.6f);
            }
        }
    }

    public GridViewHolder createHolder(ViewGroup parent, int viewType) {
        GridViewHolder holder;
        switch (viewType) {
            case viewTypePlaceholder:
                holder = createPlaceholderHolder(parent);
                break;
            case viewTypeRemovable:
                holder = createRemovableHolder(parent);
                break;
            case viewTypeAdd:
                holder = createAddHolder(parent);
                break;
            // viewTypeMedia and any unknown type get a plain media holder.
            default:
                holder = createMediaHolder(parent);
        }
        return holder;
    }

    public GridViewHolder createMediaHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_card_grid_item, parent, false);
        return new MediaViewHolder(this, view);
    }

    public GridViewHolder createRemovableHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_card_grid_item, parent, false);
        return new RemovableMediaViewHolder(this, view);
    }

    public GridViewHolder createAddHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_card_grid_item_add, parent, false);
        return new AddViewHolder(this, view);
    }
    
    public GridViewHolder createPlaceholderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_card_grid_item, parent, false);
        return new PlaceholderViewHolder(this, view);
    }

    /**
     * Moves the item by adjacent swaps and stops at the first swap that would leave the list, so
     * it never passes the last item.
     */
    @Override public void onItemMoved(int fromPosition, int toPosition) {
        if (items != null) {
            int size = items.size();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    int nextPosition = i + 1;
                    if (isInRange(i, size) && isInRange(nextPosition, size)) {
                        Collections.swap(items, i, nextPosition);
                    } else {
                        break;
                    }
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    int nextPosition = i - 1;
                    if (isInRange(i, size) && isInRange(nextPosition, size)) {
                        Collections.swap(items, i, nextPosition);
                    } else {
                        break;
                    }
                }
            }
            // A drag onto an empty cell moved the item only as far as the last item.
            int lastPosition = Math.min(toPosition, size - 1);
            // With three items, a drag from 0 to cell 5 swaps 0 with 1 and 1 with 2, then stops,
            // and the view is told the item moved from 0 to 2.
            if (isInRange(fromPosition, size) && isInRange(lastPosition, size)) {
                notifyItemMoved(fromPosition, lastPosition);
            }
        }
    }

    /**
     * start and stop are the first source and latest target of the drag, as tracked by
     * ItemTouchCallback.
     */
    @Override public void onItemMoveFinished(int start, int stop) {
        if (listener != null && items != null) {
            Media current = getMedia(stop);
            Media prev = getMedia(stop - 1);
            // A real move ending on a cell that holds media is reported with that media, its new
            // index, and the id of the item before it, or null at index 0.
            if (current != null && start != stop && isInRange(start, items.size())) {
                listener.onMediaMoved(current, stop, prev != null? prev.getId() : null);
            } else if (snapshot != null && items != null) {
                items.clear();
                items.addAll(snapshot);
                notifyDataSetChanged();
            }
            snapshot = null;
        }
    }

    @Override public void onItemSwiped(int position) { }

    /**
     * Every drag takes a new snapshot, so it holds the order from before its first move, even after
     * a drag that never moved and so never cleared the last one.
     */
    @Override public void onDragStarted() {
        snapshot = new ArrayList<>();
        snapshot.addAll(items);
    }

    /**
     * True only for 0 <= index < size; with size 0 every index is out of range.
     */
    private boolean isInRange(int index, int size) {
        return (index >= 0 && size > index);
    }

}
