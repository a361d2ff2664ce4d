/*
 * Caches one linear selector item's label and icon views for reuse.
 */
package com.velrevio.velrevio.views.linearselector;

import android.widget.ImageView;
import android.widget.TextView;

class LinearItemViewHolder {
    TextView label;
    ImageView icon;
}
