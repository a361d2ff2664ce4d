package com.velrevio.velrevio.events;

import com.squareup.otto.Bus;

/**
 * The Otto's {@link Bus} provider.
 */
public final class BusProvider {
    /**
     * One bus is shared by the whole process, so every caller gets this instance.
     */
    private static final Bus bus = new MainThreadBus();

    public static Bus getBus() {
        return bus;
    }
}
