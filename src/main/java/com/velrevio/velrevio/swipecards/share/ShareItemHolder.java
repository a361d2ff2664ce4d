/*
 * Shows one share target, a Chat or a Friend, as an avatar and a name, and keeps the bound object.
 * A tap posts that object in an ObjectPayload, and ShareProfileFragment.onElementClicked turns it
 * into a share.
 */
package com.velrevio.velrevio.swipecards.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ObjectPayload;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.ui.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private CircleImageView avatar;
    private TextView nameView;
    private Object item;

    public ShareItemHolder(View itemView) {
        super(itemView);
        this.avatar = (CircleImageView) itemView.findViewById(R.id.iv_share_profile);
        this.nameView = (TextView) itemView.findViewById(R.id.tv_share_profile_name);
        itemView.setOnClickListener(this);
    }

    /**
     * The item is stored before the type checks, so a click reports whatever was bound last. A
     * Chat shows its title and a Friend shows only its first name. Any other type updates the
     * stored item but leaves both views as they were.
     */
    public void bind(Object item) {
        this.item = item;
        if (item instanceof Chat) {
            Chat itemChat = (Chat) item;
            itemChat.displayImage(avatar);
            ViewUtils.setTextSafe(nameView, itemChat.getTitle());
        } else if (item instanceof Friend) {
            Friend friend = (Friend) item;
            friend.display(avatar);
            ViewUtils.setTextSafe(nameView, friend.getFirstName());
        }
    }

    @Override
    public void onClick(View v) {
        // The item is null until bind has run, and then a tap posts nothing.
        if (item != null) {
            BusProvider.getBus().post(new ObjectPayload(item));
        }
    }
}
