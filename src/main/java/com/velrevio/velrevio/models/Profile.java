/*
 * Holds a profile that Gson reads from JSON through the @SerializedName names, and passes it
 * between screens as a Parcelable. Most accessors return fields as stored, but a few derive
 * values. getDistanceText formats the kilometre distance in the session's unit, getProfilePhotoUrl
 * picks the first own photo or else the thumbnail, and the rate checks compare mRate to fixed
 * strings. writeToParcel and the Parcel constructor share one field order, and CREATOR rebuilds
 * the object through that constructor. getOwnPhotos gives subclasses the live photo list, while
 * getPhotos hands out copies.
 */
package com.velrevio.velrevio.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.dialogs.ReportUserDialog;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.ui.DistanceUtils;
import com.velrevio.velrevio.ui.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A full profile as the suggestions and the profile page send it. Photos and Instagram medias are
 * kept apart; getPhotos joins them into a new list.
 */
public class Profile implements ProfileInterface {

    @SerializedName("user_id")
    @Expose
    private String mId;

    @SerializedName("first_name")
    @Expose
    private String mFirstName;

    @SerializedName("age")
    @Expose
    private int mAge;

    /**
     * "male" or "female".
     */
    @SerializedName("gender")
    @Expose
    private String mGender;

    @SerializedName("description")
    @Expose
    private String mDescription;

    @SerializedName("job_title")
    @Expose
    private String mJobTitle;

    @SerializedName("education")
    @Expose
    private String mEducation;

    @SerializedName("hashtags")
    @Expose
    private List<String> mHobbies;

    @SerializedName("thumbnail")
    @Expose
    private String mThumbnail;

    /**
     * May be null when the JSON has no photos; getNumPhotos, getPhotos and getProfilePhotoUrl all
     * treat null as an empty list.
     */
    @SerializedName("photos")
    @Expose
    private ArrayList<Media> mPhotos;

    @SerializedName("instagram_id")
    @Expose
    private String mInstagramId;

    @SerializedName("instagram_medias")
    @Expose
    private ArrayList<InstagramMedia> mInstagramMedias;

    /**
     * Kilometres.
     */
    @SerializedName("distance")
    @Expose
    private int mDistance;

    /**
     * Left null when absent, which getNumMutualFriends counts as 0; getMutualfriends returns it as
     * is.
     */
    @SerializedName("mutual_friends")
    @Expose
    private ArrayList<MutualFriend> mMutualFriends;

    /**
     * The rate given to this profile before: "flirt", "pass" or "date_request"; null if none.
     */
    @SerializedName("rate")
    @Expose
    private String mRate;

    @SerializedName("shareable")
    @Expose
    private boolean mShareable;

    @SerializedName("can_receive_datereq")
    @Expose
    private boolean mCanReceiveDateRequest;

    public Profile() {
    }

    public boolean canBeShared() {
        return mShareable;
    }

    public boolean canReceiveDateRequest() {
        return mCanReceiveDateRequest;
    }

    public int getAge() {
        return mAge;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDistanceText() {
        // The unit comes from the session, not from this profile, so the same profile reads
        // differently after the user switches units.
        boolean isImperial = SessionManager.getInstance().getDistanceUnit() == User.DistanceUnit.IMPERIAL;
        Context context = Velrevio.getAppContext();
        String distanceUnitText = isImperial ? context.getString(R.string.settings_search_preferences_distance_unit_miles) : context.getString(R.string.settings_search_preferences_distance_unit);
        // Only a positive distance is converted, so a distance of 0 reads as 0 in either unit.
        int distance = mDistance > 0 && isImperial ? DistanceUtils.kilometersToMiles(mDistance) : mDistance;
        // The number is passed as a string, together with the unit text, into the wink_distance
        // format.
        return context.getString(R.string.wink_distance, String.valueOf(distance), distanceUnitText);
    }

    public String getEducation() {
        return mEducation;
    }

    public void setEducation(String education) {
        mEducation = education;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getFormattedFirstNameAndAge(Context context) {
        // Uses the caller's context, unlike getDistanceText, which takes the application context.
        return context.getString(R.string.profile_first_name_and_age, mFirstName, mAge);
    }

    public List<String> getHobbies() {
        return mHobbies;
    }

    public void setHobbies(List<String> hobbies) {
        mHobbies = hobbies;
    }

    public boolean hasHobbies() {
        // False for both a null and an empty list, so callers need no separate null check.
        return mHobbies != null && !mHobbies.isEmpty();
    }

    public String getInstagramId() {
        return mInstagramId;
    }

    public boolean hasInstagramMedias() {
        return mInstagramMedias != null && !mInstagramMedias.isEmpty();
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public void setJobTitle(String jobTitle) {
        mJobTitle = jobTitle;
    }

    public List<MutualFriend> getMutualfriends() {
        return mMutualFriends;
    }

    /**
     * A null list counts as 0 rather than throwing.
     */
    public int getNumMutualFriends() {
        return mMutualFriends != null ? mMutualFriends.size() : 0;
    }

    @Override
    public String getName() {
        return mFirstName;
    }

    public int getNumPhotos() {
        return mPhotos != null ? mPhotos.size() : 0;
    }

    /**
     * A new list each call: the own photos, then the Instagram medias.
     */
    public ArrayList<Media> getPhotos() {
        return getPhotos(true);
    }

    public ArrayList<Media> getPhotos(boolean withInstagramMedias) {
        // Built fresh on each call, so callers may add or remove entries without touching mPhotos
        // or mInstagramMedias; the Media objects themselves are shared.
        ArrayList<Media> photos = new ArrayList<>();
        if (mPhotos != null) {
            photos.addAll(mPhotos);
        }
        if (withInstagramMedias && mInstagramMedias != null) {
            // InstagramMedia entries go in as Media, after all own photos, and only when the flag
            // asks for them.
            photos.addAll(mInstagramMedias);
        }
        return photos;
    }

    /**
     * The own photo list itself, for the user's edits.
     */
    protected ArrayList<Media> getOwnPhotos() {
        // Created lazily and kept in the field, so additions made through the returned list stay
        // in the profile.
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        return mPhotos;
    }

    @Override
    public String getProfileId() {
        return mId;
    }

    /**
     * The first photo, or the thumbnail when there is none.
     */
    public String getProfilePhotoUrl() {
        // With photos whose first URL is null, or with no photos at all, the thumbnail is
        // returned, and it may itself be null.
        return getNumPhotos() > 0 && mPhotos.get(0).getUrl() != null ? mPhotos.get(0).getUrl() : mThumbnail;
    }

    @Override
    public String getThumbnail() {
        return mThumbnail;
    }

    public boolean isMale() {
        // A null gender or any other casing, such as "Male", gives false.
        return "male".equals(mGender);
    }

    public boolean hasPreviousRate() {
        // Any rate that StringUtils.isEmpty lets through counts, even one matching none of the
        // three checks below.
        return !StringUtils.isEmpty(mRate);
    }

    public boolean isPreviousDateRequest() {
        return "date_request".equals(mRate);
    }

    public boolean isPreviousLike() {
        return "flirt".equals(mRate);
    }

    public boolean isPreviousPass() {
        return "pass".equals(mRate);
    }

    public void setPreviousRate(String rate) {
        mRate = rate;
    }

    public void report(Context context) {
        // Opens the report dialog for this profile's id and shows it at once.
        new ReportUserDialog(context, mId, false).show();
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
        out.writeString(mFirstName);
        out.writeInt(mAge);
        out.writeString(mGender);
        out.writeString(mDescription);
        out.writeString(mJobTitle);
        out.writeString(mEducation);
        // Null lists survive the trip: writeStringList and writeTypedList mark a null list, and
        // the create methods in the constructor give null back for it.
        out.writeStringList(mHobbies);
        out.writeString(mThumbnail);
        out.writeTypedList(mPhotos);
        out.writeString(mInstagramId);
        out.writeTypedList(mInstagramMedias);
        out.writeInt(mDistance);
        out.writeTypedList(mMutualFriends);
        out.writeString(mRate);
        // Booleans travel as 1 or 0 and are read back by comparing with 1.
        out.writeInt(mShareable ? 1 : 0);
        out.writeInt(mCanReceiveDateRequest ? 1 : 0);
    }

    protected Profile(Parcel in) {
        mId = in.readString();
        mFirstName = in.readString();
        mAge = in.readInt();
        mGender = in.readString();
        mDescription = in.readString();
        mJobTitle = in.readString();
        mEducation = in.readString();
        mHobbies = in.createStringArrayList();
        mThumbnail = in.readString();
        // Each typed list needs its element class's CREATOR; Instagram medias are rebuilt with
        // InstagramMedia.CREATOR, so they keep their own type.
        mPhotos = in.createTypedArrayList(Media.CREATOR);
        mInstagramId = in.readString();
        mInstagramMedias = in.createTypedArrayList(InstagramMedia.CREATOR);
        mDistance = in.readInt();
        mMutualFriends = in.createTypedArrayList(MutualFriend.CREATOR);
        mRate = in.readString();
        mShareable = in.readInt() == 1;
        mCanReceiveDateRequest = in.readInt() == 1;
    }

    /**
     * Android uses this to rebuild a Profile from a Parcel; newArray serves reads of Profile
     * arrays.
     */
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
