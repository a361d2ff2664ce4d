/*
 * Incoming "status" stanza reporting a participant's status and last activity in a chat. All four
 * fields are read from JSON but never written, and the getters return them unchanged.
 */
package com.velrevio.velrevio.chatengine.wsremotestanzas;

import com.velrevio.velrevio.chatengine.models.ChatParticipant.ChatParticipantStatus;
import com.velrevio.velrevio.chatengine.models.WSStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza.Type;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WSChatStatusChangeStanza extends WSStanza {
    @Expose(serialize = false)
    @SerializedName("active")
    private long mLastActivityTime;
    @Expose(serialize = false)
    @SerializedName("chat")
    private String mChatId;
    @Expose(serialize = false)
    @SerializedName("user")
    private String mParticipantId;
    @Expose(serialize = false)
    @SerializedName("status")
    private ChatParticipantStatus mStatus;

    public WSChatStatusChangeStanza() {
        super(Type.STATUS);
    }

    public long getLastActivityTime() {
        return mLastActivityTime;
    }

    public String getChatId() {
        return mChatId;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public ChatParticipantStatus getStatus() {
        return mStatus;
    }

}
