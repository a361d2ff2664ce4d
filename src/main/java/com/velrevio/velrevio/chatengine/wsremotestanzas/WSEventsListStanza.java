/*
 * Incoming "event_list" stanza holding a batch of chat events plus a "last" flag. Both are read
 * from JSON but never written.
 */
package com.velrevio.velrevio.chatengine.wsremotestanzas;

import com.velrevio.velrevio.chatengine.models.ChatEvent;
import com.velrevio.velrevio.chatengine.models.WSStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza.Type;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class WSEventsListStanza extends WSStanza {

    @Expose(serialize = false)
    @SerializedName("events")
    protected LinkedList<ChatEvent> mEvents;

    @Expose(serialize = false)
    @SerializedName("last")
    protected boolean mIsLast;

    public WSEventsListStanza() {
        super(Type.EVENTS_LIST);
    }

    /**
     * Null when the message has no "events" key.
     */
    public LinkedList<ChatEvent> getEvents() {
        return mEvents;
    }

    public boolean isLast() {
        return mIsLast;
    }

}
