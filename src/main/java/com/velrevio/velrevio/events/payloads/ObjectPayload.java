/*
 * Wraps an arbitrary object; callers must cast what getPayload returns.
 */
package com.velrevio.velrevio.events.payloads;

public class ObjectPayload {
    private Object payload;

    public ObjectPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
