/*
 * Represents one chat member as an ActiveAndroid table row that Gson fills from JSON and Android
 * can pass as a Parcel. The stored columns are profile id, left flag, name, role, thumbnail,
 * ietag, capabilities and owning chat; status, composing flag, last activity and name color exist
 * only in memory. mergeWithParticipant copies fields from another instance onto this one and
 * rebuilds the thumbnail URL. writeToParcel and the Parcel constructor must read and write fields
 * in the same order, and neither the chat nor the name color goes into the parcel.
 */
package com.velrevio.velrevio.chatengine.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.ApiEndpoints;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.engines.ProfileInterface;
import com.velrevio.velrevio.models.Profile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Maps the class to the ChatParticipant table with _id as the primary key column, which getId and
 * setId work with.
 */
@Table(name = "ChatParticipant", id = "_id")
public class ChatParticipant extends Model
        implements ProfileInterface {
    /**
     * Android rebuilds instances through this CREATOR, which delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ChatParticipant> CREATOR = new Parcelable.Creator<ChatParticipant>() {

        @Override
        public ChatParticipant createFromParcel(Parcel source) {
            return new ChatParticipant(source);
        }

        @Override
        public ChatParticipant[] newArray(int size) {
            return new ChatParticipant[size];
        }
    };
    /**
     * These names are shared by the column annotations and the Select queries below, so a column
     * rename must change both through the constant.
     */
    public static final String TABLE_NAME = "ChatParticipant";
    public static final String DB_COLUMN_NAME_LEFT = "left";
    public static final String DB_COLUMN_NAME_ROLE = "role";
    public static final String DB_COLUMN_NAME_PROFILE_ID = "pid";
    /**
     * Indexed, and part of uniqueGroups group1 together with the chat column, so a profile id
     * appears at most once per chat.
     */
    @Column(name = DB_COLUMN_NAME_PROFILE_ID, index = true, uniqueGroups = { "group1" }, notNull = true)
    @SerializedName("user")
    @Expose
    public String mProfileId;
    private int mNameColor;
    /**
     * Holds -1 until setLastActivity is called; the parcel carries it as is.
     */
    private long mLastActivity = -1;
    private boolean mIsComposing;
    @Column(name = DB_COLUMN_NAME_LEFT, notNull = true)
    @SerializedName("left")
    @Expose
    private boolean mLeft;
    @Column(name = "name", notNull = true)
    @SerializedName("name")
    @Expose
    private String mName;
    @Column(name = DB_COLUMN_NAME_ROLE, notNull = true)
    @SerializedName("role")
    @Expose
    public ChatParticipantRole mRole;
    @Column(name = "thumbnail", notNull = true)
    @SerializedName("thumbnail")
    @Expose(deserialize = false)
    private String mThumbnail;
    private ChatParticipantStatus mStatus;
    @Column(name = "ietag", notNull = true)
    @SerializedName("ietag")
    @Expose
    private String mIetag;
    @Column(name = "caps", notNull = true)
    @SerializedName("caps")
    @Expose
    private int mCapabilities;
    /**
     * Foreign key to the owning chat. CASCADE removes these rows when the chat row is deleted, and
     * sharing group1 with pid makes each chat and profile id pair unique.
     */
    @Column(name = "chat", onDelete = Column.ForeignKeyAction.CASCADE, uniqueGroups = { "group1" }, notNull = true)
    private Chat mChat;

    public ChatParticipant() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A leading 1 means a row id
     * follows, and role and status each have a presence flag before their ordinal. mChat is not in
     * the parcel, so it comes back null and getChatId then returns null.
     */
    protected ChatParticipant(Parcel source) {
        if (source.readInt() == 1) {
            this.setId(source.readLong());
        }
        mProfileId = source.readString();
        mIsComposing = source.readInt() == 1;
        mLastActivity = source.readLong();
        mLeft = source.readInt() == 1;
        mName = source.readString();
        if (source.readInt() == 1) {
            // Looks up the constant by ordinal, so reordering the enum constants changes which
            // role an existing parcel maps to.
            mRole = ChatParticipantRole.values()[source.readInt()];
        }
        mThumbnail = source.readString();
        if (source.readInt() == 1) {
            mStatus = ChatParticipantStatus.values()[source.readInt()];
        }
        mIetag = source.readString();
        mCapabilities = source.readInt();
    }

    /**
     * Takes the first name and photo URL from the profile. Role, left flag and ietag keep their
     * defaults, so isOwner, isDate and isAdvisor all return false until a merge sets the role.
     */
    private ChatParticipant(Chat chat, Profile profile, final int pCapabilities) {
        mProfileId = profile.getProfileId();
        mChat = chat;
        mName = profile.getFirstName();
        mThumbnail = profile.getProfilePhotoUrl();
        mCapabilities = pCapabilities;
    }

    /**
     * Copies every field, including the row id and the chat reference, but not the name color. The
     * copy shares the same Chat object.
     */
    protected ChatParticipant(ChatParticipant participant) {
        this.setId(participant.getId());
        mProfileId = participant.mProfileId;
        mChat = participant.mChat;
        mIsComposing = participant.mIsComposing;
        mLastActivity = participant.mLastActivity;
        mLeft = participant.mLeft;
        mName = participant.mName;
        mRole = participant.mRole;
        mThumbnail = participant.mThumbnail;
        mStatus = participant.mStatus;
        mIetag = participant.mIetag;
        mCapabilities = participant.mCapabilities;
    }

    /**
     * Returns null for a null input instead of throwing.
     */
    public static ChatParticipant clone(ChatParticipant participant) {
        return participant == null ? null : new ChatParticipant(participant);
    }

    public static ChatParticipant createFromProfile(Chat chat, Profile profile, final int pCapabilities) {
        return profile == null ? null : new ChatParticipant(chat, profile, pCapabilities);
    }

    /**
     * Passes the inactive-user drawable when the participant has left and the generic user
     * drawable otherwise.
     */
    public void displayThumbnail(ImageView imageView) {
        ImageHelper.loadImageScaled(mThumbnail, imageView,
                hasLeft() ? R.drawable.ic_inactive_user : R.drawable.ic_user_generic);
    }

    public Chat getChat() {
        return mChat;
    }

    /**
     * @return ChatID of a Participant
     */
    public String getChatId() {
        // Returns null when no chat is attached, as after unparceling.
        return mChat != null ? mChat.getChatId() : null;
    }

    /**
     * @return Name of a Participant
     */
    @Override
    public String getName() {
        return mName;
    }

    /**
     * @return ProfileID of a Participant
     */
    @Override
    public String getProfileId() {
        return mProfileId;
    }

    public ChatParticipantRole getRole() {
        return mRole;
    }

    /**
     * @return Thumbnail of a Participant
     */
    @Override
    public String getThumbnail() {
        return mThumbnail;
    }

    public String getIetag() {
        return mIetag;
    }

    /**
     * @return Whether a Participant has left chat or not
     */
    public boolean hasLeft() {
        return mLeft;
    }

    /**
     * == tests are null-safe, so a participant whose role is null is not an advisor, date or
     * owner.
     */
    public boolean isAdvisor() {
        return mRole == ChatParticipantRole.ADVISOR;
    }

    public boolean isComposing() {
        return mIsComposing;
    }

    public boolean isDate() {
        return mRole == ChatParticipantRole.DATE;
    }

    /**
     * Only ONLINE counts; statuses such as COMPOSING, IDLE or WATCHING report false here.
     */
    public boolean isOnline() {
        return mStatus == ChatParticipantStatus.ONLINE;
    }

    public boolean isOwner() {
        return mRole == ChatParticipantRole.OWNER;
    }

    public void setLastActivity(long timestamp) {
        mLastActivity = timestamp;
    }

    public void setChat(Chat chat) {
        mChat = chat;
    }

    public void setComposing(boolean isComposing) {
        mIsComposing = isComposing;
    }

    public void setStatus(ChatParticipantStatus status) {
        mStatus = status;
    }

    /**
     * Substitutes the profile id into the endpoint template and appends the ietag as a query
     * parameter, so profile "p1" with ietag "e9" gives the template with p1 filled in followed by
     * "?etag=e9". mProfileId must be non-null for String.replace, and a null ietag appears as
     * "?etag=null".
     */
    public void setThumbnail() {
        mThumbnail = ApiEndpoints.userThumbnailUrl.replace("{profileId}", mProfileId) + "?etag=" + mIetag;
    }


    public int getCapabilities() {
        return mCapabilities;
    }

    /**
     * Tests bit 4 (value 16) of the capability mask. For example, caps 48 has bits 4 and 5 both
     * set, so this and isVoiceMessageSupported both return true.
     */
    public boolean isGifSupported() {
        return (mCapabilities & (1 << 4)) != 0x00;
    }

    /**
     * Tests bit 5 (value 32); caps 16 alone gives false here but true for GIFs.
     */
    public boolean isVoiceMessageSupported() {
        return (mCapabilities & (1 << 5)) != 0x00;
    }

    /**
     * Copies left flag, name, role, ietag and capabilities, then rebuilds the thumbnail from the
     * new ietag. Profile id, chat, row id, status and composing state stay as they were. When save
     * is false the change exists only in memory, and a null participant leaves this object
     * unchanged.
     */
    public void mergeWithParticipant(ChatParticipant participant, boolean save) {
        if (participant != null) {
            mLeft = participant.hasLeft();
            mName = participant.getName();
            mRole = participant.getRole();
            mIetag = participant.getIetag();
            mCapabilities = participant.getCapabilities();
            setThumbnail();
            if (save) {
                save();
            }
        }
    }

    /**
     * Returns null, not an empty list, when either argument is null. The profile id and the role
     * are passed as bound arguments.
     */
    public static List<ChatParticipant> selectParticipantsById(String profileId, ChatParticipantRole role) {
        return profileId != null && role != null ?
                new Select().from(ChatParticipant.class).where(DB_COLUMN_NAME_PROFILE_ID + "= ?", profileId)
                        .and(DB_COLUMN_NAME_ROLE + "= ?", role).execute() : null;
    }

    /**
     * Selects DATE participants with left = 0 whose chat primary key is among ids. The ids are
     * joined into the SQL text, so ids 3 and 7 give "chat IN (3,7)". A null or empty ids argument
     * returns null without running a query.
     */
    public static List<ChatParticipant> selectNonLeftDateInChatPkIds(Long... ids) {
        return ids != null && ids.length != 0 ?
                new Select().from(ChatParticipant.class)
                        .where(DB_COLUMN_NAME_ROLE + " = ?", ChatParticipantRole.DATE)
                        .and(DB_COLUMN_NAME_LEFT + " = 0")
                        .and("chat IN (" + TextUtils.join(",", ids) + ")").execute() : null;
    }

    /**
     * Calls ChatEvent.deleteByParticipant with this participant before deleting this row.
     */
    public void deleteModel() {
        ChatEvent.deleteByParticipant(this);
        this.delete();
    }

    public void setNameColor(int color) {
        this.mNameColor = color;
    }

    public int getNameColor() {
        return this.mNameColor;
    }

    /**
     * 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor read for read. The presence flags come before the optional
     * row id, role and status, and name color and chat are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId() != null ? 1 : 0);
        if (getId() != null) {
            dest.writeLong(getId());
        }
        dest.writeString(mProfileId);
        dest.writeInt(mIsComposing ? 1 : 0);
        dest.writeLong(mLastActivity);
        dest.writeInt(mLeft ? 1 : 0);
        dest.writeString(mName);
        dest.writeInt(mRole != null ? 1 : 0);
        if (mRole != null) {
            dest.writeInt(mRole.ordinal());
        }
        dest.writeString(mThumbnail);
        dest.writeInt(mStatus != null ? 1 : 0);
        if (mStatus != null) {
            dest.writeInt(mStatus.ordinal());
        }
        dest.writeString(mIetag);
        dest.writeInt(mCapabilities);
    }

    /**
     * Gson maps the strings "0", "1" and "2"; the parcel stores the Java ordinal instead, which
     * here is 0, 1 and 2 in the same order.
     */
    public enum ChatParticipantRole {
        @SerializedName("0")
        OWNER, @SerializedName("1")
        DATE, @SerializedName("2")
        ADVISOR
    }

    /**
     * Gson maps these status strings to constants; only ONLINE makes isOnline true.
     */
    public enum ChatParticipantStatus {
        @SerializedName("online")
        ONLINE, @SerializedName("offline")
        OFFLINE, @SerializedName("composing")
        COMPOSING, @SerializedName("idle")
        IDLE, @SerializedName("watching")
        WATCHING, @SerializedName("stopwatching")
        STOP_WATCHING
    }

}
