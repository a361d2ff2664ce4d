/*
 * Hands bound clients the ChatService instance it was built with, for direct method calls.
 */
package com.velrevio.velrevio.chatengine;

import android.os.Binder;

public class ChatServiceBinder extends Binder {

    final ChatService service;

    public ChatServiceBinder(final ChatService svc) {
        service = svc;
    }

    public ChatService getService() {
        return service;
    }
}
