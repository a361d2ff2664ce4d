/*
 * Holds a mutual friend's name and picture URL, filled from JSON by Gson or from a Parcel, and
 * shows the picture by passing its URL to ImageHelper. The Parcel constructor reads name then
 * picture URL, the same order writeToParcel writes them.
 */
package com.velrevio.velrevio.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.velrevio.velrevio.engines.ImageHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MutualFriend implements Parcelable {

    /**
     * serialize = false means Gson reads this from JSON but leaves it out when writing JSON.
     */
    @SerializedName("name")
    @Expose(serialize = false)
    private String mName;

    @SerializedName("picture")
    @Expose(serialize = false)
    private String mPictureUrl;



    /**
     * Sets only the name, so mPictureUrl stays null for objects built here.
     */
    public MutualFriend(String name) {
        mName = name;
    }

    public int describeContents() {
        return 0;
    }

    public String getName() {
        return mName;
    }

    public void displayPicture(final ImageView iv) {
        ImageHelper.loadImage(mPictureUrl, iv);

    }

    /* ------------------------------------------------------------------
    * Parcelable interface implementation
    * ------------------------------------------------------------------ */
    private MutualFriend(Parcel in) {
        mName = in.readString();
        mPictureUrl = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mName);
        out.writeString(mPictureUrl);
    }

    public static final Parcelable.Creator<MutualFriend> CREATOR = new Parcelable.Creator<MutualFriend>() {
        public MutualFriend createFromParcel(Parcel in) {
            return new MutualFriend(in);
        }

        public MutualFriend[] newArray(int size) {
            return new MutualFriend[size];
        }
    };
}
