/*
 * Carries a list of images with a caption and a title; the title goes to TitledPayload, so
 * hasTitle applies to it, while the caption is stored here without any blank check.
 */
package com.velrevio.velrevio.events.payloads;

import com.velrevio.velrevio.models.facebook.Image;

import java.util.List;

public class ImageAlbumPayload extends TitledPayload {
    private List<Image> images;
    private String caption;

    public ImageAlbumPayload(List<Image> images, String caption, String title) {
        super(title);
        this.images = images;
        this.caption = caption;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getCaption() {
        return caption;
    }
}
