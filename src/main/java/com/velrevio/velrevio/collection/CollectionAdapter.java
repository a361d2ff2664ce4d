/*
 * Feeds the collection history grid. The main cells hold rated profiles. A header row carries a
 * nested grid of recently rated profiles, a filter control and a title. Footer and placeholder
 * rows show loading or empty states. HistoryFragment pushes data in through setProfiles,
 * setTopProfiles and setPendingFilterOption, and the first two call notifyDataSetChanged.
 * onCreateViewHolder picks a holder class by view type, and bindItem fills it from the inherited
 * items list, topProfiles, the pending filter option and ApiManager's request state. Through its
 * no-argument constructor the same class is also the adapter of the header's nested grid.
 */
package com.velrevio.velrevio.collection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.models.ReducedProfile;
import com.velrevio.velrevio.views.CustomTextView;
import com.velrevio.velrevio.views.HeaderFooterAdapter;
import com.velrevio.velrevio.views.IndexListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the collection history grid.
 */
public class CollectionAdapter extends HeaderFooterAdapter {

    /**
     * Own copy of the profiles shown in the header's nested grid. setTopProfiles creates it lazily
     * and it is null until then, which bindItem treats like an empty list.
     */
    private List<ReducedProfile> topProfiles;
    private IndexListener filterListener;
    private List<String> filterOptions;
    /**
     * Filter index to apply on the next header bind, where -1 means none is pending. bindItem
     * resets it to -1 after applying it once, so later rebinds leave the user's choice alone.
     */
    private int pendingOption = -1;

    /**
     * Used for the header's nested grid: it passes a null layout manager to the base and leaves
     * the filter options and listener null.
     */
    public CollectionAdapter() {
        super(null);
    }

    /**
     * Main-grid constructor. The options and listener go unchanged to the header's filter view
     * each time the header is bound.
     */
    public CollectionAdapter(@NonNull GridLayoutManager layoutManager,
                             List<String> filterOptions,
                             IndexListener filterListener) {
        super(layoutManager);

        this.filterOptions = filterOptions;
        this.filterListener = filterListener;
    }

    /**
     * Empties both the grid items and the header profiles, tolerating either list being null, then
     * redraws everything. HistoryFragment.onDestroy calls it.
     */
    public void clearProfiles() {
        if (items != null) {
            items.clear();
        }

        if (topProfiles != null) {
            topProfiles.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // View type 0 inflates the header, 2 the loading footer and 3 the loading/empty
        // placeholder; any other value inflates a profile cell.
        switch (viewType) {
            case 0:
                View vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_collection_header, parent, false);
                viewHolder = new HeaderViewHolder(this, vh);
                break;
            case 2:
                View vs = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_collection_loading, parent, false);
                viewHolder = new LoadingViewHolder(this, vs);
                break;
            case 3:
                View vp = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_collection_placeholder, parent, false);
                viewHolder = new PlaceholderViewHolder(this, vp);
                break;
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_collection_item, parent, false);
                viewHolder = new ItemViewHolder(this, v);
                break;
        }

        return viewHolder;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // The size check skips binding when the position is past the end of items instead of
            // throwing.
            if (items != null && items.size() > position) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                ReducedProfile profile = (ReducedProfile) items.get(position);

                ImageHelper.loadImage(profile.getThumbnail(), itemViewHolder.avatarImage);

                String name = profile.getName();
                itemViewHolder.nameView.setText(name);

                // Likes and date requests share the like icon. A profile that is none of like,
                // date request or pass gets no setImageResource call here.
                if (profile.isLike() || profile.isDateRequest()) {
                    itemViewHolder.statusIcon.setImageResource(R.drawable.id_like);
                } else if (profile.isPass()) {
                    itemViewHolder.statusIcon.setImageResource(R.drawable.id_pass);
                }

                itemViewHolder.onlineIcon.setVisibility(profile.isOnline() ? View.VISIBLE : View.GONE);
            }

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            // The nested adapter copies this list into its own items, and a null list just clears
            // it. The nested grid and the title below then show or hide together depending on
            // whether the list is empty.
            headerViewHolder.headerAdapter.setProfiles(topProfiles);

            if (topProfiles == null || topProfiles.size() == 0) {
                headerViewHolder.recyclerView.setVisibility(View.GONE);

                headerViewHolder.titleView.setVisibility(View.GONE);

            } else {
                headerViewHolder.recyclerView.setVisibility(View.VISIBLE);

                headerViewHolder.titleView.setVisibility(View.VISIBLE);
            }

            headerViewHolder.filterView.setOptions(filterOptions, filterListener);

            if (pendingOption != -1) {
                headerViewHolder.filterView.setCurrentOption(pendingOption);
                pendingOption = -1;
            }
            CustomTextView ageTitle = headerViewHolder.titleView;
            ageTitle.setText(ageTitle.getContext().getString(R.string.collection_last_rated));

        } else if (holder instanceof PlaceholderViewHolder) {
            PlaceholderViewHolder viewHolder = (PlaceholderViewHolder) holder;

            fillRemainingHeight(viewHolder.itemView);

            // While ApiManager reports a collection request in flight, the placeholder shows a
            // spinner and the loading text; otherwise it shows the empty-result message.
            if (ApiManager.isCollectionRequestPending()) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.textView.setText(viewHolder.textView.getContext().
                        getString(R.string.collection_request_loading));
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.textView.setText(viewHolder.textView.getContext().
                        getString(R.string.collection_request_empty_result));
            }
        }
    }

    /**
     * Height in pixels of the header's nested grid, computed as the sum of five dimension
     * resources. For example, 80, 12, 24, 16 and 8 px add up to 140 px, which HeaderViewHolder
     * truncates to an int.
     */
    static float computeHeaderHeight(Context context) {
        return context.getResources().getDimension(R.dimen.circle_image_size_l) +
                context.getResources().getDimension(R.dimen.text_s) +
                context.getResources().getDimension(R.dimen.margin_xl) +
                context.getResources().getDimension(R.dimen.margin) +
                context.getResources().getDimension(R.dimen.margin_s);
    }

    /**
     * Copies the given list rather than keeping it, so later changes to the caller's list don't
     * reach the header. A null argument leaves an empty list, which hides the nested grid and the
     * title on the next bind.
     */
    public void setTopProfiles(List<ReducedProfile> topProfiles) {
        if (this.topProfiles == null) {
            this.topProfiles = new ArrayList<>();
        }

        this.topProfiles.clear();

        if (topProfiles != null) {
            this.topProfiles.addAll(topProfiles);
        }

        notifyDataSetChanged();
    }

    /**
     * Only stores the index, with no notify call here; it takes effect when the header is next
     * bound.
     */
    public void setPendingFilterOption(int position) {
        pendingOption = position;
    }

    /**
     * Replaces the grid items with the given profiles and redraws, and a null argument just
     * empties them. Expects the inherited items list to be non-null.
     */
    public void setProfiles(List<ReducedProfile> collectionUsers) {
        items.clear();

        if (collectionUsers != null) {
            items.addAll(collectionUsers);
        }

        notifyDataSetChanged();
    }
}
