/*
 * Holds the views of a text chat event: the status views of ChatEventStatusHolder plus one
 * CustomEmojiconTextView for the message body.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomEmojiconTextView;

/**
 * Chat Event Text Holder.
 *
 */

public class ChatEventTextHolder extends ChatEventStatusHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Message text. */
    CustomEmojiconTextView text;

    public ChatEventTextHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        // Same id as the text view in ChatTextHolder.
        text = (CustomEmojiconTextView) itemView.findViewById(R.id.tv_chat_text);
    }

}
