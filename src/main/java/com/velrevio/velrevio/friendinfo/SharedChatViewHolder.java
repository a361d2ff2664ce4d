/*
 * Holds the photo and name views of one shared-chat row and turns a tap on the row into a
 * ParticipantPayload posted on the app bus. FriendInfoFragment answers that payload with an action
 * dialog.
 */
package com.velrevio.velrevio.friendinfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ParticipantPayload;
import com.velrevio.velrevio.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class SharedChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final SharedChatsAdapter adapter;
    CircleImageView photo;
    CustomTextView name;

    public SharedChatViewHolder(SharedChatsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.photo = (CircleImageView) itemView.findViewById(R.id.iv_shared_chat_photo);
        this.name = (CustomTextView) itemView.findViewById(R.id.tv_shared_chat_name);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int pos = getLayoutPosition();
        // getLayoutPosition can be -1 when the row has no layout position. The bounds check turns
        // that, or any stale position, into a null participant, which is still posted and then
        // ignored by the subscriber.
        final ChatParticipant p = adapter.participants != null && adapter.participants.size() > pos && pos >= 0 ? adapter.participants.get(pos) : null;
        BusProvider.getBus().post(new ParticipantPayload(p));
    }
}
