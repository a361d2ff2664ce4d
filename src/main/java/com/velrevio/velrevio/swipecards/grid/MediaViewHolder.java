/*
 * Cell showing a photo; bind fills only holders of this type, removable ones included, with media.
 */
package com.velrevio.velrevio.swipecards.grid;

import android.view.View;

public class MediaViewHolder extends GridViewHolder {

    final PhotoGridAdapter adapter;

    public MediaViewHolder(PhotoGridAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;
    }

}
