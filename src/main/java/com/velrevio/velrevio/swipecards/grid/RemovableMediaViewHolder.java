/*
 * Edit-mode photo cell with a visible remove button; ItemTouchCallback lets only this cell type
 * drag.
 */
package com.velrevio.velrevio.swipecards.grid;

import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.models.Media;

public class RemovableMediaViewHolder extends MediaViewHolder implements View.OnClickListener {

    public ImageView removeButton;
    final PhotoGridAdapter adapter;

    public RemovableMediaViewHolder(PhotoGridAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;
        removeButton = (ImageView) itemView.findViewById(R.id.iv_card_grid_item_remove);
        removeButton.setVisibility(View.VISIBLE);
        removeButton.setOnClickListener(this);
    }

    /**
     * Passes the media at the holder's layout position to onMediaRemoved; the grid changes only
     * when removeMedia is called, as CardGridFragment does on a DELETE_MEDIA event.
     */
    @Override public void onClick(View v) {
        if (adapter.listener != null) {
            Media item = adapter.getMedia(getLayoutPosition());
            if (item != null) {
                if (removeButton != null) {
                    removeButton.setVisibility(View.VISIBLE);
                }
                adapter.listener.onMediaRemoved(item);
            }
        }
    }

}
