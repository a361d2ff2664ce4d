package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

/**
 * Chat Event Header Holder.
 *
 */
class ChatEventHeaderHolder extends AdvisorBarViewHolder {

    /** Parent adapter. */
    final ChatParticipantsAdapter adapter;

    /**
     * Default constructor, just assigns values.
     *
     * @param adapter {@link ChatParticipantsAdapter}
     * @param itemView {@link View} root view
     */
    public ChatEventHeaderHolder(final ChatParticipantsAdapter adapter, final View itemView) {
        // The parent constructor gets the same adapter. This class binds no views of its own and
        // only keeps a typed adapter reference.
        super(adapter, itemView);
        this.adapter = adapter;
    }

}
