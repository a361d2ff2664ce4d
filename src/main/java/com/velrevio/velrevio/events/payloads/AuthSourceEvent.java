/*
 * A coded event naming which AuthSource, FB or SESSION, it concerns; the code comes from
 * TaggedEvent and both values are fixed at construction.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.events.TaggedEvent;

public class AuthSourceEvent extends TaggedEvent {
    private AuthSource authSource;

    public AuthSourceEvent(int code, AuthSource authSource) {
        super(code);
        this.authSource = authSource;
    }

    public AuthSource getAuthSource() {
        return authSource;
    }
}
