/*
 * Holds the views of one friend row and turns taps into FriendSelection events on the shared bus.
 * A tap on the row posts the friend alone. A tap on the info icon posts it with a true flag, which
 * FriendsListFragment reads to open the friend's info screen instead of a chat. Neither listener
 * keeps a Friend reference.
 */
package com.velrevio.velrevio.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.FriendSelection;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final FriendsAdapter adapter;

    public CustomTextView nameText;
    public CircleImageView avatarImage;
    public LinearLayout nameContainer;
    public ImageView infoIcon;
    public ImageView newIcon;

    public FriendViewHolder(final FriendsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        nameContainer = (LinearLayout) itemView.findViewById(R.id.friends_ll_name);
        nameText = (CustomTextView) itemView.findViewById(R.id.friends_tv_name);
        avatarImage = (CircleImageView) itemView.findViewById(R.id.friends_item_image);
        infoIcon = (ImageView) itemView.findViewById(R.id.friends_iv_info_icon);
        newIcon = (ImageView) itemView.findViewById(R.id.friends_iv_new_icon);

        itemView.setOnClickListener(this);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because a recycled holder may now show a
                // different friend than when it was created.
                int position = getLayoutPosition();
                Friend friend = (Friend)adapter.getItem(position);
                BusProvider.getBus().post(new FriendSelection(friend, true));
            }
        });
    }

    @Override
    public void onClick(View view) {
        int position = getLayoutPosition();
        Friend friend = (Friend)adapter.getItem(position);
        BusProvider.getBus().post(new FriendSelection(friend));
    }
}
