/*
 * Gson model of the "images" object that keeps only the fixed_height_small and original
 * renditions; other renditions in the JSON are ignored, and absent ones stay null.
 */
package com.velrevio.giphy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Images {
    @SerializedName("fixed_height_small")
    @Expose(serialize = false)
    private GifImage fixedHeightSmall;

    @SerializedName("original")
    @Expose(serialize = false)
    private GifImage original;

    public GifImage getFixedHeightSmall() {
        return fixedHeightSmall;
    }

    public GifImage getOriginal() {
        return original;
    }
}
