package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrevio.velrevio.R;

/**
 * New Boom Holder.
 *
 */
public class NewBoomHolder extends RecyclerView.ViewHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** New boom text. */
    TextView newBoom;

    /**
     * Default constructor, binds views.
     *
     * @param itemView {@link View} root view
     */
    public NewBoomHolder(final ChatAdapter adapter, final View itemView) {
        // This holder extends ViewHolder directly, not ChatMessageHolder, so it has no date,
        // separator or bubble fields.
        super(itemView);
        this.adapter = adapter;

        newBoom = (TextView) itemView.findViewById(R.id.tv_new_boom);
    }

}
