package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

/**
 * Advisors Header Holder.
 *
 */
class AdvisorsHeaderHolder extends RecyclerView.ViewHolder {

    /** Parent adapter. */
    final ChatParticipantsAdapter adapter;

    /** List header. */
    public CustomTextView advisorsHeader;

    /**
     * Default constructor, binds views.
     *
     * @param adapter {@link ChatParticipantsAdapter}
     * @param itemView {@link View} root view
     */
    public AdvisorsHeaderHolder(final ChatParticipantsAdapter adapter, final View itemView) {
        super(itemView);
        this.adapter = adapter;

        // This is the only view bound. The constructor sets no header text, so the text comes from
        // whatever binds this holder.
        advisorsHeader = (CustomTextView) itemView.findViewById(R.id.tv_chat_advisors_header);
    }

}
