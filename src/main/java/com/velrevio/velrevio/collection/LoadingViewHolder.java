/*
 * Holds the loading footer shown under the collection grid while more pages are expected. It only
 * tints the footer's progress bar blue, and bindItem leaves it unchanged.
 */
package com.velrevio.velrevio.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;

/**
 * Footer view[loading] holder
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

    final CollectionAdapter adapter;

    public LoadingViewHolder(CollectionAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pb_collection_loading_more);
        VelrevioUtils.tintProgressBar(progressBar, R.color.blue);
    }
}
