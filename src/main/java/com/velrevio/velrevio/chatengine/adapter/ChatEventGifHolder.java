/*
 * Holds the views of a GIF chat event, adding the GIF image and its loading bar to the status
 * views bound by ChatEventStatusHolder.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velrevio.velrevio.R;

/**
 * Chat Event Gif Holder.
 *
 */

public class ChatEventGifHolder extends ChatEventStatusHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Gif. */
    ImageView gif;

    /** Loading progress bar. */
    ProgressBar loading;

    /**
     * The super call binds the shared views first; this class keeps its own adapter field beside
     * the inherited one.
     */
    public ChatEventGifHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        gif = (ImageView) itemView.findViewById(R.id.iv_chat_gif);
        loading = (ProgressBar) itemView.findViewById(R.id.iv_chat_gif_loading);
    }

}
