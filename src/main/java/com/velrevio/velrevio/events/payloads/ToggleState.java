/*
 * Carries one toggled flag, set in the constructor and read through isToggled.
 */
package com.velrevio.velrevio.events.payloads;

public class ToggleState {
    boolean toggled;

    public ToggleState(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean isToggled() {
        return toggled;
    }
}
