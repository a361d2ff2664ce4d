/*
 * Logs each connectivity broadcast and passes it to the NetworkMonitor singleton only while
 * SessionManager reports the app in the foreground.
 */
package com.velrevio.velrevio.connectivitymanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.session.SessionManager;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        VelrevioUtils.log("CONNECTIVITY_RECEIVER", "Connectivity receiver change received");
        // Background broadcasts are not forwarded, so NetworkMonitor keeps its previous network
        // state.
        if(SessionManager.getInstance().isForeground()) {
            NetworkMonitor.getInstance().onNetworkChanged(context);
        }
    }
}
