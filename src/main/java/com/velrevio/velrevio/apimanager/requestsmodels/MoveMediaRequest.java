package com.velrevio.velrevio.apimanager.requestsmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a photo reorder. The position is the id of the media the moved one now follows; it is
 * left out when the media moves to the front.
 */
public class MoveMediaRequest {

    @Expose(deserialize = false)
    @SerializedName("media_id")
    private String mediaId;

    @Expose(deserialize = false)
    @SerializedName("position")
    private String position;

    public MoveMediaRequest(final String mediaId, final String position) {
        this.mediaId = mediaId;
        this.position = position;
    }

}
