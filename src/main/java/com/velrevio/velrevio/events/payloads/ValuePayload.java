/*
 * Wraps one string value, set at construction and read through getValue.
 */
package com.velrevio.velrevio.events.payloads;

public class ValuePayload {
    String value;

    public ValuePayload(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
