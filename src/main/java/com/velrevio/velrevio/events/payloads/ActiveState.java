/*
 * Carries a single active flag, set once in the constructor and only read afterwards.
 */
package com.velrevio.velrevio.events.payloads;

public class ActiveState {
    private boolean active;

    public ActiveState(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
