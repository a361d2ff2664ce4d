/*
 * Holds the views of a text message in the participant holder family, adding one
 * CustomEmojiconTextView for the message body to the ChatParticipantMessageHolder views.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomEmojiconTextView;

/**
 * Chat Participant Text Holder.
 *
 */

public class ChatTextHolder extends ChatParticipantMessageHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Message text. */
    CustomEmojiconTextView text;

    public ChatTextHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        text = (CustomEmojiconTextView) itemView.findViewById(R.id.tv_chat_text);
    }

}
