package com.velrevio.velrevio.events.payloads;

/**
 * An event carrying a list section.
 */
public class SectionEvent {
    /**
     * Holds one ListSection constant, or null if it was constructed with null.
     */
    private ListSection section;

    public SectionEvent(ListSection section) {
        this.section = section;
    }
}
