/*
 * Holds the views of a voice message in the participant holder family, adding the inner voice
 * message bubble to the name and mask views of ChatParticipantMessageHolder.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.voicemessage.views.CustomVoiceMessageInnerBubble;

/**
 * Chat Participant Voice Message Holder.
 *
 */

public class ChatVoiceMessageHolder extends ChatParticipantMessageHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Voice bubble. */
    CustomVoiceMessageInnerBubble voiceBubble;

    public ChatVoiceMessageHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        voiceBubble = (CustomVoiceMessageInnerBubble) itemView.findViewById(R.id.c_voice_message_inner_bubble);
    }

}
