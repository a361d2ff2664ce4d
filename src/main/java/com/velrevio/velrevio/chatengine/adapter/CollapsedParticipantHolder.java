/*
 * Holds one participant in the collapsed participant view: a circular avatar plus online and
 * composing indicator images, with the row wired to the adapter's click listener.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Collapsed Participant Holder.
 *
 */
class CollapsedParticipantHolder extends RecyclerView.ViewHolder {

    /** Parent adapter. */
    final ChatParticipantsAdapter adapter;

    /** Avatar. */
    public CircleImageView avatar;

    /** Online/Offline indicator. */
    public ImageView onlineIndicator;

    public ImageView composingIndicator;
    /**
     * Default constructor, binds views.
     *
     * @param adapter {@link ChatParticipantsAdapter}
     * @param itemView {@link View} root view
     */
    public CollapsedParticipantHolder(final ChatParticipantsAdapter adapter, final View itemView) {
        super(itemView);
        this.adapter = adapter;

        avatar = (CircleImageView) itemView.findViewById(R.id.iv_collapsed_participant);
        onlineIndicator = (ImageView) itemView.findViewById(R.id.iv_collapsed_participant_online);
        composingIndicator = (ImageView) itemView.findViewById(R.id.iv_collapsed_participant_composing);

        // The listener is read once, at construction: holders created while the adapter's
        // clickListener is null never get one, even if it is set later, and all holders share the
        // same listener instance.
        if (this.adapter.clickListener != null) {
            itemView.setOnClickListener(this.adapter.clickListener);
        }
    }

}
