/*
 * Outgoing event stanza for an uploaded image or video. One constructor fills the image fields,
 * including width and height; the other fills the video duration. Both carry the upload id,
 * thumbnail, size and a private flag.
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.ChatEvent.ChatEventType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WSContentEventRequestStanza extends WSEventRequestStanza {

    @Expose
    @SerializedName("upload_id")
    private String mUploadId;

    @Expose
    @SerializedName("thumbnail")
    private String mThumbnail;

    @Expose
    @SerializedName("size")
    private long mSize;

    @Expose
    @SerializedName("width")
    private int mWidth;

    @Expose
    @SerializedName("height")
    private int mHeight;

    /**
     * Primitive, unlike the Boolean in the message and gif stanzas, so false is written out rather
     * than omitted.
     */
    @Expose
    @SerializedName("private")
    private boolean mIsPrivate;

    @Expose
    @SerializedName("length")
    private int mVideoDuration;

    /**
     * Leaves every content field at its default and the chat id null, with the event type set to
     * IMAGE.
     */
    public WSContentEventRequestStanza() {
        super(ChatEventType.IMAGE);
    }

    public WSContentEventRequestStanza(String chatId, String uploadId, String thumbnail, long size,
                                       int width, int height, boolean isPrivate) {
        super(ChatEventType.IMAGE, chatId);

        mUploadId = uploadId;
        mThumbnail = thumbnail;
        mSize = size;
        mWidth = width;
        mHeight = height;
        mIsPrivate = isPrivate;
    }

    public WSContentEventRequestStanza(String chatId, String uploadId, String thumbnail, long size,
                                       int videoDuration, boolean isPrivate) {
        // Video requests leave width and height at 0, and image requests leave length at 0. As
        // primitives, these zeros are still serialized.
        super(ChatEventType.VIDEO, chatId);

        mVideoDuration = videoDuration;
        mUploadId = uploadId;
        mThumbnail = thumbnail;
        mSize = size;
        mIsPrivate = isPrivate;
    }

}
