/*
 * Holds the views of the history grid's header row, which CollectionAdapter.bindItem fills. The
 * row has a fixed-height, three-column nested grid of recently rated profiles, a title and a
 * filter control.
 */
package com.velrevio.velrevio.collection;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomTextView;
import com.velrevio.velrevio.views.HistoricalFilterView;

/**
 * Header view holder.
 */
class HeaderViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView recyclerView;
    public CollectionAdapter headerAdapter;
    public CustomTextView titleView;
    public HistoricalFilterView filterView;
    final CollectionAdapter adapter;

    public HeaderViewHolder(CollectionAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        recyclerView = ViewUtils.findRecyclerView(itemView, R.id.rv_collection_header, new GridLayoutManager(
                itemView.getContext(), 3));

        // The height comes from computeHeaderHeight, so the nested grid keeps one fixed height
        // whatever it contains.
        recyclerView.setLayoutParams(new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) CollectionAdapter.computeHeaderHeight(recyclerView.getContext())));
        // The nested adapter uses the no-argument constructor, so it has no filter options or
        // listener. bindItem later passes it the top profiles.
        headerAdapter = new CollectionAdapter();
        recyclerView.setAdapter(headerAdapter);

        titleView = (CustomTextView) itemView.findViewById(R.id.title_last_rated);
        filterView = (HistoricalFilterView) itemView.findViewById(R.id.filter_collection);
    }
}
