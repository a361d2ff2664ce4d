/*
 * Holds the placeholder row of the collection grid. CollectionAdapter.bindItem passes its view to
 * fillRemainingHeight. It then switches the text and the blue-tinted progress bar between a
 * loading message and an empty-result message, depending on whether a collection request is
 * pending.
 */
package com.velrevio.velrevio.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.views.CustomTextView;

/**
 * Loading/empty view holder.
 */
class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public CustomTextView textView;
    public ProgressBar progressBar;
    final CollectionAdapter adapter;

    public PlaceholderViewHolder(CollectionAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        textView = (CustomTextView) itemView.findViewById(R.id.tv_collection_placeholder);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_collection_placeholder);

        VelrevioUtils.tintProgressBar(progressBar, R.color.blue);
    }
}
