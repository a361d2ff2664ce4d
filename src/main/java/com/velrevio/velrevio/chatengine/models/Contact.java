/*
 * Holds a profile id, display name and thumbnail copied from either a Friend or a ChatParticipant,
 * so both can sit in one list. It travels between screens as a Parcelable, as EditGroupFragment
 * does with its "chat_group_contacts" list.
 */
package com.velrevio.velrevio.chatengine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.models.Friend;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A person who can be put in a group chat: a friend, or a participant already in the chat.
 */
public class Contact implements Parcelable {

    private String mProfileId;
    private String mName;
    private String mThumbnail;

    public Contact(Friend friend) {
        mProfileId = friend.getProfileId();
        mName = friend.getName();
        mThumbnail = friend.getThumbnail();
    }

    public Contact(ChatParticipant participant) {
        mProfileId = participant.getProfileId();
        mName = participant.getName();
        mThumbnail = participant.getThumbnail();
    }

    public String getName() {
        return mName;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void displayThumbnail(CircleImageView imageView) {
        // R.drawable.ic_user_generic is passed to ImageHelper as the default image for this view.
        ImageHelper.loadImageScaled(mThumbnail, imageView, R.drawable.ic_user_generic);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mProfileId);
        out.writeString(mName);
        out.writeString(mThumbnail);
    }

    /**
     * Any field that was null when written comes back null, since writeString and readString carry
     * nulls.
     */
    protected Contact(Parcel in) {
        mProfileId = in.readString();
        mName = in.readString();
        mThumbnail = in.readString();
    }

    /**
     * Parcel readers such as getParcelableArrayList use this to rebuild Contact objects and
     * arrays.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
