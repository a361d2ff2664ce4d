package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.events.TaggedEvent;

/**
 * An event carrying a title and a message to be displayed.
 */
public class TextEvent extends TaggedEvent {
    private String message;
    private String title;

    /**
     * Title comes before message here, the reverse of the field declaration order.
     */
    public TextEvent(int code, String title, String message) {
        super(code);
        this.title = title;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
