/*
 * Binds the invite row at the top of the friends list. A tap anywhere on it posts a
 * PlaceholderEvent, the same event the empty placeholder button posts, so FriendsListFragment runs
 * one invite flow for both. FriendsAdapter.bindItem sets its bottom border.
 */
package com.velrevio.velrevio.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.PlaceholderEvent;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.views.CustomTextView;

class InviteHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final FriendsAdapter adapter;
    public CustomTextView inviteText;

    public InviteHeaderViewHolder(FriendsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
        inviteText = (CustomTextView) itemView.findViewById(R.id.friends_header_tv_invite);
        inviteText.setText(StringUtils.getGenderedString("friends_invite"));
    }

    @Override
    public void onClick(View v) {
        BusProvider.getBus().post(new PlaceholderEvent());
    }
}
