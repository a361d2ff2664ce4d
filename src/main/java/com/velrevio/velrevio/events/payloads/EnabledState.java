/*
 * Carries one enabled flag, set in the constructor and read through isEnabled.
 */
package com.velrevio.velrevio.events.payloads;

public class EnabledState {
    private boolean enabled;

    public EnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
