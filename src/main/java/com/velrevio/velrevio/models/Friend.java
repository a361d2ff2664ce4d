/*
 * Maps a friend to an ActiveAndroid table row, to Gson fields through the @Expose names, and to a
 * Parcel for passing between components. The static helpers act on the whole table at once. merge
 * folds a server copy into a stored row without losing the local seen flag.
 */
package com.velrevio.velrevio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * A Facebook friend who also uses the app, as /sync_contacts returns it. Stored one row per profile
 * id; the seen flag is kept on the device only.
 */
@Table(name = "Friend", id = "_id")
public class Friend extends Model implements ProfileInterface {

    private static final String DB_COLUMN_NAME_PROFILE_ID = "pid";
    private static final String DB_COLUMN_NAME_IS_SEEN = "is_seen";

    /**
     * Unique and not null, so no two rows share a profile id and every row has one.
     */
    @Column(name = DB_COLUMN_NAME_PROFILE_ID, unique = true, notNull = true, index = true)
    @SerializedName("user_id")
    @Expose
    private String mProfileId;

    @Column(name = "name")
    @SerializedName("name")
    @Expose
    private String mName;

    @Column(name = "first_name")
    @SerializedName("first_name")
    @Expose
    private String mFirstName;

    @Column(name = "thumbnail")
    @SerializedName("thumbnail")
    @Expose
    private String mThumbnail;

    @Column(name = "is_new")
    @SerializedName("new")
    @Expose
    private boolean mIsNew;

    @Column(name = DB_COLUMN_NAME_IS_SEEN)
    private boolean mIsSeen;

    public Friend() {
        super();
    }

    /**
     * Returns every row, with no ordering requested.
     */
    public static List<Friend> selectAll() {
        return new Select().from(Friend.class).execute();
    }

    public static void deleteAll() {
        new Delete().from(Friend.class).execute();
    }

    /**
     * Sets is_seen on every row in one UPDATE, with no WHERE clause limiting it.
     */
    public static void updateIsSeenToTrue() {
        new Update(Friend.class).set(DB_COLUMN_NAME_IS_SEEN + " = ?", true).execute();
    }

    /**
     * Takes the server's values; a friend seen on this device stays seen.
     */
    public void merge(Friend friend) {
        // A null friend leaves this row unchanged. The profile id is never copied, so the row
        // keeps its key.
        if (friend != null) {
            mName = friend.mName;
            mFirstName = friend.mFirstName;
            mThumbnail = friend.mThumbnail;
            mIsNew = friend.mIsNew;
            // OR keeps a friend seen once seen: stored true with server false gives true, and
            // stored false with server true also gives true.
            mIsSeen = mIsSeen || friend.mIsSeen;
        }
    }

    public void display(CircleImageView imageView) {
        ImageHelper.loadImageScaled(mThumbnail, imageView, R.drawable.ic_user_generic);
    }

    public String getFirstName() {
        return mFirstName;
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
    public String getThumbnail() {
        return mThumbnail;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public boolean isSeen() {
        return mIsSeen;
    }

    public void setIsSeen(boolean isSeen) {
        mIsSeen = isSeen;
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
        out.writeString(mProfileId);
        out.writeString(mName);
        out.writeString(mFirstName);
        out.writeString(mThumbnail);
        // The booleans go into the parcel as 1 or 0; the constructor reads any value other than 1
        // back as false.
        out.writeInt(mIsNew ? 1 : 0);
        out.writeInt(mIsSeen ? 1 : 0);
    }

    /**
     * Only these six fields travel in the parcel, so Model's own state, such as the row id, is not
     * restored.
     */
    protected Friend(Parcel in) {
        super();
        mProfileId = in.readString();
        mName = in.readString();
        mFirstName = in.readString();
        mThumbnail = in.readString();
        mIsNew = in.readInt() == 1;
        mIsSeen = in.readInt() == 1;
    }

    /**
     * Parcelable requires this static CREATOR; Android calls createFromParcel to rebuild a Friend
     * and newArray to size a typed array.
     */
    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
