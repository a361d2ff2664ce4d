/*
 * Abstract base for "chat" request stanzas that change an existing chat. Each subclass fixes one
 * action. The action and chat id are written to JSON but never read back.
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza.Type;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class WSChatChangeRequestStanza extends WSRequestStanza {

    /**
     * The wire names part_add, part_rem, leave and edit come from the annotations, not from the
     * constant names.
     */
    public enum ChatChangeAction {
        @SerializedName("part_add") ADD_PARTICIPANTS,
        @SerializedName("part_rem") REMOVE_PARTICIPANTS,
        @SerializedName("leave") LEAVE,
        @SerializedName("edit") EDIT
    }

    @Expose(deserialize = false)
    @SerializedName("action")
    private ChatChangeAction mAction;

    @Expose(deserialize = false)
    @SerializedName("chat")
    private String mChatId;

    public WSChatChangeRequestStanza(ChatChangeAction action, String chatId) {
        super(Type.CHAT);

        mAction = action;
        mChatId = chatId;
    }

}
