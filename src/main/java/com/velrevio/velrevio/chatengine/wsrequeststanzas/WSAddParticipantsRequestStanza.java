/*
 * Chat-change request with action part_add. It sends the target chat id and the user ids to add as
 * a "users" array, and keeps an optional completion callback.
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza.WSRequestStanzaCallback;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSChatChangeRequestStanza.ChatChangeAction;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class WSAddParticipantsRequestStanza extends WSChatChangeRequestStanza {

    @Expose(deserialize = false)
    @SerializedName("users")
    private List<String> mParticipantsIds;

    public WSAddParticipantsRequestStanza(String chatId, WSRequestStanzaCallback callback, String... participantsIds) {
        super(ChatChangeAction.ADD_PARTICIPANTS, chatId);

        mWSRequestStanzaCallback = callback;
        // Arrays.asList wraps the varargs array, so passing no ids gives an empty list. Passing an
        // explicit null array throws NullPointerException.
        mParticipantsIds = Arrays.asList(participantsIds);
    }

}
