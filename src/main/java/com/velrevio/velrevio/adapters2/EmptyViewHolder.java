/*
 * Builds the row shown when the friends list is empty. Its description, button label and image are
 * set once when the holder is created. FriendsAdapter.bindItem later adjusts the title and which
 * parts are visible. A tap on the button posts a PlaceholderEvent on the shared bus, and whichever
 * subscriber is registered then runs the invite.
 */
package com.velrevio.velrevio.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.PlaceholderEvent;
import com.velrevio.velrevio.ui.StringUtils;
import com.velrevio.velrevio.views.CustomTextView;

class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final FriendsAdapter adapter;
    public CustomTextView titleText;
    public CustomTextView descriptionText;
    public CustomTextView actionButton;

    public EmptyViewHolder(FriendsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        titleText = (CustomTextView) itemView.findViewById(R.id.tv_placeholder_empty_title);
        descriptionText = (CustomTextView) itemView.findViewById(R.id.tv_placeholder_empty_desctiption);
        // Each view is set only if the layout contains its id, so the holder still builds from a
        // layout that lacks one of them.
        if (descriptionText != null) {
            descriptionText.setText(StringUtils.getGenderedString("friends_empty_list_description"));
        }

        actionButton = (CustomTextView) itemView.findViewById(R.id.bt_placeholder_empty);
        if (actionButton != null) {
            actionButton.setText(StringUtils.getGenderedString("friends_empty_list_button"));
        }
        actionButton.setOnClickListener(this);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_placeholder_empty);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_no_friends);
        }
    }

    @Override
    public void onClick(View v) {
        // The event carries no data, so the subscriber decides what the tap does.
        BusProvider.getBus().post(new PlaceholderEvent());
    }
}
