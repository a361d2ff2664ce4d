/*
 * Holds one participant row in the expanded participant list: avatar, name, a leave-chat text, a
 * remove area with its own icon and text, and the outer and inner row containers.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Expanded Participant Holder.
 *
 */
class ExpandedParticipantHolder extends RecyclerView.ViewHolder {

    /** Parent adapter. */
    final ChatParticipantsAdapter adapter;

    /** Avatar. */
    public CircleImageView avatar;

    /** Name. */
    public CustomTextView name;

    /** Leave Chat */
    public CustomTextView leaveChat;

    /** Remove text container. */
    public ViewGroup removeContainer;

    /** Container. */
    public ViewGroup container;
    /** Container inner. */
    public ViewGroup containerInner;

    /** Remove icon. */
    public ImageView removeIcon;
    /** Remove text. */
    public TextView removeText;
    /**
     * Default constructor, binds views.
     *
     * @param adapter {@link ChatParticipantsAdapter}
     * @param itemView {@link View} root view
     */
    public ExpandedParticipantHolder(final ChatParticipantsAdapter adapter, final View itemView) {
        super(itemView);
        this.adapter = adapter;

        // All views are looked up once here; an id missing from the inflated layout leaves its
        // field null.
        avatar = (CircleImageView) itemView.findViewById(R.id.iv_expanded_participant);
        name = (CustomTextView) itemView.findViewById(R.id.tv_expanded_participant);
        // The remove area is bound as a container and, further down, as its separate text and
        // icon, so each can be changed on its own.
        removeContainer = (ViewGroup) itemView.findViewById(R.id.vg_remove_participant);
        // leaveChat sits between the remove lookups but is a separate text view with its own id.
        leaveChat= (CustomTextView) itemView.findViewById(R.id.tv_leave_chat);
        // The outer and inner containers are held as separate fields.
        container = (ViewGroup) itemView.findViewById(R.id.ll_expanded_participant_container);
        containerInner=(ViewGroup)itemView.findViewById(R.id.ll_expanded_participant_container_inner);
        removeText=(TextView)itemView.findViewById(R.id.tv_remove_participant);
        removeIcon=(ImageView)itemView.findViewById(R.id.iv_remove_participant);
    }

}
