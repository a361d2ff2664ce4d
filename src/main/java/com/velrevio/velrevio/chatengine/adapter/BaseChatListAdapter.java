/*
 * Abstract RecyclerView adapter that lists chats, one row per Chat, or shows a placeholder row
 * whose texts depend on the sort order. setFilter and setChatService both call load, which does
 * nothing until a chat service is set and otherwise cancels the previous ChatSearchTask and runs a
 * new one built from this adapter. Subclasses supply the placeholder layout and the selection,
 * action and refresh callbacks; release cancels loading and drops the items, filter and mode.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.views.HeaderFooterAdapter;

import java.util.List;

/**
 * Base Adapter for filterable chat list
 *
 */
public abstract class BaseChatListAdapter extends HeaderFooterAdapter {
    /**
     * Only stores the sort order; no load starts until setChatService is called.
     */
    public BaseChatListAdapter(final ChatSortOrder mode) {
        this.mode = mode;
    }

    @Override
    public void release() {
        cancelLoad();

        // Clears and drops the item list; with mode then set to null, a later bind would take the
        // friends placeholder branch.
        if (items != null) {
            items.clear();
            items = null;
        }

        filter = null;
        mode = null;
    }

    /**
     * Every other view type gets a chat row holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 3 is the empty-list placeholder
        if (viewType == 3) {
            return createPlaceholderHolder(parent);
        } else {
            return createChatRowHolder(parent);
        }

    }

    private RecyclerView.ViewHolder createChatRowHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.v_chats_list_item, parent, false);
        return new ChatItemViewHolder(this, view);
    }

    /**
     * Protected so subclasses can supply another placeholder holder; by default it inflates the
     * getItemLayout layout without attaching it, leaving that to RecyclerView.
     */
    protected RecyclerView.ViewHolder createPlaceholderHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(getItemLayout(), parent, false);
        return new EmptyPlaceholderViewHolder(this, view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder vHolder, int position) {

        if (vHolder instanceof EmptyPlaceholderViewHolder) {
            EmptyPlaceholderViewHolder holder = (EmptyPlaceholderViewHolder) vHolder;
            // Stretches the placeholder to the list's measured height so it fills the visible
            // area; before the first layout pass the height is 0 and the minimum height stays
            // unchanged.
            if (recyclerView != null) {
                float h = recyclerView.getMeasuredHeight();
                if (h > 0)
                    holder.itemView.setMinimumHeight((int) h);
            }
            Context context = holder.descriptionText.getContext();
            if (context != null) {
                String title, description, buttonText;
                // DATES uses plain string resources; any other mode, including null, uses gendered
                // strings looked up by key.
                if (mode == ChatSortOrder.DATES) {
                    title = context.getString(R.string.placeholder_chats_dates_title);
                    description = context.getString(R.string.placeholder_chats_dates_description);
                    buttonText = context.getString(R.string.placeholder_chats_dates_button);
                } else {
                    title = StringUtils.getGenderedString("placeholder_chats_friends_title");
                    description = StringUtils.getGenderedString("placeholder_chats_friends_description");
                    buttonText = StringUtils.getGenderedString("placeholder_chats_friends_button");
                }

                // Each text view may be absent from the placeholder layout, so a null one is
                // skipped.
                if (holder.titleText != null)
                    holder.titleText.setText(title);

                if (holder.descriptionText != null)
                    holder.descriptionText.setText(description);

                if (holder.placeholderButton != null)
                    holder.placeholderButton.setText(buttonText);
            }
        } else if (vHolder instanceof ChatItemViewHolder) {
            ChatItemViewHolder viewHolder = (ChatItemViewHolder)vHolder;
            Context context = viewHolder.nameText.getContext();
            Chat chat = (Chat) items.get(position);

            ChatEvent lastEvent = chat.getLastRelevantEvent();
            List<ChatParticipant> participants = chat.getParticipants();

            viewHolder.nameText.setText(chat.getTitle());
            // The preview text follows the first matching kind in the order image, info, shared
            // profile, GIF, voice, then plain text; an image gets a fixed symbol, a space and the
            // localized image label.
            if (lastEvent != null) {
                if(lastEvent.isImage()){
                    viewHolder.lastEventText.setText("\uD83D\uDCF7 "+context.getString(R.string.chat_image_message));
                }else if(lastEvent.isInfo()){
                    viewHolder.lastEventText.setText(lastEvent.getInfoText(context, participants));
                }else if(lastEvent.isSharedProfile()){
                    viewHolder.lastEventText.setText(lastEvent.getSharedProfileEventText(context));
                }else if (lastEvent.isGif()) {
                    viewHolder.lastEventText.setText(lastEvent.getSentGifEventText(context));
                } else if (lastEvent.isVoiceMessage()) {
                    viewHolder.lastEventText.setText(lastEvent.getSentVoiceMessageEventText(context));
                } else {
                    viewHolder.lastEventText.setText(lastEvent.getText());
                }
            } else {
                viewHolder.lastEventText.setText(R.string.chat_empty_message);
            }

            //name
            if (lastEvent != null && participants != null && participants.size() > 1
                    && (lastEvent.isText() || lastEvent.isImage())) {
                // The sender prefix shows only when there is more than one participant and only
                // for text or image events: an own message gives the 'me' string plus a colon, and
                // another's gives the sender name plus a colon.
                viewHolder.friendNameText.setText((lastEvent.isMine() ? context.getString(R.string.chat_participant_me) : lastEvent.getParticipantName()) + ":");
                viewHolder.friendNameText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.friendNameText.setVisibility(View.GONE);
            }
            // Badge rules: 3 pending events show '3' and a blue date; an unseen chat with none
            // pending shows an empty badge and a blue date; otherwise there is no badge and the
            // date is grey.
            if (chat.getNumPendingEvents() > 0) {
                viewHolder.pendingEventsView.setText("" + chat.getNumPendingEvents());
                viewHolder.pendingEventsView.setVisibility(View.VISIBLE);
                viewHolder.lastEventDateText.setTextColor(VelrevioUtils.getColor(viewHolder.lastEventDateText.getContext(), R.color.blue));
            } else if (!chat.isSeen()) {
                viewHolder.pendingEventsView.setText("");
                viewHolder.pendingEventsView.setVisibility(View.VISIBLE);
                viewHolder.lastEventDateText.setTextColor(VelrevioUtils.getColor(viewHolder.lastEventDateText.getContext(), R.color.blue));
            } else {
                viewHolder.pendingEventsView.setVisibility(View.GONE);
                viewHolder.lastEventDateText.setTextColor(VelrevioUtils.getColor(viewHolder.lastEventDateText.getContext(), R.color.grey_warm));
            }
            // Must run after the badge step: a date chat with no event yet shows the new icon and
            // hides any badge set above.
            if (lastEvent == null && chat.isDate()) {
                viewHolder.newBoomIcon.setVisibility(View.VISIBLE);
                viewHolder.pendingEventsView.setVisibility(View.GONE);
            } else {
                viewHolder.newBoomIcon.setVisibility(View.GONE);
            }

            //date
            final String dateString = chat.getBeautifulLastVisibleDate(context);
            viewHolder.lastEventDateText.setText(dateString);
            //Avatar
            if (participants == null || participants.size() == 0) {
                viewHolder.avatarView.setImageDrawable(null);
                viewHolder.avatarView.setVisibility(View.GONE);
                viewHolder.multiImageLayout.setVisibility(View.GONE);
            } else if (chat.isDate() && chat.isRoleAdvisor()) {
                viewHolder.avatarView.setVisibility(View.GONE);
                viewHolder.multiImageLayout.setVisibility(View.VISIBLE);
                chat.displayImages(viewHolder.smallLeftImage, viewHolder.smallRightImage);
            } else {
                chat.displayImage(viewHolder.avatarView);
                viewHolder.avatarView.setVisibility(View.VISIBLE);
                viewHolder.multiImageLayout.setVisibility(View.GONE);

            }
            // The advisors icon shows only for the owner of a date chat that has advisors.
            if (chat.isRoleOwner() && chat.isDate() && chat.hasAdvisors()) {
                viewHolder.advisorsIcon.setVisibility(View.VISIBLE);
            } else
                viewHolder.advisorsIcon.setVisibility(View.GONE);
        }
    }

    protected abstract int getItemLayout();

    /**
     * Callbacks left to subclasses; this class never calls them itself.
     */
    protected abstract void onChatSelected(final Chat item);

    protected abstract void onChatAction(final Chat item);

    protected abstract void onDataRefreshed();

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unlike cancelLoad, detaching also drops the task reference.
        if (loadTask!=null){
            loadTask.cancel(true);
            loadTask=null;
        }
    }

    String filter;

    /**
     * Cancels the task but keeps the reference, so the next load cancels it again before replacing
     * it.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Every filter change reloads, but only once a chat service is set.
     */
    public void setFilter(final String filter) {
        this.filter = filter;
        load();
    }

    /**
     * A no-op without a chat service; otherwise the previous task is cancelled and a new one,
     * built from this adapter, is executed.
     */
    public void load() {
        if (chatService != null) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new ChatSearchTask(this);
            loadTask.execute();
        }
    }

    private ChatSearchTask loadTask;
    ChatService chatService;

    /**
     * Triggers a load at once, even if the same service was already set.
     */
    public void setChatService(ChatService service) {
        this.chatService = service;
        load();
    }

    ChatSortOrder mode;
}
