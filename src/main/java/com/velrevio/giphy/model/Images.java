package com.velrevio.giphy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Only these two renditions are mapped; other keys under images are ignored.
 */
public class Images {
    @SerializedName("fixed_height_small")
    @Expose(serialize = false)
    private Image2 fixedHeightSmall;

    @SerializedName("original")
    @Expose(serialize = false)
    private Image2 original;

    public Image2 getFixedHeightSmall() {
        return fixedHeightSmall;
    }

    public Image2 getOriginal() {
        return original;
    }
}
