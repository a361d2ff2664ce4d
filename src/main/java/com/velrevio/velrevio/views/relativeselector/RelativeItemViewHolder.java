/*
 * Caches one relative selector item's label and icon views for reuse.
 */
package com.velrevio.velrevio.views.relativeselector;

import android.widget.ImageView;
import android.widget.TextView;

class RelativeItemViewHolder {
    TextView label;
    ImageView icon;
}
