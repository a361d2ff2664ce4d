/*
 * Base row holder for a wink entry. It looks up the message, name, distance, date and photo views
 * that WinksAdapter fills in bindItem, and fixes the photo height. A tap on the row posts a
 * profile-open event for the profile at that position.
 */
package com.velrevio.velrevio.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ProfileHolder;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.ui.ViewUtils;
import com.velrevio.velrevio.views.CustomTextView;

class WinkItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public CustomTextView messageText;
    public CustomTextView nameText;
    public CustomTextView distanceText;
    public CustomTextView dateText;
    public ImageView photoView;

    final WinksAdapter adapter;

    public WinkItemViewHolder(WinksAdapter winksAdapter, View itemView) {
        super(itemView);

        adapter = winksAdapter;
        messageText = (CustomTextView) itemView.findViewById(R.id.tv_wink);
        nameText = (CustomTextView) itemView.findViewById(R.id.tv_wink_name);
        dateText = (CustomTextView) itemView.findViewById(R.id.tv_wink_date);
        distanceText = (CustomTextView) itemView.findViewById(R.id.tv_wink_distance);
        photoView = (ImageView) itemView.findViewById(R.id.iv_wink);

        // The height is computed once, by the first holder built, and cached in a static shared by
        // every holder; for example, a 2000 px screen gives 800 px. Zero means it has not been
        // computed yet.
        if (WinksAdapter.imageHeight == 0) {
            WinksAdapter.imageHeight = (int) (ViewUtils.getScreenHeight() * 0.4F);
        }

        photoView.getLayoutParams().height = WinksAdapter.imageHeight;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getProfileAt accounts for the header and returns null when out of range, so a tap on a
        // stale row posts nothing.
        final int position = getLayoutPosition();

        final ProfileInterface profile = adapter.getProfileAt(position);
        if (profile != null) {
            BusProvider.getBus().post(new ProfileHolder(profile));
        }
    }
}
