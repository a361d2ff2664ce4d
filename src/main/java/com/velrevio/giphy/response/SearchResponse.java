/*
 * Gson model of a search reply: the GIF entries under "data" and the paging counters under
 * "pagination"; either stays null when its key is absent.
 */
package com.velrevio.giphy.response;

import com.velrevio.giphy.model.GifData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {

    @SerializedName("data")
    @Expose(serialize = false)
    private List<GifData> data;

    @SerializedName("pagination")
    @Expose(serialize = false)
    private Pagination pagination;

    public List<GifData> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
