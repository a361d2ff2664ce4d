/*
 * Holds the views of a voice chat event, adding the inner voice message bubble to the status views
 * bound by ChatEventStatusHolder.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.voicemessage.views.CustomVoiceMessageInnerBubble;

/**
 * Chat Event Voice Holder.
 *
 */

public class ChatEventVoiceHolder extends ChatEventStatusHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Voice bubble. */
    CustomVoiceMessageInnerBubble voiceBubble;

    public ChatEventVoiceHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        // Same bubble id that ChatVoiceMessageHolder looks up.
        voiceBubble = (CustomVoiceMessageInnerBubble) itemView.findViewById(R.id.c_voice_message_inner_bubble);
    }

}
