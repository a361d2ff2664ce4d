/*
 * Shows friend chats, group chats and Friend items in a RecyclerView and, when selectable, tracks
 * which of them the user picks. Two id lists drive the display: preselectedIds, set from outside,
 * marks items already added, which are drawn blue and cannot be toggled, while selectedIds holds
 * the ids the user toggles through FriendViewHolder taps. allItems keeps the full list that each
 * FriendSearchTask filters, with results written back through setItems. The adapter registers on
 * the event bus when constructed, and release must be called to unregister it and drop its lists;
 * an EmptyMarker event clears the user's picks.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.EmptyMarker;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.views.HeaderFooterAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which displays list of friends and optionally allows for selection of the specified items
 */
public class FriendSelectAdapter extends HeaderFooterAdapter {

    //search task
    private FriendSearchTask searchTask;

    //ids selected by the user
    List<String> selectedIds = new ArrayList<>();

    //preselected item id's
    private List<String> preselectedIds;

    //all items
    List<Object> allItems;

    //selectable flag
    private boolean selectable;

    //initialization flag
    private boolean initialized;

    /**
     * Default constructor
     */
    public FriendSelectAdapter() {
        // The flag pairs this registration with the single unregister in release, so a second
        // release does not unregister again.
        if (!initialized) {
            initialized = true;

            BusProvider.getBus().register(this);
        }
    }

    /**
     * Cancel any running searches
     */
    private void cancelSearch() {
        if (searchTask != null) {
            // A cancelled task never applies its results, so an older query cannot overwrite the
            // results of the one started after it.
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    @Override
    public void release() {
        //cancel any running searches
        cancelSearch();

        //clear selected ids
        if (selectedIds != null) {
            selectedIds.clear();
            // After release selectedIds is null, and bindItem and FriendViewHolder.onClick read it
            // without a null check, so no binding or taps may follow release.
            selectedIds = null;
        }

        //clear pre selected ids
        if (preselectedIds != null) {
            preselectedIds.clear();
            preselectedIds = null;
        }

        //clear all items
        if (allItems != null) {
            allItems.clear();
            allItems = null;
        }

        if (initialized) {
            initialized = false;

            BusProvider.getBus().unregister(this);
        }

        super.release();
    }

    /**
     * Clear any search
     */
    public void clearSearch() {
        // Only a running task is cancelled; the rows set by the last finished search stay on
        // screen, because allItems is not put back.
        cancelSearch();
    }

    /**
     * Search list of items
     */
    public void search(String filter) {
        //cancel any running searches
        cancelSearch();

        //start new search
        searchTask = new FriendSearchTask(this, filter);
        // A new task is built on every call because an AsyncTask can run only once; execute runs
        // onPreExecute on the calling thread, which takes the snapshot of allItems.
        searchTask.execute();
    }

    /**
     * Set list of pre selected items
     */
    public void setPreselectedIds(List<String> preselectedIds) {
        if (preselectedIds != null) {
            if (this.preselectedIds == null) {
                this.preselectedIds = new ArrayList<>();
            }

            // The ids are copied, so later changes to the caller's list do not reach the adapter;
            // a null argument keeps the previous ids.
            this.preselectedIds.clear();
            this.preselectedIds.addAll(preselectedIds);
        }
    }

    /**
     * Set all items collection
     */
    public void setAllItems(List<Object> list) {
        if (list != null) {
            //original item set
            allItems = new ArrayList<>();
            // allItems is a separate copy and the caller's list goes to setItems as given; every
            // search starts from allItems, so an earlier search never narrows the next one.
            allItems.addAll(list);

            //current list set
            setItems(list);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (holder instanceof FriendViewHolder) {
                if (items.size() > position && position >= 0) {

                    FriendViewHolder viewHolder = (FriendViewHolder) holder;
                    Object item = items.get(position);
                    // The id used for selection is the friend's profile id for a friend chat, the
                    // chat id for a group chat and the profile id for a Friend; for any other chat
                    // it stays null, and then only the text colour and icon visibility are
                    // updated.
                    String participantId = null;
                    String name = null;

                    if (item instanceof Chat) {
                        //friend or group chat
                        Chat chat = (Chat) item;
                        name = chat.getTitle();
                        viewHolder.nameView.setText(name);

                        chat.displayImage(viewHolder.avatar);

                        //friend chat
                        if (chat.isFriend()) {
                            participantId = chat.getFriend().getProfileId();
                        } else if (chat.isGroup()) {
                            participantId = chat.getChatId();
                        }
                    } else if (item instanceof Friend) {
                        //friend
                        Friend friend = (Friend) item;
                        name = friend.getName();
                        viewHolder.nameView.setText(name);

                        friend.display(viewHolder.avatar);

                        participantId = friend.getProfileId();
                    }

                    // Reset on every bind because holders are recycled; only selectable group rows
                    // turn it back on below.
                    viewHolder.infoView.setVisibility(View.GONE);

                    //show / hide selectable icon
                    if (selectable) {
                        int textColor = VelrevioUtils.getColor(viewHolder.nameView.getContext(), R.color.text);
                        int iconResource = R.drawable.ic_choose_friend_selector;

                        if (participantId != null) {

                            //determine whether item is a group chat
                            boolean isGroup = false;
                            if (item instanceof Chat) {
                                Chat current = (Chat) item;
                                isGroup = current.isGroup();
                            }

                            //show group info
                            if (isGroup) {
                                viewHolder.infoView.setVisibility(View.VISIBLE);
                                viewHolder.infoView.setText(R.string.choose_friend_group_info);
                            }

                            //update display state
                            if (isSelected(item)) {
                                //pre selected item
                                textColor = VelrevioUtils.getColor(viewHolder.nameView.getContext(), R.color.blue);
                                // Preselection wins over the user's own toggle: an already added
                                // item is drawn blue with the filled icon, and a group shows the
                                // already added text in place of the plain group info.
                                iconResource = R.drawable.ic_choose_friend_selected;

                                //update message
                                if (isGroup) {
                                    viewHolder.infoView.setText(R.string.choose_friend_group_already_added);
                                }
                            } else {
                                //item selected by the user
                                if (selectedIds.contains(participantId)) {
                                    // User toggles are looked up by the id worked out above, so
                                    // for a group the chat id is what FriendViewHolder must store
                                    // in selectedIds.
                                    iconResource = R.drawable.ic_choose_friend_selector_selected;
                                }
                            }

                            //update view and text right away
                            viewHolder.iconView.setImageResource(iconResource);
                        }

                        //update text view
                        viewHolder.nameView.setTextColor(textColor);
                        // The icon visibility is read from selectable at bind time, so after
                        // setSelectable the rows change only when they are bound again.
                        viewHolder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.iconView.setVisibility(View.GONE);
                    }
                }
            } else if (holder instanceof PlaceholderViewHolder) {
                if (recyclerView != null) {
                    PlaceholderViewHolder viewHolder = (PlaceholderViewHolder) holder;

                    float height = recyclerView.getMeasuredHeight();
                    if (height > 0) {
                        // The placeholder is stretched to the list's measured height so it fills
                        // the screen; before the first layout the height is 0 and the minimum
                        // height is left as it is.
                        viewHolder.itemView.setMinimumHeight((int) height);
                    }
                }
            }
        }
    }

    /**
     * Is item part of pre selected items set
     *
     * @return is item selected
     */
    boolean isSelected(Object item) {
        // With preselectedIds null or empty, every item counts as not selected.
        boolean result = false;

        if (preselectedIds != null && preselectedIds.size() != 0) {
            if (item instanceof Chat) {
                Chat friend = (Chat) item;

                //friend chat
                if (friend.isFriend()) {
                    String participantId = friend.getFriend().getProfileId();
                    result = preselectedIds.contains(participantId);
                } else if (friend.isGroup()) {
                    // A group counts as already added only when every participant who has not left
                    // has a profile id in preselectedIds; for example, preselected a and b with a
                    // group of a, b and c gives false, while a group with no such participants
                    // stays true.
                    result = true;

                    //check individual participants
                    List<ChatParticipant> participants = friend.getNonLeftParticipants();
                    for (ChatParticipant participant : participants) {
                        String participantId = participant.getProfileId();
                        if (!preselectedIds.contains(participantId)) {
                            result = false;
                            break;
                        }
                    }
                }
            } else if (item instanceof Friend) {
                Friend friend = (Friend) item;

                String participantId = friend.getProfileId();
                result = preselectedIds.contains(participantId);
            }
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //2: invite item, 3: placeholder, anything else: friend item
        if (viewType == 2) {
            return createInviteHolder(parent);
        } else if (viewType == 3) {
            return createPlaceholderHolder(parent);
        } else {
            return createFriendHolder(parent);
        }
    }

    /**
     * Create friend view holder
     */
    private FriendViewHolder createFriendHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_add_friend_item, parent, false);
        return new FriendViewHolder(this, v);
    }

    /**
     * Create invite view holder
     *
     * @return view holder
     */
    private InviteViewHolder createInviteHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_choose_friend_invite_item, parent, false);
        return new InviteViewHolder(this, v);
    }

    /**
     * Create placeholder view holder
     *
     * @return view holder
     */
    private PlaceholderViewHolder createPlaceholderHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_add_friend_placeholder, parent, false);
        return new PlaceholderViewHolder(this, v);
    }

    /**
     * Mark items as selectable
     */
    public void setSelectable(boolean selectable) {
        // Only read in bindItem, so visible rows pick up a change only after they are rebound.
        this.selectable = selectable;
    }

    /**
     * Number of distinct pre selected, selected and additional ids
     */
    int countSelected(List<String> extraIds) {
        // Ids that appear in more than one list are counted once: preselected a and b, selected b
        // and c, and extra c and d give 4; preselectedIds itself is added without removing its own
        // repeats.
        List<String> selected = new ArrayList<>();

        if (preselectedIds != null) {
            selected.addAll(preselectedIds);
        }

        if (selectedIds != null) {
            for (String id : selectedIds) {
                if (!selected.contains(id)) {
                    selected.add(id);
                }
            }
        }

        if (extraIds != null) {
            for (String id : extraIds) {
                if (!selected.contains(id)) {
                    selected.add(id);
                }
            }
        }

        return selected.size();
    }

    /**
     * Respond to reset friends selections event
     */
    @Subscribe
    public void onResetFriendsList(EmptyMarker obj) {
        if (selectedIds != null) {
            // Only the user's picks are cleared; preselectedIds stay, and the full rebind redraws
            // every icon.
            selectedIds.clear();
        }

        //update
        notifyDataSetChanged();
    }
}
