/*
 * Caches the single ImageView of a photo grid cell, found once when the cell is inflated, together
 * with the adapter that created the cell.
 */
package com.velrevio.velrevio.fbimagepicker;

import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;

class PhotoViewHolder {

    final PhotosListAdapter adapter;

    ImageView imageView;

    public PhotoViewHolder(PhotosListAdapter adapter, View view) {
        this.adapter = adapter;
        imageView = ((ImageView) view.findViewById(R.id.iv_photo));
    }
}
