/*
 * Holds one profile cell of the collection grid and turns a tap on it into a ProfileHolder event
 * on the bus, which CollectionFragment answers by opening the profile.
 */
package com.velrevio.velrevio.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ProfileHolder;
import com.velrevio.velrevio.models.ReducedProfile;
import com.velrevio.velrevio.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Main view holder.
 */
class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final CollectionAdapter adapter;
    public CustomTextView nameView;
    public ImageView onlineIcon;
    public CircleImageView avatarImage;
    public ImageView statusIcon;

    public ItemViewHolder(CollectionAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        nameView = (CustomTextView) itemView.findViewById(R.id.collection_item_name);
        onlineIcon = (ImageView) itemView.findViewById(R.id.collection_item_online_icon);
        avatarImage = (CircleImageView) itemView.findViewById(R.id.collection_item_image);
        statusIcon = (ImageView) itemView.findViewById(R.id.collection_item_status_icon);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Layout position counts the header row, so one is subtracted when the adapter has a
        // header; with a header, the cell at position 4 is items index 3. The range check drops
        // taps on positions outside items.
        int pos = getLayoutPosition();

        if (adapter.hasHeader()) {
            pos--;
        }

        if (adapter.items.size() > pos && pos >= 0) {
            ReducedProfile profile = (ReducedProfile) adapter.items.get(pos);

            if (profile != null) {
                BusProvider.getBus().post(new ProfileHolder(profile));
            }
        }
    }
}
