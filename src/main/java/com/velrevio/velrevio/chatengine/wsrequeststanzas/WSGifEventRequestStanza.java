/*
 * Outgoing gif event that names a gif id, with its width and height, for a chat. The private flag
 * uses the key shared with the status request.
 */
package com.velrevio.velrevio.chatengine.wsrequeststanzas;

import com.velrevio.velrevio.chatengine.models.ChatEvent.ChatEventType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WSGifEventRequestStanza extends WSEventRequestStanza {

    @Expose
    @SerializedName("gif_id")
    private String gifId;

    @Expose
    @SerializedName(WSChatStatusChangeRequestStanza.GSON_KEY_PRIVATE)
    private Boolean isPrivate;

    @Expose
    @SerializedName("width")
    private int width;

    @Expose
    @SerializedName("height")
    private int height;

    public WSGifEventRequestStanza() {
        super(ChatEventType.GIF);
    }

    public WSGifEventRequestStanza(String chatId, boolean isPrivate, String gifId, int width, int height) {
        super(ChatEventType.GIF, chatId);

        // The flag stays null unless private, matching the message and status requests rather than
        // the content request's primitive flag.
        if (isPrivate) {
            this.isPrivate = true;
        }

        this.gifId = gifId;
        this.width = width;
        this.height = height;
    }

}
