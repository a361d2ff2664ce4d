/*
 * Gson model of the pagination block; the presenter adds count to its running offset and compares
 * the sum with totalCount.
 */
package com.velrevio.giphy.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pagination {
    @SerializedName("total_count")
    @Expose(serialize = false)
    private int totalCount;

    @SerializedName("count")
    @Expose(serialize = false)
    private int count;

    public int getCount() {
        return count;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
