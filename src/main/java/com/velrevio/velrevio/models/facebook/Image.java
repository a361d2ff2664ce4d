/*
 * Holds one Facebook photo size, shown in adapter lists and passed as a Parcelable: its URL, an
 * optional thumbnail URL and the pixel size. The four fields are written and read back in the same
 * order, so both methods must change together.
 */
package com.velrevio.velrevio.models.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrevio.velrevio.adapters.AdapterItem;

/**
 * One size of a Facebook photo. Without its own thumbnail the image itself serves as one.
 */
public class Image extends AdapterItem implements Parcelable {

    public enum Type {
        SMALLEST,
        BIGGEST
    }

    private String url;
    private String thumbnailUrl;
    private int width;
    private int height;

    public Image(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        // An image built with only a URL returns that URL here; after setThumbnailUrl it returns
        // the thumbnail instead.
        return thumbnailUrl != null ? thumbnailUrl : url;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        // A null thumbnail stays null after the round trip, so getThumbnailUrl still falls back to
        // url.
        out.writeString(thumbnailUrl);
        out.writeInt(width);
        out.writeInt(height);
    }

    protected Image(Parcel in) {
        url = in.readString();
        thumbnailUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
