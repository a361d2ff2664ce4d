/*
 * A coded event carrying a Media item and the RequestType that sent it; the code, sender and media
 * are all fixed at construction.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.events.TaggedEvent;
import com.velrevio.velrevio.models.Media;

public class MediaEvent extends TaggedEvent {
    private RequestType sender;
    private Media media;
    private String label;

    public MediaEvent(RequestType sender, int code, Media media) {
        super(code);
        this.sender = sender;
        this.media = media;
    }

    /**
     * The label is the only mutable field; it stays null until this setter is called.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public RequestType getSender() {
        return sender;
    }

    public Media getMedia() {
        return media;
    }

    public String getLabel() {
        return label;
    }
}
