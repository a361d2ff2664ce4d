/*
 * Base holder for the participant message branch, binding a participant name text and a mask image
 * on top of the ChatMessageHolder views.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

/**
 * Chat Participant Message Holder.
 *
 */
class ChatParticipantMessageHolder extends ChatMessageHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Participant name. */
    CustomTextView participantName;

    /** Event mask. */
    ImageView eventMask;

    public ChatParticipantMessageHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        participantName = (CustomTextView) itemView.findViewById(R.id.tv_chat_participant_name);
        // Uses the same mask id as ChatEventStatusHolder; the two classes are separate branches,
        // so each binds the mask itself.
        eventMask = (ImageView) itemView.findViewById(R.id.iv_chat_event_mask);
    }

}
