/*
 * Holds the views of an info chat event; unlike the other event holders it extends
 * ChatMessageHolder directly, so it has no status icon or mask.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

/**
 * Chat Event Info Holder.
 *
 */

public class ChatEventInfoHolder extends ChatMessageHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Info text. */
    CustomTextView eventInfo;

    public ChatEventInfoHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        eventInfo = (CustomTextView) itemView.findViewById(R.id.tv_chat_event_info);
    }

}
