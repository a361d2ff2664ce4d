package com.velrevio.velrevio.events.payloads;

/**
 * Network state after a connectivity change: whether a network is up, and whether the network
 * changed (another type, or lost after being known).
 */
public class ConnectivityEvent {
    private boolean available;
    private boolean networkChanged;

    public ConnectivityEvent(boolean available, boolean networkChanged) {
        this.available = available;
        this.networkChanged = networkChanged;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isNetworkChanged() {
        return networkChanged;
    }
}
