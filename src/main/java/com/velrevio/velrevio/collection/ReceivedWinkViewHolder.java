/*
 * Wink row for received winks that adds pass and like buttons to the shared row layout. Both
 * buttons and the whole-row click registered by the base constructor end up in the overriding
 * onClick here. It maps the clicked view to a rating and posts either a rating response or a plain
 * profile-open event on the shared bus.
 */
package com.velrevio.velrevio.collection;

import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.RateType;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ProfileHolder;
import com.velrevio.velrevio.events.payloads.ProfileResponse;

class ReceivedWinkViewHolder extends WinkItemViewHolder implements View.OnClickListener {

    final WinksAdapter adapter;

    public ReceivedWinkViewHolder(WinksAdapter winksAdapter, View itemView) {
        super(winksAdapter, itemView);

        adapter = winksAdapter;

        ImageView cancelImageView = (ImageView) itemView.findViewById(R.id.bt_wink_pass);
        cancelImageView.setOnClickListener(this);

        final ImageView likeImageView = (ImageView) itemView.findViewById(R.id.bt_wink_like);
        likeImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Layout position counts the header row; getProfileAt removes that offset and returns null
        // for positions outside the items.
        final int position = getLayoutPosition();

        final ProfileInterface profile = adapter.getProfileAt(position);
        if (profile != null) {
            RateType rateType = null;
            switch (v.getId()) {
                case R.id.bt_wink_like:
                    rateType = RateType.LIKE;
                    break;
                case R.id.bt_wink_pass:
                    rateType = RateType.NO_LIKE;
                    break;
                default:
                    break;
            }

            // A null rate type means the click came from the row itself, so the profile is opened
            // instead of rated.
            if (rateType != null) {
                BusProvider.getBus().post(new ProfileResponse(profile, rateType));
            } else {
                BusProvider.getBus().post(new ProfileHolder(profile));
            }
        }
    }
}
