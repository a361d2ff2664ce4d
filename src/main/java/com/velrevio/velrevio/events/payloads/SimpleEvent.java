/*
 * A coded event that adds nothing to TaggedEvent's integer code.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.events.TaggedEvent;

public class SimpleEvent extends TaggedEvent {
    public SimpleEvent(int code) {
        super(code);
    }
}
