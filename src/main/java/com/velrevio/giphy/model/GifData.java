/*
 * Gson model of one GIF entry, filled from the "id" and "images" JSON keys; with serialize = false
 * on Expose, these fields are read but skipped when serializing. The size comes from the original
 * rendition, and the URL comes from the fixed-height-small rendition. Every accessor tolerates
 * missing nested objects by returning 0 or null.
 */
package com.velrevio.giphy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GifData implements GifInfo {
    @SerializedName("id")
    @Expose(serialize = false)
    private String id;

    @SerializedName("images")
    @Expose(serialize = false)
    private Images images;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getWidth() {
        GifImage originalImage = getOriginalImage();
        return originalImage != null ? originalImage.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        GifImage originalImage = getOriginalImage();
        return originalImage != null ? originalImage.getHeight() : 0;
    }

    public GifImage getOriginalImage() {
        return images != null ? images.getOriginal() : null;
    }

    public GifImage getFixedHeightSmallImage() {
        return images != null ? images.getFixedHeightSmall() : null;
    }

    public String getFixedHeightSmallUrl() {
        String url = null;
        if (images != null) {
            GifImage fixedHeightImage = images.getFixedHeightSmall();
            if (fixedHeightImage != null) {
                url = fixedHeightImage.getUrl();
            }
        }
        return url;
    }
}
