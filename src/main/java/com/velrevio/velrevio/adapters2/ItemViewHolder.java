/*
 * Binds one RecyclerView row for FriendsAdapter: the item view itself is cast to TitleView, its
 * tv_title child to CustomTextView, and the owning adapter is kept as a reference.
 */
package com.velrevio.velrevio.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;
import com.velrevio.velrevio.views.TitleView;

class ItemViewHolder extends RecyclerView.ViewHolder {

    final FriendsAdapter owner;

    public TitleView row;

    public CustomTextView titleView;

    public ItemViewHolder(FriendsAdapter owner, View v) {
        super(v);
        this.owner = owner;
        row = (TitleView) v;
        titleView = (CustomTextView) v.findViewById(R.id.tv_title);
    }
}
