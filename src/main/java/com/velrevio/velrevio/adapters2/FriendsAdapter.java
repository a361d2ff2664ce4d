/*
 * Fills a sectioned RecyclerView with an invite header, section titles, friend rows and an empty
 * placeholder. The SectionedAdapter base chooses the row kinds and calls the four create methods
 * and bindItem. This class inflates each kind of holder and binds it by its class. The searching
 * flag, set by FriendsListFragment, switches the placeholder between a no-results title and the
 * invite prompt.
 */
package com.velrevio.velrevio.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.models.Friend;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.views.Section;
import com.velrevio.velrevio.views.SectionedAdapter;
import com.velrevio.velrevio.views.TitleView;

import java.util.Iterator;

public class FriendsAdapter extends SectionedAdapter {

    /**
     * True while search results are shown. bindItem reads it for the empty row, and
     * FriendsListFragment.loadFriends reads it to skip reloading the full list.
     */
    private boolean searching;

    // Whether the friend row at this position gets a bottom border
    private boolean hasBottomBorder(int position) {
        boolean bottomBorder = false;
        int pos = 0;
        // pos is the position where the current section's block starts, 1 when the header is
        // shown. A position inside a block returns true unless it equals pos + size and more
        // sections follow. Example: header shown, visible sections of 3 and 2 friends. The first
        // block is 1..4, so 4 is false and 1..3 are true. pos then becomes 5, making the second
        // block 5..7. Empty sections are skipped.
        if (shouldShowHeader()) {
            pos = 1;
        }
        for (Iterator<Section> iterator = sections.iterator(); iterator.hasNext(); ) {
            Section section = iterator.next();
            if (section.items.size() > 0 && pos <= position && pos + section.items.size() >= position) {
                if (position - pos == section.items.size() && iterator.hasNext()) {
                    bottomBorder = false;
                } else {
                    bottomBorder = true;
                }
                break;
            }
            if (section.items.size() > 0) {
                // A visible section takes one extra row for its title, so pos moves past it before
                // adding the friend rows.
                if (section.visible)
                    pos++;
                pos += section.items.size();
            }
        }
        return bottomBorder;
    }

    public boolean isSearching() {
        return searching;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof InviteHeaderViewHolder) {
            InviteHeaderViewHolder inviteHeader = (InviteHeaderViewHolder) holder;
            // The header drops its own border when the row right after it has view type 2, and
            // keeps the border otherwise.
            if (getItemViewType(i + 1) == 2)
                inviteHeader.inviteText.setBackgroundResource(0);
            else
                inviteHeader.inviteText.setBackgroundResource(R.drawable.bg_transparent_bottom_border);
        } else if (holder instanceof FriendViewHolder) {
            FriendViewHolder friendsHolder = (FriendViewHolder) holder;
            Friend friend = (Friend) getItem(i);
            // When getItem returns null, nothing in the holder is rebound.
            if (friend != null) {
                boolean bottomBorder = hasBottomBorder(i);
                friendsHolder.nameText.setText(friend.getName());
                friend.display(friendsHolder.avatarImage);
                // Both branches set a background so that a recycled holder never keeps the
                // previous row's border.
                if (bottomBorder)
                    ((FriendViewHolder) holder).nameContainer.setBackgroundResource(R.drawable.bg_transparent_bottom_border);
                else
                    ((FriendViewHolder) holder).nameContainer.setBackgroundResource(0);
                // GONE rather than INVISIBLE, so a friend who is not new leaves no empty gap
                // beside the name.
                friendsHolder.newIcon.setVisibility(friend.isNew() ? View.VISIBLE : View.GONE);
            }
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            float remainingHeight = getRemainingHeight();

            // The placeholder is stretched to fill the rest of the list. A zero or negative
            // remaining height leaves whatever minimum height the view already had.
            if (remainingHeight > 0) {
                emptyViewHolder.itemView.setMinimumHeight((int) remainingHeight);
            }

            // Search mode shows only the no-results title. List mode restores the button and
            // description, because the holder may be recycled from a search bind.
            if (searching) {
                emptyViewHolder.actionButton.setVisibility(View.GONE);
                emptyViewHolder.titleText.setText(emptyViewHolder.titleText.getContext().getString(R.string.friends_empty_search));
                emptyViewHolder.descriptionText.setVisibility(View.GONE);
            } else {
                emptyViewHolder.actionButton.setVisibility(View.VISIBLE);
                emptyViewHolder.titleText.setText(StringUtils.getGenderedString("friends_empty_list_title"));
                emptyViewHolder.descriptionText.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder header = (ItemViewHolder) holder;
            String item = getSectionTitle(i);
            header.row.setColor(R.color.pink);
            header.titleView.setText(item);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int position) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_friends_header_invite, parent, false);
        return new InviteHeaderViewHolder(this, view1);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int position) {
        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_friends_item, parent, false);
        return new FriendViewHolder(this, view1);
    }

    @Override
    protected RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent, int position) {
        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_placeholder_empty, parent, false);
        return new EmptyViewHolder(this, view1);
    }

    @Override
    protected RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent, int position) {
        // Section title rows are built in code rather than inflated, with their lines shown.
        TitleView view = new TitleView(parent.getContext());
        view.setLinesVisibility(true);
        return new ItemViewHolder(this, view);
    }

    /**
     * Nothing is rebound here. The new mode appears on the next notifyDataSetChanged, which
     * FriendsListFragment triggers when results arrive.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
    }
}
