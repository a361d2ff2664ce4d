package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza.WSRequestStanzaCallback;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * Stanza used to remove chat participants from a group chat. By default
 * administrators are the only ones that can perform this action
 */
public class WSRemoveParticipantsRequestStanza extends WSChatChangeRequestStanza {

    /**
     * Only written into the outgoing stanza, sent under the "users" key.
     */
    @Expose(deserialize = false)
    @SerializedName("users")
    private List<String> mParticipantsIds;

    /**
     * Creates a new WSRequestStanza to perform a request to chat engine to remove participants of a group chat
     * @param chatId
     * @param wsRequestStanzaCallback
     * @param participantsIds
     */
    public WSRemoveParticipantsRequestStanza(String chatId, WSRequestStanzaCallback wsRequestStanzaCallback, String... participantsIds) {
        super(ChatChangeAction.REMOVE_PARTICIPANTS, chatId);
        mWSRequestStanzaCallback = wsRequestStanzaCallback;
        // A fixed-size list backed by the varargs array; calling with no ids sends an empty
        // "users" list.
        mParticipantsIds = Arrays.asList(participantsIds);
    }
}
