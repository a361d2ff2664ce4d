/*
 * Flattens a list of sections into recycler rows: an optional leading header row, then for each
 * non-empty section a title row when visible followed by its items, or a single empty-state row
 * when no section has items. countItems, getItem and getSectionTitle each walk the sections in the
 * same order with the same running offset, so a change to the layout rules must be made in all
 * three. getItemViewType picks the row kind and onCreateViewHolder dispatches on it to the
 * subclass factories; bindItem receives raw adapter positions.
 */
package com.velrevio.velrevio.views;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that lays out items in titled sections, with optional leading and empty-state rows.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The header row sits at position 0 and uses view type 0.
     */
    protected List<Section> sections;
    protected boolean emptyEnabled;
    protected RecyclerView recyclerView;
    private boolean headerEnabled;
    private boolean hideHeaderWhenEmpty;

    public SectionedAdapter() {
        sections = new ArrayList<Section>();
    }

    public Section addSection(String title) {
        Section section = new Section(this, title, null);
        sections.add(section);
        // Only adding the section notifies; filling the returned section later does not, so
        // callers must notify afterwards.
        notifyDataSetChanged();
        return section;
    }

    public void disableHeader() {
        headerEnabled = false;
    }

    public void enableHeader() {
        headerEnabled = true;
    }

    public void enableEmptyState() {
        emptyEnabled = true;
    }

    public void setHideHeaderWhenEmpty(boolean hideHeaderWhenEmpty) {
        this.hideHeaderWhenEmpty = hideHeaderWhenEmpty;
    }

    protected int countItems() {
        int count = 0;
        for (Section section : sections) {
            int itemCount = section.items.size();
            // A section with no items contributes nothing, not even its title row.
            if (itemCount > 0) {
                if (section.visible)
                    count++; // Visible section header uses 1 inflated item
                count += itemCount;
            }
        }
        return count;
    }

    protected boolean shouldShowHeader() {
        // The header is dropped only when hideHeaderWhenEmpty and emptyEnabled are set and there
        // are no items.
        return headerEnabled && (!hideHeaderWhenEmpty || !emptyEnabled || countItems() > 0);
    }

    @Override
    public int getItemCount() {
        int count = countItems();
        // Example: header enabled, empty state on, no items and hideHeaderWhenEmpty off give 2
        // rows, the header and the empty row.
        if (emptyEnabled && count == 0) {
            count++; // Displaying single empty state view
        }
        if (shouldShowHeader())
            count++;
        return count;
    }

    @Override
    public int getItemViewType(int index) {
        // Types: 0 header row, 3 empty, 2 section title, 1 item.
        return (isHeaderPosition(index)) ? 0 : (isEmptyPosition(index) ? 3 : (isSectionHeader(index)) ? 2 : 1);
    }

    public Object getItem(int index) {
        int count = 0;
        // Offset by headerEnabled, not shouldShowHeader, to skip the leading row.
        if (headerEnabled)
            count++;
        // headerEnabled differs from shouldShowHeader only when no section has items, and then
        // this loop finds nothing.
        for (Section section : sections) {
            int itemCount = section.items.size();
            // Example: header enabled and a visible section of 3 items, so count is 1. Index 2
            // maps to item 0 and index 4 to item 2.
            if (itemCount > 0 && count <= index && index < count + itemCount + (section.visible ? 1 : 0)) {
                int position = index - count;
                if (section.visible)
                    // Decrement for inflated section header
                    position--;
                return section.items.get(position);
            } else if (itemCount > 0) {
                if (section.visible)
                    count++; // Visible section header uses 1 inflated item
                count += itemCount;
            }
        }
        return null;
    }

    protected float getRemainingHeight() {
        if (recyclerView != null) {
            float deviceHeight = recyclerView.getMeasuredHeight();
            int usedHeight = 0;
            final int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                usedHeight += recyclerView.getChildAt(i).getMeasuredHeight();
            }
            // Negative when the children overflow the view; -1 is returned when no recycler view
            // has been set.
            return deviceHeight - usedHeight;
        }
        return -1;
    }

    protected String getSectionTitle(int index) {
        int count = 0;
        if (headerEnabled)
            count++;
        for (Section section : sections) {
            int itemCount = section.items.size();
            if (itemCount <= 0)
                continue;
            // Example: header enabled, section A visible with 2 items, then section B visible: A's
            // title is at 1, its items at 2 and 3, and B's title at 4. Hidden sections never
            // match.
            if (index == count && section.visible) {
                return section.title;
            } else {
                if (section.visible) {
                    count++; // Visible section header uses 1 inflated item
                }
                count += itemCount;
            }
        }
        return null;
    }

    public boolean isHeaderPosition(int position) {
        return shouldShowHeader() && position == 0;
    }

    private boolean isEmptyPosition(int position) {
        final int itemCount = getItemCount();
        int expectedCount = 1;
        if (shouldShowHeader())
            expectedCount++;
        // Example: header shown and no items give 2 rows, so position 1 is the empty row; without
        // the header it is position 0.
        return emptyEnabled && countItems() == 0 && itemCount == expectedCount &&
                ((shouldShowHeader() && position == 1) || (!shouldShowHeader() && position == 0));
    }

    private boolean isSectionHeader(int position) {
        String title = getSectionTitle(position);
        return title != null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0, 2 or 3 falls through to the item factory.
        switch (viewType) {
            case 3:
                return createEmptyViewHolder(parent, viewType);
            case 0:
                return createHeaderViewHolder(parent, viewType);
            case 2:
                return createSectionViewHolder(parent, viewType);
            default:
                return createItemViewHolder(parent, viewType);
        }
    }

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
