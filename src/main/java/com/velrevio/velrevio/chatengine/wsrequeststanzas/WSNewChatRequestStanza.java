package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.WSRequestStanza;
import com.velrevio.velrevio.chatengine.models.WSRequestStanza.WSRequestStanzaCallback;
import com.velrevio.velrevio.chatengine.models.WSStanza;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * Stanza used to request the API web server the creation of a new one to one chat
 * or a new group chat.
 */
public class WSNewChatRequestStanza extends WSRequestStanza {

    /**
     * With Gson's expose filtering, these fields are written into the outgoing stanza but never
     * read back from a reply.
     */
    @Expose(deserialize = false)
    @SerializedName("ctype")
    private int mChatType;

    @Expose(deserialize = false)
    @SerializedName("title")
    private String mTitle;

    @Expose(deserialize = false)
    @SerializedName("thumbnail")
    private String mThumbnail;

    @Expose(deserialize = false)
    @SerializedName("upload_id")
    private String mUploadId;

    @Expose(deserialize = false)
    @SerializedName("users")
    private List<String> mProfilesIds;

    /**
     * Creates a new WSRequestStanza to perform a request to chat engine to create a new chat
     * @param chatType
     * @param wsRequestStanzaCallback
     * @param profilesIds
     */
    public WSNewChatRequestStanza(Chat.ChatType chatType, WSRequestStanzaCallback wsRequestStanzaCallback, String... profilesIds) {
        super(WSStanza.Type.NEW_CHAT);
        // The chat type goes out as its enum ordinal, so reordering or inserting constants in
        // Chat.ChatType changes the number the server receives.
        mChatType = chatType.ordinal();
        // A fixed-size list backed by the varargs array; calling with no ids sends an empty
        // "users" list.
        mProfilesIds = Arrays.asList(profilesIds);
        mWSRequestStanzaCallback = wsRequestStanzaCallback;
    }

    /**
     * Sets the group chat name
     * @param name
     */
    public void setTitle(String name) {
        // Unset optional strings stay null, so title, thumbnail and upload id can be left off a
        // one to one chat request.
        mTitle = name;
    }

    /**
     * Sets the group chat creation thumbnail
     * @param thumbnailUrl
     */
    public void setThumbnail(String thumbnailUrl) {
        mThumbnail = thumbnailUrl;
    }

    /**
     * Sets the upload id related with the group chat upload task id to associate an image
     * @param uploadId
     */
    public void setUploadId(String uploadId) {
        mUploadId = uploadId;
    }
}
