/*
 * Wraps one label string, set at construction and read through getLabel.
 */
package com.velrevio.velrevio.events.payloads;

public class LabelPayload {
    private String label;

    public LabelPayload(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
