/*
 * Outbound body listing ids under "fb_ids"; the caller's array is stored as given, not copied.
 */
package com.velrevio.velrevio.apimanager.requestsmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetFriendsRequest {

    @Expose(deserialize = false) @SerializedName("fb_ids") private String[] iFbIds;

    public GetFriendsRequest(final String[] iFbIds) {
        this.iFbIds = iFbIds;
    }
}
