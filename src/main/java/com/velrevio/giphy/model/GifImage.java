/*
 * Holds one rendition of a gif as Gson reads it from JSON: its url and its pixel size. Where Gson
 * honours Expose, these fields are filled when reading and left out when writing. Fields missing
 * from the JSON stay null or 0, and a 0 size makes getAspectRatio return 0.
 */
package com.velrevio.giphy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GifImage {
    @SerializedName("url")
    @Expose(serialize = false)
    private String url;

    @SerializedName("width")
    @Expose(serialize = false)
    private int width;

    @SerializedName("height")
    @Expose(serialize = false)
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Width over height, or 0 when either is 0, which also avoids dividing by zero; e.g. 200 x 100
     * gives 2.0.
     */
    public float getAspectRatio() {
        float aspectRatio = 0;
        if (width != 0 && height != 0) {
            aspectRatio = ((float) width) / height;
        }
        return aspectRatio;
    }
}
