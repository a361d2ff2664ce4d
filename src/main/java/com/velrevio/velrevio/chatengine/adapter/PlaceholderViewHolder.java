package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Empty space to fill out the entire screen
 */
class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    //adapter
    final FriendSelectAdapter host;

    /**
     * Has no views or click handling of its own; its height is set in bindItem.
     */
    public PlaceholderViewHolder(FriendSelectAdapter host, View itemView) {
        super(itemView);

        this.host = host;
    }
}
