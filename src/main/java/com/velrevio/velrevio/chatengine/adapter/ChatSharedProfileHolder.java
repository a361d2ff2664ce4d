/*
 * Holds the views of a shared-profile message in the participant holder family, adding the
 * profile's name text and circular icon to the ChatParticipantMessageHolder views.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Chat Participant Shared Profile Holder.
 *
 */

public class ChatSharedProfileHolder extends ChatParticipantMessageHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Profile name. */
    CustomTextView profileName;

    /** Profile icon. */
    CircleImageView profileIcon;

    public ChatSharedProfileHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        // Looks up the same two ids as ChatEventSharedProfileHolder.
        profileName = (CustomTextView) itemView.findViewById(R.id.tv_chat_shared_profile_name);
        profileIcon = (CircleImageView) itemView.findViewById(R.id.iv_chat_shared_profile_icon);
    }

}
