package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Empty Holder.
 *
 */
public class EmptyHolder extends RecyclerView.ViewHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /**
     * Default constructor, just assigns values.
     *
     * @param itemView {@link View} root view
     */
    public EmptyHolder(final ChatAdapter adapter, final View itemView) {
        // Binds no views, so its layout may hold any ids.
        super(itemView);
        this.adapter = adapter;
    }

}
