/*
 * Root holder for every chat message row: it binds the date, date separator, text date and bubble
 * views that both the event and participant holder branches inherit.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

/**
 * Chat Message Holder.
 *
 */
class ChatMessageHolder extends RecyclerView.ViewHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Date. */
    CustomTextView date;

    LinearLayout separator;

    /** Message Date. */
    CustomTextView textDate;

    /** Bubble container. */
    LinearLayout bubbleContainer;

    /** Bubble. */
    RelativeLayout bubble;

    /**
     * Each lookup returns null when the inflated layout lacks that id, so subclasses whose layouts
     * omit a view must check the field before use.
     */
    public ChatMessageHolder(final ChatAdapter adapter, final View itemView) {
        super(itemView);
        this.adapter = adapter;

        date = (CustomTextView) itemView.findViewById(R.id.tv_chat_date);
        separator = (LinearLayout) itemView.findViewById(R.id.ll_chat_date_separator);
        textDate = (CustomTextView) itemView.findViewById(R.id.tv_chat_text_date);
        bubbleContainer = (LinearLayout) itemView.findViewById(R.id.ll_bubble);
        bubble = (RelativeLayout) itemView.findViewById(R.id.rl_bubble);
    }

}
