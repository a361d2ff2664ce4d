/*
 * Chat-change request with action leave for one chat. With the single-argument constructor,
 * hasCallback is false and callCallback does nothing.
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza.WSRequestStanzaCallback;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSChatChangeRequestStanza.ChatChangeAction;

public class WSLeaveChatRequestStanza extends WSChatChangeRequestStanza {

    public WSLeaveChatRequestStanza(String chatId) {
        super(ChatChangeAction.LEAVE, chatId);
    }

    public WSLeaveChatRequestStanza(String chatId, WSRequestStanzaCallback callback) {
        super(ChatChangeAction.LEAVE, chatId);

        mWSRequestStanzaCallback = callback;
    }

}
