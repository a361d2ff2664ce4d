/*
 * Caches the three child views of an album row so recycled rows skip the lookups.
 */
package com.velrevio.velrevio.fbimagepicker;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {
    protected ImageView coverView;
    protected TextView nameView;
    protected TextView sizeView;
}
