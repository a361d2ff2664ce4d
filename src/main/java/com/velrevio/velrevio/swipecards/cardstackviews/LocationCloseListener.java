/*
 * Dismisses the location warning: turning location sync on makes setLocationWarningVisible choose
 * GONE, and updateLocationWarning applies that at once.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.view.View;

import com.velrevio.velrevio.locationmanager.LocationEngine;

class LocationCloseListener implements View.OnClickListener {

    final DiscoveryFullFragment owner;

    LocationCloseListener(DiscoveryFullFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        LocationEngine.getInstance().setSyncEnabled(true);
        owner.updateLocationWarning();
    }

}
