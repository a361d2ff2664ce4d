/*
 * Holds a profile summary read from JSON by Gson and passed between Android components as a
 * Parcelable, with helpers that render its photo, distance and timestamp into views. The Parcel
 * constructor and writeToParcel must read and write the same eight fields in the same order. That
 * order (thumbnail before photo, distance and rating time last) differs from the field declaration
 * order, so a new field must go at the same position in both. getDistanceText converts the stored
 * kilometre distance to the user's unit from SessionManager, and setDateText turns the
 * seconds-based rating time into a date and time string.
 */
package com.velrevio.velrevio.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.DistanceUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class WinkReducedProfile implements ProfileInterface {

    public static final String KEY_USER_ID = "user_id";

    @SerializedName("age")
    @Expose(serialize = false)
    private int mAge;

    @SerializedName("first_name")
    @Expose(serialize = false)
    private String mFirstName;

    @SerializedName(KEY_USER_ID)
    @Expose(serialize = false)
    private String mId;

    /**
     * A time in seconds; setDateText converts it to milliseconds before formatting.
     */
    @SerializedName("rated_at")
    @Expose(serialize = false)
    private long mRatedAt;

    @SerializedName("text")
    @Expose(serialize = false)
    private String mText;

    @Expose(serialize = false)
    @SerializedName("photo")
    private String mPhoto;

    @SerializedName("thumbnail")
    @Expose(serialize = false)
    private String mThumbnail;

    /**
     * Distance in kilometres; getDistanceText converts it to miles for imperial users.
     */
    @SerializedName("distance")
    @Expose(serialize = false)
    private int mDistance;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so any mismatch would put values into the wrong fields.
     */
    protected WinkReducedProfile(Parcel in) {
        mAge = in.readInt();
        mFirstName = in.readString();
        mId = in.readString();
        mThumbnail = in.readString();
        mPhoto = in.readString();
        mText = in.readString();
        mDistance = in.readInt();
        mRatedAt = in.readLong();
    }

    public static final Parcelable.Creator<WinkReducedProfile> CREATOR = new Parcelable.Creator<WinkReducedProfile>() {
        @Override
        public WinkReducedProfile createFromParcel(Parcel in) {
            return new WinkReducedProfile(in);
        }

        @Override
        public WinkReducedProfile[] newArray(int size) {
            return new WinkReducedProfile[size];
        }
    };

    @Override
    public String getThumbnail() {
        return mThumbnail;
    }

    public void displayImage(ImageView imageView) {
        ImageHelper.displayImage(mThumbnail, mPhoto, imageView, null);
    }

    public int getAge() {
        return mAge;
    }

    @Override
    public String getName() {
        return mFirstName;
    }

    @Override
    public String getProfileId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    /**
     * Fills the wink_distance format string with a number and a unit label. Example: mDistance 10
     * with the imperial setting gives kilometersToMiles(10) = 6 and the miles label. Zero or
     * negative distances skip conversion and are shown as stored. Uses the application context, so
     * it needs no view.
     */
    public String getDistanceText() {
        SessionManager sessionManager = SessionManager.getInstance();
        boolean isImperial = sessionManager.getDistanceUnit() == User.DistanceUnit.IMPERIAL;
        Context context = Velrevio.getAppContext();
        String distanceUnitText = isImperial ? context.getString(R.string.settings_search_preferences_distance_unit_miles) : context.getString(R.string.settings_search_preferences_distance_unit);
        int distance = mDistance > 0 && isImperial ? DistanceUtils.kilometersToMiles(mDistance) : mDistance;
        return context.getString(R.string.wink_distance, String.valueOf(distance), distanceUnitText);
    }

    public void setDateText(TextView timeTextView) {
        // Does nothing when the view or its context is null.
        if (timeTextView != null) {
            Context context = timeTextView.getContext();
            if (context != null) {
                // mRatedAt holds seconds, so 1500 becomes 1,500,000 ms for the formatters.
                long timeStamp = TimeUnit.SECONDS.toMillis(mRatedAt);
                timeTextView.setText(VelrevioUtils.formatRelativeDate(context, timeStamp) + ", " + VelrevioUtils.formatHourMinuteOrNull(context, timeStamp));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor field for field, in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mAge);
        parcel.writeString(mFirstName);
        parcel.writeString(mId);
        parcel.writeString(mThumbnail);
        parcel.writeString(mPhoto);
        parcel.writeString(mText);
        parcel.writeInt(mDistance);
        parcel.writeLong(mRatedAt);
    }

}
