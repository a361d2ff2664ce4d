/*
 * Base holder for every grid cell, looking up the card container and image views that the adapter
 * sizes and fills in bind; all four cell kinds derive from it and keep a reference to the owning
 * adapter.
 */
package com.velrevio.velrevio.swipecards.grid;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;

public class GridViewHolder extends RecyclerView.ViewHolder {

    public CardView cardContainer;
    public ImageView image;
    final PhotoGridAdapter adapter;

    public GridViewHolder(PhotoGridAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        cardContainer = (CardView) itemView.findViewById(R.id.cv_card_grid_item_container);
        image = (ImageView) itemView.findViewById(R.id.iv_card_grid_item);
    }

}
