package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

/**
 * Advisor bar option view holder
 */
class AdvisorBarOptionViewHolder extends AdvisorBarViewHolder {

    //hosting adapter
    final ChatParticipantsAdapter host2;

    /**
     * host2 holds the same adapter as the inherited host; no behaviour is added.
     */
    public AdvisorBarOptionViewHolder(ChatParticipantsAdapter host, View itemView) {
        super(host, itemView);

        //host adapter
        this.host2 = host;
    }
}
