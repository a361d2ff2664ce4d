/*
 * Wraps one text string, set at construction and read through getText.
 */
package com.velrevio.velrevio.events.payloads;

public class TextPayload {
    private String text;

    public TextPayload(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
