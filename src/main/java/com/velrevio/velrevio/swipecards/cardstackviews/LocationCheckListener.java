/*
 * Handles the check icon on the location warning bar by requesting fine location permission with
 * code 2, the code that DiscoveryFullFragment handles.
 */
package com.velrevio.velrevio.swipecards.cardstackviews;

import android.Manifest;
import android.view.View;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.ui.AppStoreNavigator;

class LocationCheckListener implements View.OnClickListener {
    final DiscoveryFullFragment owner;

    LocationCheckListener(DiscoveryFullFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // When requestPermissions returns true, the app's settings screen is opened.
        if(VelrevioUtils.requestPermissions(owner.getActivity(), 2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}))
            AppStoreNavigator.openAppSettings(owner.getContext());
    }
}
