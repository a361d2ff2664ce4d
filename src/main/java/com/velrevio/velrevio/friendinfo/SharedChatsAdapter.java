/*
 * Adapter for the participant row list of SharedChatsFragment. setParticipants copies the given
 * items into the adapter's own list and notifies the list, and each row binds a name and a
 * thumbnail. participants stays null until the first setParticipants call, and the count is 0
 * until then.
 */
package com.velrevio.velrevio.friendinfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;

import java.util.ArrayList;
import java.util.List;

class SharedChatsAdapter extends RecyclerView.Adapter {

    final SharedChatsFragment fragment;
    List<ChatParticipant> participants;

    SharedChatsAdapter(SharedChatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((SharedChatViewHolder) h, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setParticipants(List<ChatParticipant> participants) {

        // The list is created on the first call and cleared on later calls. Because addAll copies
        // the items, later changes to the caller's list never reach the adapter.
        if (this.participants == null) {
            this.participants = new ArrayList<>();
        } else {
            this.participants.clear();
        }

        // A null argument leaves the list empty, so getItemCount returns 0 and the fragment shows
        // its empty view.
        if (participants != null) {
            this.participants.addAll(participants);
        }

        notifyDataSetChanged();
    }

    public SharedChatViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_friend_info_shared_chat_item, parent, false);
        return new SharedChatViewHolder(this, view);
    }

    public void bindHolder(SharedChatViewHolder holder, int position) {

        // Guards against positions outside the current list, for example after setParticipants has
        // shrunk it.
        if (holder != null && participants != null && participants.size() > position && position >= 0) {

            final ChatParticipant p = participants.get(position);
            holder.name.setText(p.getName());
            p.displayThumbnail(holder.photo);
        }
    }

    @Override
    public int getItemCount() {
        return participants != null ? participants.size() : 0;
    }
}
