/*
 * Maps a flat list of objects onto recycler rows with an optional leading header, a trailing
 * footer and a single empty-state row shown when the list has no items. getItemCount and
 * getItemViewType derive the layout from the three flags and the list size, and the footer is not
 * counted while the empty row is shown. View types are 0 header, 1 data, 2 footer and 3 empty.
 * release must be the last call, since getItemCount and the list setters read the list without a
 * null check.
 */
package com.velrevio.velrevio.views;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with optional header, footer and empty-state rows for a recycler view.
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Object> items = new ArrayList<>();
    protected RecyclerView recyclerView;
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private boolean emptyEnabled = false;

    public HeaderFooterAdapter() {
    }

    public HeaderFooterAdapter(final GridLayoutManager manager) {
        if (manager != null) {
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Only data rows take a single span; header, footer and empty rows stretch
                    // across the full grid width.
                    return getItemViewType(position) != 1 ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    public void addFooter() {
        if (!hasFooter) {
            // The count is taken before showing the footer so the new row's position equals the
            // old count; while the empty row is shown the footer adds no row and nothing is
            // notified.
            int itemCount = getItemCount();
            showFooter();
            if (getItemCount() > itemCount) {
                notifyItemInserted(itemCount);
            }
        }
    }

    public void release() {
        if (items != null) {
            items.clear();
            items = null;
        }
        recyclerView = null;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void hideHeader() {
        hasHeader = false;
    }

    public void hideFooter() {
        this.hasFooter = false;
    }

    public void showHeader() {
        hasHeader = true;
    }

    public void showFooter() {
        this.hasFooter = true;
    }

    public void enableEmptyState() {
        emptyEnabled = true;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? 0 : (isEmptyPosition(position) ? 3 : (isFooterPosition(position) ? 2 : 1));
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with a header, adapter position 3 binds item index 2 and the header row itself
        // arrives as -1; footer and empty rows are passed through with the same shift.
        bindItem(holder, hasHeader ? position - 1 : position);
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader && position == 0;
    }

    private boolean isFooterPosition(int position) {
        return hasFooter && position == getItemCount() - 1;
    }

    private boolean isEmptyPosition(int position) {
        // Example: header shown, empty state on and no items gives a count of 2, so position 1 is
        // the empty row.
        return emptyEnabled && (items == null || items.size() <= 0) && (getItemCount() == (hasHeader ? 2 : 1)) &&
                ((hasHeader && position == 1) || (!hasHeader && position == 0));
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        int count = hasHeader ? size + 1 : size;
        // The empty row and the footer are exclusive. Example: header, footer and 4 items give 6
        // rows; header, footer, empty state and no items give 2.
        if (emptyEnabled && size == 0)
            count++;
        else if (hasFooter)
            count++;
        return count;
    }

    public int getDataCount() {
        return items.size();
    }

    public void removeFooter() {
        if (hasFooter) {
            // index is the footer's position before hiding; if the count fell by exactly one it is
            // removed there, otherwise, as when the empty row hid the footer, the whole list is
            // refreshed.
            int index = getItemCount() - 1;
            hideFooter();
            if (index > 0 && getItemCount() == index) {
                notifyItemRemoved(index);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setItems(List<?> data) {
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<?> data) {
        if (data == null || data.size() == 0)
            return;

        // Example: a header plus 5 items makes the new rows start at position 6.
        int position = items.size();
        if (hasHeader) position++;
        // The first items replace the empty row, so every row is rebound.
        boolean replacesEmptyRow = emptyEnabled && items.isEmpty();
        items.addAll(data);
        if (replacesEmptyRow)
            notifyDataSetChanged();
        else
            notifyItemRangeInserted(position, data.size());
    }

    protected void fillRemainingHeight(final View frame) {
        if (recyclerView != null && frame != null) {
            final int deviceHeight = recyclerView.getMeasuredHeight();
            int usedHeight = 0;
            final int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                usedHeight += recyclerView.getChildAt(i).getMeasuredHeight();
            }
            usedHeight = deviceHeight - usedHeight;

            // After the subtraction usedHeight holds the free space below the children; the frame
            // grows only when some space is left.
            if (usedHeight > 0 && usedHeight <= deviceHeight) {
                frame.setMinimumHeight(usedHeight);
            }
        }
    }

    protected Object getItem(int index) {
        // Negative or out-of-range indexes and a released list give null instead of throwing.
        return items != null && items.size() > index && index >= 0 ? items.get(index) : null;
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);
}
