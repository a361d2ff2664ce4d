/*
 * Base for events that carry an integer code, fixed at construction.
 */
package com.velrevio.velrevio.events;

public abstract class TaggedEvent {
    private int code;

    protected TaggedEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
