/*
 * Media subtype whose only behaviour of its own is the Instagram loading placeholder drawable; all
 * fields and Parcel reading come from Media, and CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.velrevio.velrevio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrevio.velrevio.R;

public class InstagramMedia extends Media {

    public InstagramMedia(Parcel in) {
        super(in);
    }

    @Override
    protected int getLoadingPlaceholderId() {
        return R.drawable.ic_loading_instagram_photo;
    }

    public static final Parcelable.Creator<InstagramMedia> CREATOR = new Parcelable.Creator<InstagramMedia>() {
        @Override
        public InstagramMedia createFromParcel(Parcel in) {
            return new InstagramMedia(in);
        }

        @Override
        public InstagramMedia[] newArray(int size) {
            return new InstagramMedia[size];
        }
    };
}
