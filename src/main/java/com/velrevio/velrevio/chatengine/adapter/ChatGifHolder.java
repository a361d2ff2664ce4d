/*
 * Holds the views of a GIF message in the participant holder family, adding the GIF image and its
 * loading bar to the name and mask views of ChatParticipantMessageHolder.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;

/**
 * Chat Participant Gif Holder.
 *
 */

public class ChatGifHolder extends ChatParticipantMessageHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Gif. */
    ImageView gif;

    /** Loading progress bar. */
    ProgressBar loading;

    public ChatGifHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        // The ids match the ones ChatEventGifHolder uses.
        gif = (ImageView) itemView.findViewById(R.id.iv_chat_gif);
        loading = (ProgressBar) itemView.findViewById(R.id.iv_chat_gif_loading);
    }

}
