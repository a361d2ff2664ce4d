/*
 * A coded event with no payload beyond its TaggedEvent integer code.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.events.TaggedEvent;

public class BareEvent extends TaggedEvent {
    public BareEvent(int code) {
        super(code);
    }
}
