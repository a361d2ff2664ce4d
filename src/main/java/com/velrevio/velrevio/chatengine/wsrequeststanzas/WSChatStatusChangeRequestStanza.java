/*
 * Outgoing "status" stanza announcing the user's participant status. The chat and the private mark
 * are both optional. Fields are written but not read.
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.ChatParticipant.ChatParticipantStatus;
import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza.Type;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WSChatStatusChangeRequestStanza extends WSRequestStanza {

    /**
     * Shared key that the gif event stanza also uses for its private flag.
     */
    public static final String GSON_KEY_PRIVATE = "private";

    @Expose(deserialize = false)
    @SerializedName("status")
    private ChatParticipantStatus mStatus;

    @Expose(deserialize = false)
    @SerializedName("chat")
    private String mChatId;

    @Expose(deserialize = false)
    @SerializedName(GSON_KEY_PRIVATE)
    private Boolean mIsPrivate;

    public WSChatStatusChangeRequestStanza(ChatParticipantStatus status, String chatId, boolean isPrivate) {
        super(Type.STATUS);

        mStatus = status;
        mChatId = chatId;
        // Left null rather than false when not private. With Gson's default of omitting nulls,
        // "private" then appears only when true.
        if (isPrivate) {
            mIsPrivate = true;
        }
    }

    public WSChatStatusChangeRequestStanza(ChatParticipantStatus status, String chatId) {
        super(Type.STATUS);

        mStatus = status;
        mChatId = chatId;
    }

    /**
     * Chat id and private flag stay null here, so only the status is added to the inherited
     * fields.
     */
    public WSChatStatusChangeRequestStanza(ChatParticipantStatus status) {
        super(Type.STATUS);

        mStatus = status;
    }

}
