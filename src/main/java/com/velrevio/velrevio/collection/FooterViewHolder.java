/*
 * Holds the loading-more footer row, tinting its progress spinner with the blue colour resource
 * once when the row is created; the adapter reference is stored but not read here.
 */
package com.velrevio.velrevio.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;

class FooterViewHolder extends RecyclerView.ViewHolder {

    final WinksAdapter adapter;

    public FooterViewHolder(WinksAdapter winksAdapter, View itemView) {
        super(itemView);

        adapter = winksAdapter;
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pb_winks_loading_more);
        VelrevioUtils.tintProgressBar(progressBar, R.color.blue);
    }
}
