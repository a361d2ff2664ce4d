/*
 * Holds the placeholder row's view, which has no data to bind and no click handling.
 */
package com.velrevio.velrevio.swipecards.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderHolder extends RecyclerView.ViewHolder {
    public PlaceholderHolder(View itemView) {
        super(itemView);
    }
}
