/*
 * Looks up the placeholder row's views once, at construction, so the adapter's binding code can
 * set them without further lookups.
 */
package com.velrevio.velrevio.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.views.CustomTextView;

/**
 * Placeholder row shown when there are no items. It holds a loading state (progressBar) and an
 * empty state (emptyContainer), and bindItem switches between them.
 */
class WinksPlaceholderViewHolder extends RecyclerView.ViewHolder {

    final WinksAdapter adapter;
    public View emptyContainer;
    public ImageView placeholderImage;
    public CustomTextView titleText;
    public CustomTextView descriptionText;
    public TextView actionButton;
    public ProgressBar progressBar;

    /**
     * Every lookup is by id inside itemView; an id absent from the layout would leave its field
     * null until it is bound.
     */
    public WinksPlaceholderViewHolder(WinksAdapter winksAdapter, View itemView) {
        super(itemView);

        adapter = winksAdapter;
        emptyContainer = itemView.findViewById(R.id.vg_empty_placeholder);
        placeholderImage = (ImageView) itemView.findViewById(R.id.iv_placeholder_empty);
        titleText = (CustomTextView) itemView.findViewById(R.id.tv_placeholder_empty_title);
        descriptionText = (CustomTextView) itemView.findViewById(R.id.tv_placeholder_empty_desctiption);
        actionButton = (TextView) itemView.findViewById(R.id.bt_placeholder_empty);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_winks_placeholder);
        // The spinner is tinted once here with R.color.blue, not on each bind.
        VelrevioUtils.tintProgressBar(progressBar, R.color.blue);
    }
}
