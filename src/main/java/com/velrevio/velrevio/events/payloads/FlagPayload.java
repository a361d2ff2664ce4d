/*
 * Stores one boolean flag given at construction, with nothing else attached.
 */
package com.velrevio.velrevio.events.payloads;

public class FlagPayload {
    private boolean flag;

    public FlagPayload(boolean flag) {
        this.flag = flag;
    }

}
