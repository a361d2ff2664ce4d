package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.ChatEvent.ChatEventType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Stanza used to request the API web server the creation of a voice message event
 */
public class WSVoiceMessageRequestStanza extends WSEventRequestStanza {

    @Expose
    @SerializedName("upload_id")
    private String mUploadId;

    @Expose
    @SerializedName("length")
    private int length;

    @Expose
    @SerializedName("size")
    private long size;

    /**
     * Boxed and left null unless private. Gson omits null fields by default, so "private" is only
     * sent when true.
     */
    @Expose
    @SerializedName("private")
    private Boolean isPrivate;

    public WSVoiceMessageRequestStanza() {
        super(ChatEventType.VOICE_MESSAGE);
    }

    /**
     * Creates a new WSRequestStanza to perform a request to chat engine to create a voice message event
     * @param chatId
     * @param uploadId
     * @param isPrivate
     * @param size
     * @param length
     */
    public WSVoiceMessageRequestStanza(String chatId, String uploadId, boolean isPrivate, long size, int length) {
        super(ChatEventType.VOICE_MESSAGE, chatId);
        if(isPrivate) {
            this.isPrivate = true;
        }
        mUploadId = uploadId;
        this.length = length;
        this.size = size;
    }
}
