package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.events.TaggedEvent;

/**
 * A coded event that adds nothing to TaggedEvent's integer code.
 */
public class WarmupEvent extends TaggedEvent {
    public WarmupEvent(int code) {
        super(code);
    }
}
