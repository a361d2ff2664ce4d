/*
 * Holds the views of an image chat event: the status views from ChatEventStatusHolder plus one
 * rounded image view.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.RoundedImageView;

/**
 * Chat Event Image Holder.
 *
 */

public class ChatEventImageHolder extends ChatEventStatusHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Image. */
    RoundedImageView image;

    public ChatEventImageHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        // Looked up by the same id that ChatImageHolder uses.
        image = (RoundedImageView) itemView.findViewById(R.id.iv_chat_image);
    }

}
