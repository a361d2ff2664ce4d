/*
 * Carries one visible flag, set in the constructor and read through isVisible.
 */
package com.velrevio.velrevio.events.payloads;

public class VisibilityState {
    private boolean visible;

    public VisibilityState(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
