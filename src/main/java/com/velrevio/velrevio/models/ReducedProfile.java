/*
 * Compact profile with first name, user id, age, thumbnail, rating and online status, read from
 * JSON by Gson or built from another ProfileInterface plus a rating string. The is* methods
 * compare the rating and the status against fixed strings. The Parcel constructor reads the six
 * fields in exactly the order writeToParcel writes them.
 */
package com.velrevio.velrevio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrevio.velrevio.engines.ProfileInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReducedProfile implements ProfileInterface {

    private final String ONLINE = "online";

    @SerializedName("first_name")
    @Expose
    private String mFirstName;

    @SerializedName("user_id")
    @Expose
    private String mId;

    @SerializedName("age")
    @Expose
    private int mAge;

    @SerializedName("thumbnail")
    @Expose
    private String mThumbnail;

    @SerializedName("rate")
    @Expose
    private String mRate;

    @SerializedName("status")
    @Expose
    private String mStatus;

    /**
     * A null profile leaves every field unset, the rate included. Age is copied only from a
     * Profile or a WinkReducedProfile and stays 0 for any other type. Status is never set here.
     */
    public ReducedProfile(ProfileInterface profile, String rate) {
        if (profile != null) {
            if (profile instanceof Profile) {
                mAge = ((Profile) profile).getAge();
            } else if (profile instanceof WinkReducedProfile) {
                mAge = ((WinkReducedProfile) profile).getAge();
            }

            mFirstName = profile.getName();
            mId = profile.getProfileId();
            mRate = rate;
            mThumbnail = profile.getThumbnail();
        }
    }

    public int getAge() {
        return mAge;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getName() {
        return mFirstName;
    }

    public String getProfileId() {
        return mId;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    /**
     * Rating checks compare exact, case-sensitive strings, so a null rate or any other value makes
     * each of the three checks return false.
     */
    public boolean isDateRequest() {
        return mRate != null && mRate.equals("date_request");

    }

    public boolean isLike() {
        return mRate != null && mRate.equals("flirt");
    }

    public boolean isPass() {
        return mRate != null && mRate.equals("pass");
    }

    public boolean isOnline() {
        return mStatus != null && mStatus.equals(ONLINE);
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Age goes first as an int, followed by the strings; the Parcel constructor must read them
        // in this same order.
        out.writeInt(mAge);
        out.writeString(mFirstName);
        out.writeString(mId);
        out.writeString(mRate);
        out.writeString(mStatus);
        out.writeString(mThumbnail);
    }

    protected ReducedProfile(Parcel in) {
        mAge = in.readInt();
        mFirstName = in.readString();
        mId = in.readString();
        mRate = in.readString();
        mStatus = in.readString();
        mThumbnail = in.readString();
    }

    public static final Parcelable.Creator<ReducedProfile> CREATOR = new Parcelable.Creator<ReducedProfile>() {
        @Override
        public ReducedProfile createFromParcel(Parcel in) {
            return new ReducedProfile(in);
        }

        @Override
        public ReducedProfile[] newArray(int size) {
            return new ReducedProfile[size];
        }
    };
}
