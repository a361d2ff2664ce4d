/*
 * Outgoing text message event for a chat. The text is sent under "text" and the private flag under
 * "private".
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.ChatEvent.ChatEventType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WSMessageEventRequestStanza extends WSEventRequestStanza {

    @Expose
    @SerializedName("text")
    private String mText;

    @Expose
    @SerializedName("private")
    private Boolean mIsPrivate;

    public WSMessageEventRequestStanza() {
        super(ChatEventType.TEXT_MESSAGE);
    }

    public WSMessageEventRequestStanza(String chatId, String text, boolean isPrivate) {
        super(ChatEventType.TEXT_MESSAGE, chatId);

        mText = text;

        // Only a private message sets the flag; otherwise it stays null instead of false.
        if (isPrivate) {
            mIsPrivate = true;
        }
    }

}
