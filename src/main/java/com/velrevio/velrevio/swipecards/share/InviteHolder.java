/*
 * Shows the header row that invites friends. A tap is not handled here: it posts a
 * PlaceholderEvent, and ShareProfileFragment answers it by opening the invite flow.
 */
package com.velrevio.velrevio.swipecards.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.PlaceholderEvent;

public class InviteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public InviteHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        BusProvider.getBus().post(new PlaceholderEvent());
    }
}
