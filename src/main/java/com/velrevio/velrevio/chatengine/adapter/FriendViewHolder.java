/*
 * Handles a tap on a row of FriendSelectAdapter: it first posts the tapped item on the bus, then
 * toggles the item's id in the adapter's selectedIds unless the item is already preselected. An
 * add is refused with a toast when the distinct count of preselected, selected and this item's
 * recipient ids reaches the configured maximum. After a change it rebinds only that row and posts
 * a ParticipantIdCollector describing the added or removed item.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ObjectPayload;
import com.velrevio.velrevio.events.payloads.ParticipantIdCollector;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Friend view holder
 */
class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    //adapter
    final FriendSelectAdapter host;

    //avatar
    public CircleImageView avatar;

    //name
    public CustomTextView nameView;

    //info
    public CustomTextView infoView;

    //selectable icon
    public ImageView iconView;

    public FriendViewHolder(FriendSelectAdapter host, View itemView) {
        super(itemView);

        //adapter used to signal user actions
        this.host = host;

        //friends avatar
        avatar = (CircleImageView) itemView.findViewById(R.id.friends_item_image);

        //friends name
        nameView = (CustomTextView) itemView.findViewById(R.id.friends_tv_name);

        //info view
        infoView = (CustomTextView) itemView.findViewById(R.id.friends_tv_info);

        //selector icon
        iconView = (ImageView) itemView.findViewById(R.id.friends_iv_icon);

        //listen to user actions
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // The bounds check below also rejects -1, which getLayoutPosition returns while the holder
        // has no position.
        int position = getLayoutPosition();

        if (host.items.size() > position && position >= 0) {
            //get friend
            Object item = host.items.get(position);

            //broadcast clicked item
            BusProvider.getBus().post(new ObjectPayload(item));

            //is it a pre selected item
            if (host.isSelected(item)) {
                // The ObjectPayload above has still been posted for a preselected item; only the
                // toggle is skipped.
                return;
            }

            //extract participantId
            String participantId = null;
            if (item instanceof Chat) {
                Chat friend = (Chat) item;

                //friend chat
                if (friend.isFriend()) {
                    participantId = friend.getFriend().getProfileId();
                } else {
                    // Unlike bindItem, every chat that is not a friend chat uses its chat id here,
                    // not only group chats.
                    participantId = friend.getChatId();
                }
            } else if (item instanceof Friend) {
                Friend friend = (Friend) item;

                participantId = friend.getProfileId();
            }

            int count;

            if (participantId != null) {

                //collect recipients
                ParticipantIdCollector collector = new ParticipantIdCollector();

                //remove if already selected
                if (host.selectedIds.contains(participantId)) {
                    // Removal never checks the limit, so deselecting always succeeds.
                    collector.addExcluded(item);
                    host.selectedIds.remove(participantId);
                }

                //add to selected set
                else {
                    //add to recipients
                    collector.addRecipients(item);

                    //count recipients
                    count = host.countSelected(collector.getRecipientIds());

                    //validate max participants
                    if (AppPreferences.getMaxChatParticipants() <= count) {
                        // The check uses <=, so the count must stay below the maximum: with a
                        // maximum of 5, three distinct ids already chosen and a group adding two
                        // new ids, the count is 5 and the add is refused.
                        Context context = v.getContext();
                        if (context != null) {
                            Dialogs.showCenteredToast(context, context.getString(R.string.choose_friend_group_max_participants_achieved_msg));
                        }

                        //exit early
                        return;
                    }

                    // Only this one id is stored, even for a group whose recipients were counted
                    // one by one.
                    host.selectedIds.add(participantId);
                }

                //signaling single change in state
                host.notifyItemChanged(position);

                //broadcast updated list of selected recipients
                BusProvider.getBus().post(collector);
            }
        }
    }
}
