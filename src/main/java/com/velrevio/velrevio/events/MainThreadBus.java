/*
 * Makes an Otto bus deliver each non-null event on the Android main thread, posting directly when
 * already there and otherwise queueing the post on a main-looper handler.
 */
package com.velrevio.velrevio.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Reposts events to the main thread when required.
 */
public class MainThreadBus extends Bus {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object o) {
        // A null event is dropped here without ever reaching the bus.
        if (o != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(o);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(o);
                    }
                });
            }
        }
    }
}
