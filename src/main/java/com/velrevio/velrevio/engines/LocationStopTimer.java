/*
 * Singleton that calls LocationEngine.startLocationUpdates 20 seconds after start. Because start
 * cancels first, at most one delayed call is pending, and cancel drops it.
 */
package com.velrevio.velrevio.engines;

import android.os.Handler;

import com.velrevio.velrevio.locationmanager.LocationEngine;

public class LocationStopTimer {

    private Handler handler = null;

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            LocationEngine.getInstance().startLocationUpdates();
        }
    };

    private static LocationStopTimer instance;

    public static LocationStopTimer getInstance() {
        if (instance == null) {
            instance = new LocationStopTimer();
        }
        return instance;
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(stopRunnable);
            handler = null;
        }
    }

    public void start(){
        cancel();
        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so start needs a thread with
            // one, and the runnable runs there.
            handler = new Handler();
            handler.postDelayed(stopRunnable,20000);
        }
    }

}
