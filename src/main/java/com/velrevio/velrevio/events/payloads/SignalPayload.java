/*
 * Carries one SignalType, of which NEXT_PROFILES_ADDED is the only constant, set at construction.
 */
package com.velrevio.velrevio.events.payloads;

public class SignalPayload {
    private SignalType signal;

    public SignalPayload(SignalType signal) {
        this.signal = signal;
    }

    public SignalType getSignal() {
        return signal;
    }
}
