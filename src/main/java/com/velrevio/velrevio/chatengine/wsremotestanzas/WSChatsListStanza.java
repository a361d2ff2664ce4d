/*
 * Incoming "chat_list" stanza carrying the chats as a list under "chats". It is read from JSON
 * only.
 */
package com.velrevio.velrevio.chatengine.wsremotestanzas;

import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.WSStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza.Type;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WSChatsListStanza extends WSStanza {

    @Expose(serialize = false)
    @SerializedName("chats")
    private List<Chat> mChats;

    public WSChatsListStanza () {
        super(Type.CHATS_LIST);
    }

    /**
     * Returns null, not an empty list, when the message has no "chats" key.
     */
    public List<Chat> getChats() {
        return mChats;
    }

}
