/*
 * Chat-change request with action edit. It sends a chat's new title, an upload id and a thumbnail,
 * and optionally a full list of user ids, together with an optional completion callback.
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.WSRequestStanza.WSRequestStanzaCallback;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSChatChangeRequestStanza.ChatChangeAction;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class WSEditGroupRequestStanza extends WSChatChangeRequestStanza {

    @Expose(deserialize = false)
    @SerializedName("users")
    private List<String> mParticipantsIds;

    @Expose(deserialize = false)
    @SerializedName("title")
    private String mTitle;

    @Expose(deserialize = false)
    @SerializedName("upload_id")
    private String mUploadId;

    @Expose(deserialize = false)
    @SerializedName("thumbnail")
    private String mThumbnail;

    public WSEditGroupRequestStanza(String chatId, String title, String uploadId, String thumbnail, WSRequestStanzaCallback callback, String... participantsIds) {
        super(ChatChangeAction.EDIT, chatId);

        mTitle = title;
        mUploadId = uploadId;
        mThumbnail = thumbnail;
        mWSRequestStanzaCallback = callback;
        // With no ids or a null array the field stays null. Under Gson's default null handling
        // this drops the "users" key rather than sending an empty array.
        if (participantsIds != null && participantsIds.length > 0) {
            mParticipantsIds = Arrays.asList(participantsIds);
        }
    }

}
