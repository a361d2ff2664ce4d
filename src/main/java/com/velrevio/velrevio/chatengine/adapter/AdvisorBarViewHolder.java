package com.velrevio.velrevio.chatengine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.views.CustomTextView;

/**
 * Default view holder for an advisor bar option
 */
class AdvisorBarViewHolder extends RecyclerView.ViewHolder {

    //hosting adapter
    final ChatParticipantsAdapter host;

    //option icon
    public ImageView icon;

    //option label
    public CustomTextView label;

    //container
    public ViewGroup container;

    /**
     * A click is forwarded only when the adapter has a chat, the user has the owner role and a
     * listener is set; otherwise it is ignored.
     */
    public AdvisorBarViewHolder(ChatParticipantsAdapter host, View itemView) {
        super(itemView);

        //host adapter
        this.host = host;

        //option icon
        icon = (ImageView) itemView.findViewById(R.id.iv_advisor_bar_option);

        //label
        label = (CustomTextView) itemView.findViewById(R.id.tv_advisor_bar_option);

        //container
        container = (ViewGroup) itemView.findViewById(R.id.vg_advisor_bar_option);

        //listen to user actions
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disallow action if user is not role OWNER
                if (host.chat == null || !host.chat.isRoleOwner() || host.advisorListener == null) {
                    // These are read at click time, so changes to the adapter's chat or listener
                    // apply without rebinding.
                    return;
                }

                //broadcast click action
                host.advisorListener.onAction();
            }
        });
    }
}
