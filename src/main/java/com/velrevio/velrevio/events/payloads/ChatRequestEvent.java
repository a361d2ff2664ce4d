/*
 * Names a request and its RequestKind; isDateRequest and isShare each test the kind, and both
 * return false if the kind passed in was null.
 */
package com.velrevio.velrevio.events.payloads;

/**
 * An event for a share or a date request.
 */
public class ChatRequestEvent {
    private String name;
    private RequestKind kind;

    public ChatRequestEvent(RequestKind kind, String name){
        this.kind = kind;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDateRequest() {
        return kind == RequestKind.DATE_REQUEST;
    }

    public boolean isShare() {
        return kind == RequestKind.SHARE;
    }
}
