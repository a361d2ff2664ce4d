package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.events.TaggedEvent;

/**
 * A tagged signal to carry a tag in its code member field.
 */
public class TaggedSignal extends TaggedEvent {
    /**
     * Otto routes by class, so this stays distinct from other code-only events.
     */
    public TaggedSignal(int code) {
        super(code);
    }
}
