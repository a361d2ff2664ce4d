/*
 * Holds the empty-list placeholder row, whose button asks the parent adapter to refresh its data.
 */
package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

public class EmptyPlaceholderViewHolder extends RecyclerView.ViewHolder {

    final BaseChatListAdapter adapter;

    public CustomTextView  placeholderButton;
    public TextView titleText;
    public TextView  descriptionText;

    public EmptyPlaceholderViewHolder(final BaseChatListAdapter parentAdapter, final View itemView) {
        super(itemView);
        adapter = parentAdapter;
        // The button is used without a null check, so the layout must contain it, while the image
        // further down is set only if the layout has one.
        placeholderButton = (CustomTextView) itemView.findViewById(R.id.bt_placeholder_empty);
        placeholderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                adapter.onDataRefreshed();
            }
        });
        titleText = (TextView) itemView.findViewById(R.id.tv_placeholder_empty_title);
        descriptionText = (TextView) itemView.findViewById(R.id.tv_placeholder_empty_desctiption);
        ImageView placeholderImage = (ImageView) itemView.findViewById(R.id.iv_placeholder_empty);
        if (placeholderImage != null)
            placeholderImage.setImageResource(R.drawable.ic_chats_empty);
    }
}
