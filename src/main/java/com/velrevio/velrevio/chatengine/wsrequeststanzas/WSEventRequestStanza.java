/*
 * Abstract base for outgoing "event" stanzas. It records the event type under "etype" and the
 * target chat under "chat", both exposed in both directions, and subclasses add the payload.
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.ChatEvent.ChatEventType;
import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza.Type;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class WSEventRequestStanza extends WSRequestStanza {

    @Expose
    @SerializedName("etype")
    private ChatEventType mEventType;

    @Expose
    @SerializedName("chat")
    private String mChatId;

    /**
     * Leaves the chat id null. The subclasses' no-argument constructors use this form.
     */
    public WSEventRequestStanza(ChatEventType eventType) {
        super(Type.EVENT);

        mEventType = eventType;
    }

    public WSEventRequestStanza(ChatEventType eventType, String chatId) {
        super(Type.EVENT);

        mEventType = eventType;
        mChatId = chatId;
    }

    public String getChatId() {
        return mChatId;
    }

    public ChatEventType getEventType() {
        return mEventType;
    }

}
