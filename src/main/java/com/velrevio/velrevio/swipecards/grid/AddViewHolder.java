/*
 * Grid cell placed after the last photo in edit mode; a tap anywhere on it calls onAddClicked on
 * the adapter's GridListener, if one is set.
 */
package com.velrevio.velrevio.swipecards.grid;

import android.view.View;

public class AddViewHolder extends GridViewHolder implements View.OnClickListener {

    final PhotoGridAdapter adapter;

    public AddViewHolder(PhotoGridAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onAddClicked();
        }
    }

}
