package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.chatengine.models.WSStanza;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *
 * Sends multiple read confirmations in the same websocket stanza
 *
 */
public class WSReadConfirmationBundleRequestStanza extends WSRequestStanza {

    /**
     * Upper bound on read event ids per stanza. It is not checked in this class, so callers must
     * split larger batches themselves.
     */
    public static final int LIMIT_EVENTS_PER_STANZA = 100;

    @Expose(deserialize = false)
    @SerializedName("chat")
    private String mChatId;

    @Expose(deserialize = false)
    @SerializedName("rd_eids")
    private List<String> mReadEventIds;

    /**
     * Contructor for the read confirmation stanza
     * @param chatId
     * @param readEventIds
     */
    public WSReadConfirmationBundleRequestStanza(String chatId, List<String> readEventIds) {
        super(WSStanza.Type.READ_BUNDLE);
        mChatId = chatId;
        // The list is stored as passed, not copied, so later changes by the caller show up when
        // the stanza is serialized.
        mReadEventIds = readEventIds;
    }

    /**
     * Gets the related chat id for the read confirmation
     * @return
     */
    public String getChatId() {
        return mChatId;
    }

    /**
     * Gets an issued array event ids
     * @return
     */
    public String[] getRelatedEventIds() {
        // Both a null and an empty list give an empty array, never null.
        return mReadEventIds != null && mReadEventIds.size() != 0 ? mReadEventIds.toArray(new String[mReadEventIds.size()]) : new String[0];
    }
}
