/*
 * Holds a profile's id, thumbnail and name as a plain ProfileInterface value and carries them
 * across Android Parcels. writeToParcel writes the three strings in the order id, thumbnail, name,
 * and the protected Parcel constructor reads them back in that same order. CREATOR uses that
 * constructor to rebuild instances.
 */
package com.velrevio.velrevio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrevio.velrevio.engines.ProfileInterface;

public class BasicProfileInterfaceModel implements ProfileInterface {

    private String mProfileId;
    private String mThumbnail;
    private String mName;

    public BasicProfileInterfaceModel(String profileId, String thumbnail, String name) {
        mProfileId = profileId;
        mThumbnail = thumbnail;
        mName = name;
    }

    @Override
    public String getThumbnail() {
        return mThumbnail;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getProfileId() {
        return mProfileId;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProfileId);
        dest.writeString(mThumbnail);
        dest.writeString(mName);
    }

    protected BasicProfileInterfaceModel(Parcel in) {
        mProfileId = in.readString();
        mThumbnail = in.readString();
        mName = in.readString();
    }

    public static final Parcelable.Creator<BasicProfileInterfaceModel> CREATOR = new Parcelable.Creator<BasicProfileInterfaceModel>() {
        @Override
        public BasicProfileInterfaceModel createFromParcel(Parcel in) {
            return new BasicProfileInterfaceModel(in);
        }

        @Override
        public BasicProfileInterfaceModel[] newArray(int size) {
            return new BasicProfileInterfaceModel[size];
        }
    };
}
