package com.velrevio.velrevio.events.payloads;

/**
 * The app's running state, which can be in background or foreground mode.
 */
public class AppStateEvent {
    private AppState state;

    public AppStateEvent(AppState state) {
        this.state = state;
    }

    /**
     * A null state makes both isBackground and isForeground return false.
     */
    public boolean isBackground() {
        return state == AppState.BACKGROUND;
    }

    public boolean isForeground() {
        return state == AppState.FOREGROUND;
    }

}
