/*
 * Caches a media cell's card and image views by id, and forwards taps on the cell to the adapter's
 * listener with the Media at the current adapter position. The tap is ignored when no listener is
 * set or the position is out of range.
 */
package com.velrevio.imagepicker.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.imagepicker.ViewIds;

public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final MediaAdapter adapter;
    public CardView cardView;
    public ImageView imageView;

    public MediaViewHolder(MediaAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        cardView = (CardView) itemView.findViewById(ViewIds.cv_media);
        imageView = (ImageView) itemView.findViewById(ViewIds.iv_media);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            // A position of -1, returned while the item is being removed or rebound, fails the
            // range check below.
            int position = getAdapterPosition();
            if (position >= 0 && position < adapter.medias.size()) {
                adapter.listener.onMediaClicked(adapter.medias.get(position));
            }
        }
    }
}
