/*
 * Holds the views of an image message in the participant holder family, adding one rounded image
 * view to the name and mask views of ChatParticipantMessageHolder.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.RoundedImageView;

/**
 * Chat Participant Image Holder.
 *
 */

public class ChatImageHolder extends ChatParticipantMessageHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Image. */
    RoundedImageView image;

    public ChatImageHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        image = (RoundedImageView) itemView.findViewById(R.id.iv_chat_image);
    }

}
