/*
 * Base holder for chat events with a status area: on top of the date and bubble views from
 * ChatMessageHolder it binds a status icon, its container and a mask image, which the text, image,
 * GIF, voice and shared-profile event holders inherit.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrevio.velrevio.R;

/**
 * Chat Event Status Holder.
 *
 */
class ChatEventStatusHolder extends ChatMessageHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Event status icon. */
    ImageView eventStatus;

    /** Event status container. */
    ViewGroup statusContainer;

    /** Event mask. */
    ImageView eventMask;

    public ChatEventStatusHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        eventStatus = (ImageView) itemView.findViewById(R.id.iv_chat_event_status);
        statusContainer = (ViewGroup) itemView.findViewById(R.id.vg_chat_event_status);
        eventMask = (ImageView) itemView.findViewById(R.id.iv_chat_event_mask);
    }

}
