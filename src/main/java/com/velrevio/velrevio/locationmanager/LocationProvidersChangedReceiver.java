package com.velrevio.velrevio.locationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards location provider switches to LocationEngine, which posts the new state.
 */
public class LocationProvidersChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LocationEngine.getInstance().refreshLocationEnabled();
    }
}
