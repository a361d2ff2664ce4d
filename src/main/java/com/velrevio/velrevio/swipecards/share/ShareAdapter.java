/*
 * Builds the holders for the share list and binds data only to item rows. getItemViewType is not
 * overridden here, so the type numbers and the mapping from positions to items come from
 * HeaderFooterAdapter. Item rows receive a Chat or a Friend from getItem and show it through
 * ShareItemHolder.
 */
package com.velrevio.velrevio.swipecards.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.HeaderFooterAdapter;

public class ShareAdapter extends HeaderFooterAdapter {


    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Only item rows carry data; the invite header and the placeholder have nothing to bind.
        if (holder != null && holder instanceof ShareItemHolder) {
            ((ShareItemHolder) holder).bind(getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // view types: 0 invite header, 1 item, 3 empty placeholder
        switch (viewType) {
            case 0:
                holder = createInviteHolder(parent);
                break;
            case 1:
                holder = createItemHolder(parent);
                break;
            case 3:
                holder = createPlaceholderHolder(parent);
                break;
            default:
                break;
        }
        return holder;
    }

    private RecyclerView.ViewHolder createInviteHolder(ViewGroup parent) {
        return new InviteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_share_profile_invite_item, parent, false));
    }

    private RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        return new ShareItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_share_profile_item, parent, false));
    }

    private RecyclerView.ViewHolder createPlaceholderHolder(ViewGroup parent) {
        return new PlaceholderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_share_profile_placeholder, parent, false));
    }
}
