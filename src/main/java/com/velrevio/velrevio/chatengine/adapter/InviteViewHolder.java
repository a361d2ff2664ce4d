/*
 * Shows the invite row with text from StringUtils.getGenderedString and, when tapped, posts a
 * PlaceholderEvent on the bus for whatever handles invites.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.PlaceholderEvent;
import com.velrevio.velrevio.ui.StringUtils;

/**
 * View holder used to display invite
 */
class InviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    //adapter
    final FriendSelectAdapter host;

    public InviteViewHolder(FriendSelectAdapter host, View itemView) {
        super(itemView);

        this.host = host;

        //listen to user actions
        itemView.setOnClickListener(this);

        //update invite text
        TextView invite = (TextView) itemView.findViewById(R.id.tv_friends_invite);
        if (invite != null) {
            // The text view may be absent from the layout; the row then keeps its layout text and
            // still responds to taps.
            String text = StringUtils.getGenderedString("friends_invite");
            invite.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        BusProvider.getBus().post(new PlaceholderEvent());
    }
}
