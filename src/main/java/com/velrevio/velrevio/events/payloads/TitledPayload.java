/*
 * Base for payloads with a title; hasTitle is the negation of StringUtils.isBlank applied to that
 * title.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.ui.StringUtils;

/**
 * A base for titled payloads.
 */
public class TitledPayload {
    private String title;

    public TitledPayload(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasTitle() {
        return ! StringUtils.isBlank(title);
    }
}
