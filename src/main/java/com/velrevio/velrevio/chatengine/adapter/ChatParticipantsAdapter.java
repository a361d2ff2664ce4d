/*
 * Backs the participant list of one chat, shown either as a compact strip of avatars or as an
 * expanded list with names and actions. The isExpanded flag picks the holder class when rows are
 * created and toggles the advisors header, while refreshItems decides from the chat's role and
 * advisor state whether the add-option footer shows. Row actions are not handled here: taps post
 * ChatAction events on the bus for leaving, viewing a profile or removing an advisor. The notify
 * methods map profile ids to adapter positions, adding one when the header is present.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.events.ChatAction;
import com.velrevio.velrevio.chatengine.events.ChatMenuAction;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;
import com.velrevio.velrevio.views.HeaderFooterAdapter;

import java.util.List;

public class ChatParticipantsAdapter extends HeaderFooterAdapter {

    /**
     * Shared by every instance and computed on the first collapsed bind; zero means it has not
     * been measured yet.
     */
    private static int avatarMarginPx;

    Chat chat;

    View.OnClickListener clickListener;
    ItemActionListener advisorListener;
    private boolean isExpanded;
    /**
     * Read once at construction, so rows mark the signed-in user as me only by the profile id
     * current when the adapter was built.
     */
    private String currentProfileId;

    public ChatParticipantsAdapter(Chat chat, View.OnClickListener clickListener, ItemActionListener parentListener) {
        super();
        this.chat = chat;
        this.clickListener = clickListener;
        advisorListener = parentListener;
        currentProfileId = SessionManager.getInstance().getUser().getProfileId();
    }

    // region List Adapter
    @Override
    public void release() {
        // After release items is null, so bindItem skips participant rows and the notify methods
        // return early.
        if (items != null) {
            items.clear();
            items = null;
        }
        clickListener = null;
        advisorListener = null;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        if (holder == null)
            return;
        if (holder instanceof CollapsedParticipantHolder) {
            // The position indexes items directly; an out-of-range position or a released list
            // leaves the row unbound.
            if (items == null || items.size() <= position || position < 0)
                return;
            final ChatParticipant participant = (ChatParticipant) items.get(position);
            CollapsedParticipantHolder viewHolder = (CollapsedParticipantHolder) holder;
            if (avatarMarginPx == 0) {
                final Context context = viewHolder.itemView.getContext();
                float avatarSize = context.getResources().getDimension(R.dimen.circle_image_size_micro);
                float margin = context.getResources().getDimension(R.dimen.margin_micro);
                // Both dimensions come back in pixels and their sum is truncated; for example a 24
                // px avatar plus a 4 px margin gives a 28 px square for the avatar's parent.
                avatarMarginPx = (int)(avatarSize + margin);
            }
            ViewGroup.LayoutParams param = ((ViewGroup)viewHolder.avatar.getParent()).getLayoutParams();
            param.width = avatarMarginPx;
            param.height = avatarMarginPx;
            participant.displayThumbnail(viewHolder.avatar);
            // Both indicators are hidden first because holders are recycled; composing then takes
            // precedence over online, so at most one shows.
            viewHolder.onlineIndicator.setVisibility(View.GONE);
            viewHolder.composingIndicator.setVisibility(View.GONE);
            if (participant.isComposing()) {
                viewHolder.composingIndicator.setVisibility(View.VISIBLE);
            } else if (participant.isOnline()) {
                viewHolder.onlineIndicator.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof ExpandedParticipantHolder) {
            if (items == null || items.size() <= position || position < 0)
                return;
            final ChatParticipant participant = (ChatParticipant) items.get(position);
            final ExpandedParticipantHolder viewHolder = (ExpandedParticipantHolder) holder;
            // A null current profile id never counts as me.
            boolean isMe = (currentProfileId != null && currentProfileId.equals(participant.getProfileId()));
            participant.displayThumbnail(viewHolder.avatar);
            viewHolder.name.setText(isMe ? viewHolder.name.getContext().getString(R.string.me) :
                    participant.getName());
            // Visibility is reset before branching because a recycled holder may still carry the
            // other branch's state.
            viewHolder.leaveChat.setVisibility(View.GONE);
            viewHolder.removeContainer.setVisibility(View.VISIBLE);
            if (isMe) {
                viewHolder.leaveChat.setVisibility(View.VISIBLE);
                viewHolder.removeContainer.setVisibility(View.GONE);

                viewHolder.leaveChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusProvider.getBus().post(new ChatAction(ChatMenuAction.LEAVE_CHAT));
                    }
                });
                // The user's own row is not clickable: its background and row listener are
                // cleared, leaving only the leave button.
                viewHolder.container.setBackgroundResource(0);
                holder.itemView.setOnClickListener(null);
            } else {
            /*
            Add visit profile click and action
             */
                viewHolder.container.setBackgroundResource(R.drawable.bg_clickable_selector);
                if (holder.itemView != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusProvider.getBus().post(new ChatAction(ChatMenuAction.SEE_PROFILE, participant));
                        }
                    });
                }
            /*
            Only owner can remove advisors
             */
                if (chat.isRoleOwner()) {
                    viewHolder.removeText.setVisibility(View.VISIBLE);
                    viewHolder.removeIcon.setImageResource(R.drawable.ic_remove_participant_selector);
                    viewHolder.removeContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusProvider.getBus().post(new ChatAction(ChatMenuAction.REMOVE_ADVISOR, participant));
                        }
                    });
                } else {
                    viewHolder.removeText.setVisibility(View.GONE);
                    viewHolder.removeIcon.setImageResource(R.drawable.ic_info);
                }
            }

            // The last participant row loses its bottom border only when no footer follows it.
            if (items != null && position == items.size() - 1 && !hasFooter()) {
                viewHolder.containerInner.setBackgroundResource(0);
            } else {
                viewHolder.containerInner.setBackgroundResource(R.drawable.bg_transparent_bottom_border);
            }
        } else if (holder instanceof AdvisorsHeaderHolder) {
            AdvisorsHeaderHolder viewHolder = (AdvisorsHeaderHolder) holder;
            // The header formats the current advisor count against the slot count from
            // preferences, for example 2 of 5.
            final int numOfAdvisors = chat.getNumOfCurrentAdvisors();
            final int totalNumOfAdvisors = AppPreferences.getAvailableParticipantSlots();
            viewHolder.advisorsHeader.setText(Velrevio.getInstance().getString(R.string.chat_advisors_header, numOfAdvisors, totalNumOfAdvisors));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 builds the advisors header, 1 a participant row and 2 the add-option row; any
        // other type returns null. The layout depends on isExpanded at creation time, and bindItem
        // handles either participant holder class.
        switch (viewType) {
            case 0:
                holder = createHeaderHolder(parent);
                break;
            case 1:
                holder = (isExpanded ? createExpandedHolder(parent) : createCollapsedHolder(parent));
                break;
            case 2:
                holder = (isExpanded ? createExpandedAddHolder(parent) : createCollapsedAddHolder(parent));
                break;
            default:
                break;
        }

        return holder;
    }

    private RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AdvisorsHeaderHolder(this, inflater.inflate(R.layout.v_chat_item_expanded_advisor_header, parent, false));
    }

    private RecyclerView.ViewHolder createCollapsedHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CollapsedParticipantHolder(this, inflater.inflate(R.layout.v_chat_item_collapsed_advisor, parent, false));
    }

    private RecyclerView.ViewHolder createExpandedHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ExpandedParticipantHolder(this, inflater.inflate(R.layout.v_chat_item_expanded_advisor, parent, false));
    }

    private RecyclerView.ViewHolder createCollapsedAddHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AdvisorBarOptionViewHolder(this, inflater.inflate(R.layout.v_chat_item_collapsed_advisor_add_option, parent, false));
    }

    private RecyclerView.ViewHolder createExpandedAddHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ChatEventHeaderHolder(this, inflater.inflate(R.layout.v_chat_item_expanded_advisor_add_option, parent, false));
    }
    // endregion

    // region Getters & Setters
    public void setParticipants(List<ChatParticipant> participants) {
        // A null list is ignored; otherwise the contents are replaced in place and no change
        // notification is sent here.
        if (participants == null)
            return;
        items.clear();
        items.addAll(participants);
    }

    public void setExpanded(boolean expanded) {

        // The header follows the expanded state, and the footer is re-evaluated because its rule
        // also depends on that state.
        this.isExpanded = expanded;
        if (this.isExpanded) {
            showHeader();
        } else {
            hideHeader();
        }
        refreshItems();
    }

    public void refreshItems() {
        // The footer shows only for an owner who can still add advisors and, when collapsed, only
        // while the chat has no advisors; a collapsed owner chat that already has advisors hides
        // it.
        if (chat == null || !chat.isRoleOwner() || !chat.canAddAdvisors() ||
                (!isExpanded && chat.hasAdvisors())) {
            hideFooter();
        } else {
            showFooter();
        }
    }

    public void notifyParticipantChanged(final String participantProfileId) {
        if (items == null || participantProfileId == null)
            return;
        // Adapter positions shift by one when the header shows; with the header, the third
        // participant is at position 3. Only the first matching participant is refreshed.
        int pos = hasHeader() ? 1 : 0;
        for (ChatParticipant item : (List<ChatParticipant>) (List) items) {
            if (participantProfileId.equals(item.getProfileId())) {
                notifyItemChanged(pos);
                return;
            }
            pos ++;
        }
    }

    /**
     * Unlike notifyParticipantChanged, every participant whose id is in the list is refreshed.
     */
    public void notifyParticipantsChanged(final List<String> participantIds) {
        if (items == null || participantIds == null || participantIds.size() == 0)
            return;
        int pos = hasHeader() ? 1 : 0;
        for (ChatParticipant item : (List<ChatParticipant>) (List) items) {
            if (participantIds.contains(item.getProfileId())) {
                notifyItemChanged(pos);
            }
            pos ++;
        }
    }

    /**
     * The new participants must already be in items; each one's adapter position is reported as
     * inserted.
     */
    public void notifyParticipantsInserted(final List<String> participantIds) {
        if (items == null || participantIds == null || participantIds.size() == 0)
            return;
        int pos = hasHeader() ? 1 : 0;

        for (ChatParticipant item : (List<ChatParticipant>) (List) items) {
            if (participantIds.contains(item.getProfileId())) {
                notifyItemInserted(pos);
            }
            pos ++;
        }
    }

}
