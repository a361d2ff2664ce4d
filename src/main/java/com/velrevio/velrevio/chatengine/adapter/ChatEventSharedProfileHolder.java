/*
 * Holds the views of a shared-profile chat event, adding the profile's name text and circular icon
 * to the status views of ChatEventStatusHolder.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Chat Event Shared Profile Holder.
 *
 */

public class ChatEventSharedProfileHolder extends ChatEventStatusHolder {

    /** Parent adapter. */
    final ChatAdapter adapter;

    /** Profile name. */
    CustomTextView profileName;

    /** Profile image. */
    CircleImageView profileIcon;

    public ChatEventSharedProfileHolder(final ChatAdapter adapter, final View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        // Both ids are the same ones ChatSharedProfileHolder looks up.
        profileName = (CustomTextView) itemView.findViewById(R.id.tv_chat_shared_profile_name);
        profileIcon = (CircleImageView) itemView.findViewById(R.id.iv_chat_shared_profile_icon);
    }

}
