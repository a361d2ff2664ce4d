package com.velrevio.velrevio.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.ui.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A photo of a profile. The thumbnail is a URL, or a base64 data URI for a photo just uploaded.
 */
public class Media implements Parcelable {

    public enum TYPE {
        PHOTO
    }

    @SerializedName("id")
    @Expose
    private String mId;

    @SerializedName("type")
    @Expose
    private int mType;

    @SerializedName("url")
    @Expose
    private String mUrl;

    @SerializedName("thumbnail")
    @Expose
    private String mThumbnail;

    /**
     * The id of the upload slot the file went to; sent when the media is added.
     */
    @SerializedName("upload_id")
    @Expose(deserialize = false)
    private String mUploadId;

    public Media() {
    }

    public String getId() {
        return mId;
    }

    public boolean hasValidId() {
        return !StringUtils.isEmpty(mId);
    }

    public String getUrl() {
        return mUrl;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUploadId(String uploadId) {
        mUploadId = uploadId;
    }

    protected int getLoadingPlaceholderId() {
        return R.drawable.ic_loading_photo;
    }

    public void display(ImageView imageView) {
        ImageHelper.displayImageSized(mThumbnail, mUrl, imageView, getLoadingPlaceholderId(), 0, null);
    }

    /**
     * Full-size display: a cached file is shown at once, otherwise the progress view shows while
     * the photo loads.
     */
    public void display(ImageView imageView, View progressView) {
        ImageHelper.displayCachedImage(mThumbnail, mUrl, imageView, progressView);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeInt(mType);
        out.writeString(mUrl);
        out.writeString(mThumbnail);
        out.writeString(mUploadId);
    }

    protected Media(Parcel in) {
        mId = in.readString();
        mType = in.readInt();
        mUrl = in.readString();
        mThumbnail = in.readString();
        mUploadId = in.readString();
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
