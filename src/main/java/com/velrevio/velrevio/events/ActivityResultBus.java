package com.velrevio.velrevio.events;

/**
 * A bus of its own for activity results: the activity posts each result, started fragments
 * subscribe to it.
 */
public final class ActivityResultBus extends MainThreadBus {

    private static final ActivityResultBus instance = new ActivityResultBus();

    public static ActivityResultBus getInstance() {
        return instance;
    }

    private ActivityResultBus() {
    }
}
