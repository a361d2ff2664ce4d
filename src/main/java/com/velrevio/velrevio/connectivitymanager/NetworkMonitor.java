package com.velrevio.velrevio.connectivitymanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ConnectivityEvent;
import com.velrevio.velrevio.session.SessionManager;

/**
 * NetworkMonitor Singleton used to represent if the device is connected to the internet or not. Note: This
 * class cannot detect if a hostname can be resolved under the current network connection.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;

    /**
     * Indicates if the current instance is connected
     */
    private boolean connected;

    /**
     * Type of the last active network, -1 when disconnected
     */
    private int lastNetworkType = -1;

    private NetworkMonitor() {}

    /**
     * Gets the singleton instance
     * @return
     */
    public static NetworkMonitor getInstance() {
        if(instance == null) {
            instance = new NetworkMonitor();
        }

        return instance;
    }

    /**
     * Gets the type name for the active network type
     * @return
     */
    public String getActiveNetworkTypeName() {
        Context context = SessionManager.getInstance().getContext();
        if(context != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.getTypeName();
            }
        }
        // Returns an empty string, not null, when there is no context or no active network.
        return "";
    }

    /**
     * Determines if the device is connected to the internet
     * @return
     */
    public boolean isConnected() {
        boolean _isConnected;

        Context context = SessionManager.getInstance().getContext();
        if(context != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            _isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        else {
            /**
             * No context available, fall back to the last known network state
             */
            _isConnected = lastNetworkType != -1;
        }

        return _isConnected;
    }

    /**
     * Receives an event that the network has changed
     * @param context
     */
    public void onNetworkChanged(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean _isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        VelrevioUtils.log("CONNECTIVITY_RECEIVER", "Network changed, now is connected? " + _isConnected);
        boolean networkTypeChanged;
        if(_isConnected) {
            int type = activeNetworkInfo.getType();
            // Moving from one network type to another without a disconnect still counts as a
            // change. The rate queue is told before lastNetworkType is updated.
            networkTypeChanged = type != lastNetworkType;
            if(networkTypeChanged) {
                SessionManager.getInstance().getRateQueue().startAll();
            }
            lastNetworkType = type;

            // connected still holds the previous state here, so sync only runs on a disconnected
            // to connected transition. That includes the first connected change, since connected
            // starts false.
            if(!connected) {
                SessionManager.getInstance().syncIfNeeded();
            }
        }
        else {
            // Losing the connection counts as a type change only if a network was known before.
            // Repeated disconnects report false.
            networkTypeChanged = lastNetworkType != -1;
            lastNetworkType = -1;
        }

        BusProvider.getBus().post(new ConnectivityEvent(_isConnected, networkTypeChanged));
        // Updated last so the transition check above compares against the state from the previous
        // call.
        connected = _isConnected;
    }
}
