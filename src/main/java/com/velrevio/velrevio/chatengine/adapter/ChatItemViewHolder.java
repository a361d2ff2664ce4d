/*
 * Holds the views of one chat row and turns its taps and long presses into calls on the parent
 * adapter. Both listeners go through notifyChatAction, which looks up the Chat at the holder's
 * current position in the adapter's items list: a tap calls onChatSelected and a long press calls
 * onChatAction.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.views.CustomTextView;
import com.velrevio.velrevio.views.NotificationView;
import com.rockerhieu.emojicon.EmojiconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

class ChatItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The parent adapter whose items list and callbacks receive this row's clicks.
     */
    final BaseChatListAdapter adapter;

    public CircleImageView avatarView;

    public CustomTextView nameText;
    public CustomTextView friendNameText;

    public EmojiconTextView lastEventText;
    public CustomTextView lastEventDateText;
    public NotificationView pendingEventsView;
    public RelativeLayout multiImageLayout;
    public CircleImageView smallLeftImage;
    public CircleImageView smallRightImage;
    public ImageView  advisorsIcon;
    public ImageView  newBoomIcon;

    public ChatItemViewHolder(final BaseChatListAdapter parentAdapter, final View itemView) {
        super(itemView);
        adapter = parentAdapter;
        // Each view is looked up once here and kept for reuse on every bind; the casts require the
        // layout's ids to have these view types.
        avatarView = (CircleImageView) itemView.findViewById(R.id.chats_item_image);
        nameText = (CustomTextView) itemView.findViewById(R.id.chats_tv_name);
        friendNameText = (CustomTextView) itemView.findViewById(R.id.chats_tv_friend_name);
        lastEventText = (EmojiconTextView) itemView.findViewById(R.id.chats_tv_last_event);
        lastEventDateText = (CustomTextView) itemView.findViewById(R.id.chats_tv_last_event_date);
        pendingEventsView = (NotificationView) itemView.findViewById(R.id.chats_tv_num_pending_events);
        multiImageLayout = (RelativeLayout) itemView.findViewById(R.id.rl_chats_multiple_image);
        smallLeftImage = (CircleImageView) itemView.findViewById(R.id.chats_iv_small_left);
        smallRightImage = (CircleImageView) itemView.findViewById(R.id.chats_iv_small_right);
        advisorsIcon = (ImageView) itemView.findViewById(R.id.chats_iv_advisors);
        newBoomIcon = (ImageView) itemView.findViewById(R.id.chats_iv_new_boom);
        // The holder itself listens on the whole row, so any tap or long press on the item reaches
        // notifyChatAction.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    private void notifyChatAction(boolean longClick) {
        // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed or rebound, and
        // the list may have shrunk; the range check skips both cases instead of throwing.
        final int pos = getAdapterPosition();
        if (pos >= 0 && pos < adapter.items.size()) {
            // The cast requires the entry at this position to be a Chat.
            Chat chat = (Chat) adapter.items.get(pos);
            if (longClick)
                adapter.onChatAction(chat);
            else
                adapter.onChatSelected(chat);
        }
    }

    @Override
    public void onClick(View view) {
        notifyChatAction(false);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so the view does not also deliver a click
        // on release.
        notifyChatAction(true);
        return true;
    }
}
