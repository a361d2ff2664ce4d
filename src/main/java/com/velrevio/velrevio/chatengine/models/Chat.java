/*
 * Represents one chat both as a row in the local ActiveAndroid "Chat" table and as a Gson-mapped
 * server object. Instance methods combine the chat type, the current user's role and the
 * participant list to decide the title, avatar, visitable and reportable profile, advisor capacity
 * and media support shown for a chat. Participants, events and the pending-event count are read
 * from the database on first use and cached in fields until they are invalidated. Static methods
 * query or update the table, often joined with ChatParticipant or ChatEvent, and return detached
 * copies or id lists. mergeWithChat folds an incoming chat into this one and reports joined, left
 * and watching participants through ChatParticipantIds.
 */
package com.velrevio.velrevio.chatengine.models;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.apimanager.ApiEndpoints;
import com.velrevio.velrevio.chatengine.models.ChatParticipant.ChatParticipantRole;
import com.velrevio.velrevio.chatengine.events.ChatParticipantIds;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.storage.AppPreferences;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The primary key column is named _id, and the join queries below refer to Chat._id by that name;
 * ChatParticipant rows store this key in their chat column.
 */
@Table(name = "Chat", id = "_id")
public class Chat extends Model {

    /**
     * Name of the ChatParticipant column that holds the owning chat's _id; loadParticipants passes
     * it to getMany, and the shared-chat joins compare it with Chat._id.
     */
    public static final String DB_CHAT_FK_COLUMN_NAME = "chat";

    /**
     * Used to qualify column names in joined queries, where ChatParticipant and ChatEvent also
     * have columns called role, left or is_seen that would otherwise be ambiguous.
     */
    private static final String TABLE_NAME = "Chat";

    private static final String DB_COLUMN_NAME_CHAT_ID = "cid";
    private static final String DB_COLUMN_NAME_CREATED = "created";
    private static final String DB_COLUMN_NAME_LAST_EVENT_ID = "last_event_id";
    private static final String DB_COLUMN_NAME_LEFT = "left";
    private static final String DB_COLUMN_NAME_ROLE_IN_CHAT = "role";
    private static final String DB_COLUMN_NANE_CHAT_TYPE = "type";
    private static final String DB_COLUMN_NAME_IS_SEEN = "is_seen";

    /**
     * UI-only typing state set through setComposing; it has no column or JSON mapping, and the
     * copy constructor does not carry it over.
     */
    private boolean mIsComposing;
    // -1 means the count has not been loaded yet
    private int mNumPendingEvents = -1;

    /**
     * Cache filled by loadEvents and cleared by invalidateEvents; null means the events have not
     * been read yet.
     */
    private List<ChatEvent> mEvents;

    /**
     * Server chat id. It is unique and indexed because every lookup, update and event join below
     * matches on this value rather than on _id.
     */
    @Column(name = DB_COLUMN_NAME_CHAT_ID, unique = true, notNull = true, index = true)
    @Expose
    @SerializedName("chat")
    private String mChatId;

    @Expose
    @SerializedName("session_ptr")
    private Integer mSessionPtr;

    /**
     * Creation time; getLastCreationTime and getLastVisibleTime fall back to it when no last
     * relevant event is set, and selectLastCreatedTime orders rows by it.
     */
    @Column(name = DB_COLUMN_NAME_CREATED, notNull = true)
    @Expose
    @SerializedName("created")
    private long mCreated;

    /**
     * Stored locally but not read from JSON; it changes through setLastEventId in memory or
     * through updateLastEventId directly in the table.
     */
    @Column(name = DB_COLUMN_NAME_LAST_EVENT_ID)
    private String mLastEventId;

    /**
     * Whether the current user has left this chat; the shared-chat queries only match rows where
     * this column is 0.
     */
    @Column(name = DB_COLUMN_NAME_LEFT, notNull = true)
    @Expose
    @SerializedName("left")
    private boolean mLeft;

    /**
     * The current user's role in this chat. Together with mType it picks the branch taken by
     * getTitle, displayImage, getVisitableProfile, getReportableProfile and the media-support
     * checks.
     */
    @Column(name = DB_COLUMN_NAME_ROLE_IN_CHAT, notNull = true)
    @Expose
    @SerializedName("role")
    private ChatParticipantRole mRole;

    /**
     * Read from the JSON field ctype, where ChatType's serialized names "0", "1" and "2" select
     * the constant.
     */
    @Column(name = DB_COLUMN_NANE_CHAT_TYPE, notNull = true)
    @Expose
    @SerializedName("ctype")
    private ChatType mType;

    @Column(name = "group_title")
    @Expose
    @SerializedName("title")
    private String mGroupTitle;

    /**
     * Group image version: getGroupImageThumbnailUrl and getGroupImageUrl append it as the etag
     * parameter, and the value "noimage" makes both return null.
     */
    @Column(name = "group_ietag")
    @Expose
    @SerializedName("ietag")
    private String mGroupIetag;

    /**
     * Not a column: participants are ChatParticipant rows linked through the chat column. Null
     * means not loaded yet, and loadParticipants fills it on first access.
     */
    @Expose
    @SerializedName("part")
    private List<ChatParticipant> mParticipants;

    /**
     * Kept only in memory and set through setLastRelevantEvent; the last-time getters use it
     * before falling back to mCreated.
     */
    private ChatEvent mLastRelevantEvent;

    /**
     * Local seen flag, not read from JSON. updateIsSeen writes the column directly, which leaves
     * this field unchanged in an instance that is already loaded.
     */
    @Column(name = "is_seen")
    private boolean mIsSeen;

    /**
     * ActiveAndroid builds rows read from the table through this constructor, and Gson can use it
     * when deserialising.
     */
    public Chat() {
        super();
    }

    /**
     * Used by clone. It copies the stored fields and the row id, so saving the copy writes the
     * same row. Participants, events, the composing flag and mSessionPtr are not copied, so the
     * copy reads participants and events from the database on first use.
     */
    protected Chat(Chat chat) {
        mCreated = chat.mCreated;
        mChatId = chat.mChatId;
        setId(chat.getId());
        mLastEventId = chat.mLastEventId;
        mLastRelevantEvent = ChatEvent.clone(chat.mLastRelevantEvent);
        mLeft = chat.mLeft;
        mNumPendingEvents = chat.mNumPendingEvents;
        mRole = chat.mRole;
        mType = chat.mType;
        mGroupTitle = chat.mGroupTitle;
        mGroupIetag = chat.mGroupIetag;
        mIsSeen = chat.mIsSeen;
    }

    /**
     * When the list is null a new empty list is created instead of loading, so participant rows
     * already in the database are not loaded by a later getParticipants. Colours are reassigned to
     * all participants because each colour depends on the participant's position.
     */
    public void addParticipant(ChatParticipant participant) {
        if (mParticipants == null) {
            mParticipants = new ArrayList<ChatParticipant>();
        }
        mParticipants.add(participant);
        setParticipantTextColors();
    }

    /**
     * True only for date chats in which the user is the owner or an advisor.
     */
    public boolean canHaveAdvisors() {
        return isDate() && (isRoleOwner() || isRoleAdvisor());
    }

    /**
     * Example: with 2 available slots, 1 current advisor gives true and 2 give false;
     * getNumOfCurrentAdvisors also counts the user when the user is an advisor.
     */
    public boolean canAddAdvisors() {
        return isRoleOwner() && canHaveAdvisors() &&
                AppPreferences.getAvailableParticipantSlots() > getNumOfCurrentAdvisors();
    }

    /**
     * Null-safe copy, so the static selects can pass an executeSingle result that may be null
     * straight through.
     */
    private static Chat clone(Chat chat) {
        return chat == null ? null : new Chat(chat);
    }

    /**
     * Events are removed by the server chat id first, then this row is deleted through
     * ActiveAndroid.
     */
    public void deleteChat() {
        ChatEvent.deleteByChatId(mChatId);
        delete();
    }

    /**
     * Clears every event and then every chat row.
     */
    public static void deleteAll() {
        ChatEvent.deleteAll();
        new Delete().from(Chat.class).execute();
    }

    /**
     * Takes server chat ids (the cid column), not _id values.
     */
    private static void deleteAllIn(List<String> chatIds) {
        List<String> escapedChatIds = new ArrayList<String>();
        for (String chatId : chatIds) {
            // Each id is quoted and escaped so the ids can be joined straight into the IN literal.
            // ChatEvent.deleteInChats binds them as arguments, so it gets the plain ids.
            escapedChatIds.add(DatabaseUtils.sqlEscapeString(chatId));
        }
        ChatEvent.deleteInChats(chatIds);
        new Delete()
                .from(Chat.class)
                .where(DB_COLUMN_NAME_CHAT_ID + " IN (" + TextUtils.join(",", escapedChatIds) + ")")
                .execute();
    }

    /**
     * Date-world chats are date chats in which the user's role is date or owner; their events and
     * rows are removed together.
     */
    public static void deleteAllDateWorldChats() {
        deleteAllIn(selectAllDateWorldChatIds());
    }

    /**
     * Draws the single avatar that fits the chat type and the user's role; nothing is drawn when
     * the view is null or there are no participants.
     */
    public void displayImage(final CircleImageView circleImageView) {
        if (circleImageView == null) {
            return;
        }
        List<ChatParticipant> profiles = getParticipants();
        if (profiles == null || profiles.size() == 0) {
            return;
        }
        // mType must be non-null here, because a switch on a null enum throws.
        switch (mType) {
            case FRIEND:
                profiles.get(0).displayThumbnail(circleImageView);
                break;
            case GROUP:
                // An empty or null ietag shows the group placeholder; otherwise the thumbnail is
                // loaded with the loading drawable while it loads and the group placeholder as
                // fallback.
                String groupIetag = mGroupIetag;
                if (groupIetag == null || groupIetag.length() == 0) {
                    circleImageView.setImageResource(R.drawable.ic_group_no_photo);
                } else {
                    ImageHelper.loadImageSized(getGroupImageThumbnailUrl(), circleImageView,
                            R.drawable.ic_loading_photo, R.drawable.ic_group_no_photo);
                }
                break;
            case DATE:
                // Advisors see the date's thumbnail. Everyone else sees the first participant that
                // is either the date or the owner.
                boolean isRoleOwner = !isRoleAdvisor();
                // The first match wins. Because the owner branch requires the flag, an advisor's
                // loop only stops at the date participant.
                for (ChatParticipant profile : profiles) {
                    if (profile.isDate()) {
                        profile.displayThumbnail(circleImageView);
                        break;
                    } else if (profile.isOwner() && isRoleOwner) {
                        profile.displayThumbnail(circleImageView);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows up to two avatars, the pair of date and owner in date chats and the single
     * type-specific image otherwise; both views must be non-null.
     */
    public void displayImages(final CircleImageView advisorImage, final CircleImageView ownerImage) {
        if (advisorImage == null || ownerImage == null) {
            return;
        }
        List<ChatParticipant> profiles = getParticipants();
        if (profiles == null || profiles.size() == 0) {
            return;
        }
        // Both parents are cast to RelativeLayout. The layout holding ownerImage is stored as
        // advisorLayout and the layout holding advisorImage as ownerLayout.
        RelativeLayout advisorLayout = (RelativeLayout) ownerImage.getParent();
        RelativeLayout ownerLayout = (RelativeLayout) advisorImage.getParent();
        // Both layouts are hidden first, so only the layouts of participants found below become
        // visible, even when these views are reused.
        advisorLayout.setVisibility(View.GONE);
        ownerLayout.setVisibility(View.GONE);
        switch (mType) {
            case DATE:
                // In a date chat the layout holding ownerImage is shown and ownerImage gets the
                // date participant's thumbnail; the layout holding advisorImage is shown with the
                // owner's. There is no break, so a later matching participant overwrites an
                // earlier one.
                for (ChatParticipant participant : profiles) {
                    if (participant.isDate()) {
                        advisorLayout.setVisibility(View.VISIBLE);
                        participant.displayThumbnail(ownerImage);
                    } else if (participant.isOwner()) {
                        ownerLayout.setVisibility(View.VISIBLE);
                        participant.displayThumbnail(advisorImage);
                    }
                }
                break;
            default:
                // For other types only the layout holding advisorImage is shown, and displayImage
                // draws the type-specific avatar into advisorImage.
                ownerLayout.setVisibility(View.VISIBLE);
                displayImage(advisorImage);
                break;
        }
    }

    /**
     * The time is multiplied by 1000, so a stored value of 1,000 reaches formatRelativeTime as
     * 1,000,000.
     */
    public String getBeautifulLastVisibleDate(Context context) {
        return VelrevioUtils.formatRelativeTime(context, getLastVisibleTime() * 1000);
    }

    public String getChatId() {
        return mChatId;
    }

    public long getCreatedAt() {
        return mCreated;
    }

    /**
     * Only friend chats have a friend, taken as the first participant; any other type, or an empty
     * list, gives null.
     */
    public ChatParticipant getFriend() {
        ChatParticipant friend = null;
        if (isFriend()) {
            List<ChatParticipant> participants = getParticipants();
            if (participants != null && participants.size() > 0) {
                friend = participants.get(0);
            }
        }
        return friend;
    }

    /**
     * The chat id replaces {chatId} in the endpoint template and the ietag is appended as etag, so
     * a new ietag gives a new URL; for ietag "a1" the result ends in "?etag=a1".
     */
    public String getGroupImageThumbnailUrl() {
        return "noimage".equals(mGroupIetag) ? null
                : ApiEndpoints.chatThumbnailUrl.replace("{chatId}", mChatId) + "?etag=" + mGroupIetag;
    }

    /**
     * Same rule as the thumbnail URL, built on the full media endpoint instead.
     */
    public String getGroupImageUrl() {
        return "noimage".equals(mGroupIetag) ? null
                : ApiEndpoints.chatMediaUrl.replace("{chatId}", mChatId) + "?etag=" + mGroupIetag;
    }

    public String getGroupIetag() {
        return mGroupIetag;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    /**
     * Counts the non-seen events of this chat on first call and caches the count until
     * invalidateNumPendingEvents resets it to -1.
     */
    public int getNumPendingEvents() {
        loadNumPendingEvents();
        return mNumPendingEvents;
    }

    /**
     * Linear scan that returns the first participant whose profile id equals id, or null if none
     * does; id must be non-null because equals is called on it.
     */
    public ChatParticipant getParticipantById(String id) {
        for (ChatParticipant profile : getParticipants()) {
            if (id.equals(profile.getProfileId())) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Only non-advisors in date chats get a profile, the first participant that is the date or the
     * owner. Friend and group chats, advisors and empty lists give null.
     */
    public ChatParticipant getReportableProfile() {
        ChatParticipant result = null;
        if (mParticipants == null || mParticipants.size() == 0) {
            return result;
        }
        switch (mType) {
            case FRIEND:
            case GROUP:
                break;
            case DATE:
                if (!isRoleAdvisor()) {
                    for (ChatParticipant participant : mParticipants) {
                        if (participant.isDate() || participant.isOwner()) {
                            result = participant;
                            break;
                        }
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Returns null when there are no participants; the friend's name for friend chats and the
     * group title for groups.
     */
    public String getTitle() {
        String title = null;
        if (mParticipants == null || mParticipants.size() == 0) {
            return title;
        }
        switch (mType) {
            case FRIEND:
                title = mParticipants.get(0).getName();
                break;
            case GROUP:
                title = getGroupTitle();
                break;
            case DATE:
                // Advisors see "owner & date". For participants [date "Ann", owner "Bo"], title
                // becomes "Ann" and then "Bo & Ann"; in the order [owner, date] it is "Bo & " and
                // then "Bo & Ann". With only an owner the result is "Bo & ".
                title = "";
                if (isRoleAdvisor()) {
                    for (ChatParticipant participant : mParticipants) {
                        if (participant.isDate()) {
                            title += participant.getName();
                        } else if (participant.isOwner()) {
                            title = participant.getName() + " & " + title;
                        }
                    }
                } else {
                    // Non-advisors see the name of the first participant that is the date or the
                    // owner, and "" if there is none.
                    for (ChatParticipant participant : mParticipants) {
                        if (participant.isDate() || participant.isOwner()) {
                            title = participant.getName();
                            break;
                        }
                    }
                }
                break;
        }
        return title;
    }

    /**
     * Friend chats give the first participant, groups give null, advisors in date chats get the
     * date participant, and other date roles get the first date or owner participant.
     */
    public ChatParticipant getVisitableProfile() {
        ChatParticipant result = null;
        if (mParticipants == null || mParticipants.size() == 0) {
            return result;
        }
        switch (mType) {
            case FRIEND:
                result = mParticipants.get(0);
                break;
            case GROUP:
                break;
            case DATE:
                if (isRoleAdvisor()) {
                    for (ChatParticipant participant : mParticipants) {
                        if (participant.isDate()) {
                            result = participant;
                            break;
                        }
                    }
                } else {
                    for (ChatParticipant participant : mParticipants) {
                        if (participant.isDate() || participant.isOwner()) {
                            result = participant;
                            break;
                        }
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Reads the events on first call and returns the cached list afterwards, until
     * invalidateEvents clears it.
     */
    public List<ChatEvent> getEvents() {
        loadEvents();
        return mEvents;
    }

    public String getLastEventId() {
        return mLastEventId;
    }

    public ChatEvent getLastRelevantEvent() {
        return mLastRelevantEvent;
    }

    /**
     * Falls back to the chat's own creation time when no last relevant event is set.
     */
    public long getLastCreationTime() {
        ChatEvent lastEvent = getLastRelevantEvent();
        return lastEvent != null ? lastEvent.getCreatedAt() : mCreated;
    }

    /**
     * Same fallback as getLastCreationTime, but uses the event's visible time.
     */
    public long getLastVisibleTime() {
        ChatEvent lastEvent = getLastRelevantEvent();
        return lastEvent != null ? lastEvent.getVisibleTime() : mCreated;
    }

    /**
     * The user counts as one advisor when the user's role is advisor; each participant that has
     * not left and is an advisor adds one. Example: an advisor user with two active advisor
     * participants gives 3.
     */
    public int getNumOfCurrentAdvisors() {
        int advisors = isRoleAdvisor() ? 1 : 0;
        for (ChatParticipant participant : getNonLeftParticipants()) {
            advisors = participant.isAdvisor() ? advisors + 1 : advisors;
        }
        return advisors;
    }

    public int getNumOfParticipants() {
        List<ChatParticipant> participants = getParticipants();
        return participants != null ? participants.size() : 0;
    }

    /**
     * Builds a new list on each call, so callers may change it without touching the cached
     * participants.
     */
    public List<ChatParticipant> getNonLeftParticipants() {
        List<ChatParticipant> profiles = new ArrayList<ChatParticipant>();
        loadParticipants();
        for (ChatParticipant profile : mParticipants) {
            if (!profile.hasLeft()) {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    /**
     * Returns the cached list itself, so a caller that changes it changes this chat's
     * participants.
     */
    public List<ChatParticipant> getParticipants() {
        loadParticipants();
        return mParticipants;
    }

    public ChatType getType() {
        return mType;
    }

    public ChatParticipantRole getUserRole() {
        return mRole;
    }

    /**
     * False for any chat that cannot have advisors; otherwise true when the user is an advisor or
     * an advisor participant has not left.
     */
    public boolean hasAdvisors() {
        if (canHaveAdvisors()) {
            if (isRoleAdvisor()) {
                return true;
            }
            for (ChatParticipant participant : getNonLeftParticipants()) {
                if (participant.isAdvisor()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The next getEvents or loadEvents call reads the events from the database again.
     */
    public void invalidateEvents() {
        mEvents = null;
    }

    public void invalidateNumPendingEvents() {
        mNumPendingEvents = -1;
    }

    public boolean hasUserLeft() {
        return mLeft;
    }

    public void setHasUserLeft(boolean hasUserLeft) {
        mLeft = hasUserLeft;
    }

    /**
     * A chat the user has left is never alive. A date chat stays alive until its date or owner
     * participant leaves, so a date chat without participants counts as alive.
     */
    public boolean isAlive() {
        if (hasUserLeft()) {
            return false;
        }
        List<ChatParticipant> participants = getParticipants();
        if (isDate()) {
            for (ChatParticipant participant : participants) {
                if ((participant.isDate() || participant.isOwner()) && participant.hasLeft()) {
                    return false;
                }
            }
            return true;
        }
        // other chats stay alive while at least one participant has not left
        for (ChatParticipant participant : participants) {
            if (!participant.hasLeft()) {
                return true;
            }
        }
        return false;
    }

    public boolean isDate() {
        return ChatType.DATE == mType;
    }

    /**
     * Same role rule as the date-world queries: date chats in which the user is the date or the
     * owner.
     */
    public boolean isDatesWorld() {
        return isDate() && (isRoleDate() || isRoleOwner());
    }

    public boolean isFriend() {
        return ChatType.FRIEND == mType;
    }

    public boolean isRoleAdvisor() {
        return ChatParticipantRole.ADVISOR == mRole;
    }

    public boolean isRoleDate() {
        return ChatParticipantRole.DATE == mRole;
    }

    public boolean isRoleOwner() {
        return ChatParticipantRole.OWNER == mRole;
    }

    /**
     * True only when there is exactly one participant and its profile id is the fixed support id.
     */
    public boolean isSupport() {
        List<ChatParticipant> participants = getParticipants();
        return participants != null
                && participants.size() == 1
                && "boompisupport".equals(participants.get(0).getProfileId());
    }

    public boolean isGroup() {
        return ChatType.GROUP == mType;
    }

    /**
     * Compares the server id, the user's left flag, role and type, then the participants matched
     * by profile id regardless of order.
     */
    public boolean isEqualTo(Chat chat) {
        if (chat == null) {
            return false;
        }
        // When this chat's id is null the id check is skipped, and the comparison continues with
        // the remaining fields.
        if (mChatId != null && !mChatId.equals(chat.getChatId())) {
            return false;
        }
        if (mLeft != chat.hasUserLeft()
                || mRole != chat.getUserRole()
                || mType != chat.getType()) {
            return false;
        }
        List<ChatParticipant> profiles = getParticipants();
        List<ChatParticipant> otherProfiles = chat.getParticipants();
        // Equal sizes are required; each participant with a profile id must then match one with
        // the same id, ietag (both null also counts), left flag, non-null name, role and
        // capabilities. Participants without a profile id are skipped.
        if (profiles.size() != otherProfiles.size()) {
            return false;
        }
        for (ChatParticipant profile : profiles) {
            String profileId = profile.getProfileId();
            if (profileId != null) {
                boolean foundEqualProfile = false;
                for (ChatParticipant otherProfile : otherProfiles) {
                    if (profileId.equals(otherProfile.getProfileId())) {
                        foundEqualProfile = (((profile.getIetag() != null
                                && profile.getIetag().equals(otherProfile.getIetag()))
                                || profile.getIetag() == null && otherProfile.getIetag() == null)
                                && profile.hasLeft() == otherProfile.hasLeft()
                                && profile.getName() != null
                                && profile.getName().equals(otherProfile.getName())
                                && profile.getRole() == otherProfile.getRole()
                                && profile.getCapabilities() == otherProfile.getCapabilities());
                        break;
                    }
                }
                if (!foundEqualProfile) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isSeen() {
        return mIsSeen;
    }

    public void loadEvents() {
        if (mEvents == null) {
            mEvents = ChatEvent.selectAllInChat(this);
        }
    }

    private void loadNumPendingEvents() {
        if (mNumPendingEvents == -1) {
            mNumPendingEvents = ChatEvent.countNonSeenEventsInChat(this);
        }
    }

    /**
     * getMany reads the ChatParticipant rows whose chat column equals this row's id, and colours
     * are assigned to them once they are loaded.
     */
    private void loadParticipants() {
        if (mParticipants == null) {
            mParticipants = getMany(ChatParticipant.class, DB_CHAT_FK_COLUMN_NAME);
            setParticipantTextColors();
        }
    }

    /**
     * mParticipants must be non-null here; every caller creates or loads the list first.
     */
    private void setParticipantTextColors() {
        List<Integer> availableColors = Arrays.asList(R.color.bubble_random_1, R.color.bubble_random_2,
                R.color.bubble_random_3, R.color.bubble_random_4, R.color.bubble_random_5);
        int selectedColor = 0;
        for (ChatParticipant profile : mParticipants) {
            if (profile != null) {
                // Example in a date chat with participants [date, owner, A, B]: date gets
                // bubble_date_male, owner bubble_date_female, A bubble_random_1 and B
                // bubble_random_2. Outside date chats the owner takes a colour from the random
                // set.
                if (profile.isDate()) {
                    profile.setNameColor(R.color.bubble_date_male);
                } else if (profile.isOwner() && isDate()) {
                    profile.setNameColor(R.color.bubble_date_female);
                } else {
                    profile.setNameColor(availableColors.get(selectedColor));
                    selectedColor++;
                    // Worked sequence: the index goes 0, 1, 2, 3, 4, then resets to 0, so the colours
                    // repeat in that order across the non-date participants.
                    if (selectedColor >= availableColors.size()) {
                        selectedColor = 0;
                    }
                }
            }
        }
    }

    public void setComposing(boolean isComposing) {
        mIsComposing = isComposing;
    }

    public boolean isComposing() {
        return mIsComposing;
    }

    /**
     * The chat row is saved first so it has an id when each participant is linked through setChat
     * and saved; colours are reassigned before the participant rows are written.
     */
    public void saveModel() {
        save();
        if (mParticipants != null) {
            setParticipantTextColors();
            for (ChatParticipant profile : mParticipants) {
                profile.setChat(this);
                profile.setThumbnail();
                profile.save();
            }
        }
    }

    /**
     * Each row is returned as a copy made by the copy constructor; an empty table gives an empty
     * list.
     */
    public static List<Chat> selectAll() {
        List<Chat> chats = new ArrayList<Chat>();
        List<Chat> dbChats = new Select().from(Chat.class).execute();
        if (dbChats != null) {
            for (Chat chat : dbChats) {
                chats.add(clone(chat));
            }
        }
        return chats;
    }

    /**
     * Looks up participants with this profile id in the owner role and returns a copy of the first
     * linked chat that is a friend chat, or null.
     */
    public static Chat selectChatWithFriend(String friendId) {
        if (friendId == null) {
            return null;
        }
        List<ChatParticipant> profiles = ChatParticipant.selectParticipantsById(friendId,
                ChatParticipantRole.OWNER);
        if (profiles == null) {
            return null;
        }
        for (ChatParticipant profile : profiles) {
            Chat chat = profile.getChat();
            if (chat != null && chat.isFriend()) {
                return clone(chat);
            }
        }
        return null;
    }

    /**
     * A null id or no matching row gives null, because clone passes null through.
     */
    public static Chat selectOneById(String id) {
        Chat chat = null;
        if (id != null) {
            chat = clone(new Select()
                    .from(Chat.class)
                    .where(DB_COLUMN_NAME_CHAT_ID + " = ?", id)
                    .executeSingle()
            );
        }
        return chat;
    }

    /**
     * Returns the later of the newest event time and the newest chat creation time, with 0 when
     * there are no chats; for an event at 500 and a chat at 300 it returns 500.
     */
    public static long selectLastCreatedTime() {
        Chat createdMostRecentChat = clone(new Select().from(Chat.class)
                .orderBy(DB_COLUMN_NAME_CREATED + " DESC")
                .executeSingle());
        long lastEventTime = ChatEvent.selectLastCreatedTime();
        long lastChatTime = createdMostRecentChat != null ? createdMostRecentChat.getCreatedAt() : 0;
        return lastEventTime > lastChatTime ? lastEventTime : lastChatTime;
    }

    /**
     * Local _id values of date chats in which the user is an active advisor and the given profile
     * is an active owner participant. A null id gives null, not an empty list.
     */
    public static List<Long> selectChatPkIdsSharedBy(String advisorId) {
        if (advisorId == null) {
            return null;
        }
        List<Long> chatIds = new ArrayList<Long>();
        // Only cid and _id are selected, so the returned Chat objects are partial; only getId is
        // read from them. distinct keeps one row per chat.
        List<Chat> dbChatIds = new Select(TABLE_NAME + ".cid", TABLE_NAME + "._id")
                .distinct()
                .from(Chat.class)
                .innerJoin(ChatParticipant.class)
                .on(TABLE_NAME + "._id = ChatParticipant." + DB_CHAT_FK_COLUMN_NAME)
                .where(Chat.TABLE_NAME + "." + DB_COLUMN_NANE_CHAT_TYPE + " = ?", ChatType.DATE)
                .and(TABLE_NAME + "." + DB_COLUMN_NAME_ROLE_IN_CHAT + " = ?",
                        ChatParticipantRole.ADVISOR)
                .and(TABLE_NAME + "." + DB_COLUMN_NAME_LEFT + " = 0")
                .and("ChatParticipant.pid = ?", advisorId)
                .and("ChatParticipant.role = ?",
                        ChatParticipantRole.OWNER)
                .and("ChatParticipant.left = 0")
                .execute();
        if (dbChatIds != null) {
            for (Chat chat : dbChatIds) {
                chatIds.add(chat.getId());
            }
        }
        return chatIds;
    }

    /**
     * Counts the same rows as selectChatPkIdsSharedBy, but a null id gives 0.
     */
    public static int getNumChatPkIdsSharedBy(String advisorId) {
        if (advisorId == null) {
            return 0;
        }
        return new Select(TABLE_NAME + ".cid", TABLE_NAME + "._id")
                .distinct()
                .from(Chat.class)
                .innerJoin(ChatParticipant.class)
                .on(TABLE_NAME + "._id = ChatParticipant." + DB_CHAT_FK_COLUMN_NAME)
                .where(Chat.TABLE_NAME + "." + DB_COLUMN_NANE_CHAT_TYPE + " = ?", ChatType.DATE)
                .and(TABLE_NAME + "." + DB_COLUMN_NAME_ROLE_IN_CHAT + " = ?",
                        ChatParticipantRole.ADVISOR)
                .and(TABLE_NAME + "." + DB_COLUMN_NAME_LEFT + " = 0")
                .and("ChatParticipant.pid = ?", advisorId)
                .and("ChatParticipant.role = ?",
                        ChatParticipantRole.OWNER)
                .and("ChatParticipant.left = 0")
                .count();
    }

    /**
     * Mirror of selectChatPkIdsSharedBy with the roles swapped: the user is an active owner and
     * the given profile is an active advisor participant.
     */
    public static List<Long> selectChatPkIdsSharedWith(String ownerId) {
        if (ownerId == null) {
            return null;
        }
        List<Long> chatIds = new ArrayList<Long>();
        List<Chat> dbChatIds = new Select(TABLE_NAME + ".cid", TABLE_NAME + "._id")
                .distinct()
                .from(Chat.class)
                .innerJoin(ChatParticipant.class)
                .on(TABLE_NAME + "._id = ChatParticipant." + DB_CHAT_FK_COLUMN_NAME)
                .where(Chat.TABLE_NAME + "." + DB_COLUMN_NANE_CHAT_TYPE + " = ?", ChatType.DATE)
                .and(TABLE_NAME + "." + DB_COLUMN_NAME_ROLE_IN_CHAT + " = ?",
                        ChatParticipantRole.OWNER)
                .and(TABLE_NAME + "." + DB_COLUMN_NAME_LEFT + " = 0")
                .and("ChatParticipant.pid = ?", ownerId)
                .and("ChatParticipant.role = ?",
                        ChatParticipantRole.ADVISOR)
                .and("ChatParticipant.left = 0")
                .execute();
        if (dbChatIds != null) {
            for (Chat chat : dbChatIds) {
                chatIds.add(chat.getId());
            }
        }
        return chatIds;
    }

    /**
     * Counts the same rows as selectChatPkIdsSharedWith, and a null id gives 0.
     */
    public static int getNumChatPkIdsSharedWith(String ownerId) {
        if (ownerId == null) {
            return 0;
        }
        return new Select(TABLE_NAME + ".cid", TABLE_NAME + "._id")
                .distinct()
                .from(Chat.class)
                .innerJoin(ChatParticipant.class)
                .on(TABLE_NAME + "._id = ChatParticipant." + DB_CHAT_FK_COLUMN_NAME)
                .where(Chat.TABLE_NAME + "." + DB_COLUMN_NANE_CHAT_TYPE + " = ?", ChatType.DATE)
                .and(TABLE_NAME + "." + DB_COLUMN_NAME_ROLE_IN_CHAT + " = ?",
                        ChatParticipantRole.OWNER)
                .and(TABLE_NAME + "." + DB_COLUMN_NAME_LEFT + " = 0")
                .and("ChatParticipant.pid = ?", ownerId)
                .and("ChatParticipant.role = ?",
                        ChatParticipantRole.ADVISOR)
                .and("ChatParticipant.left = 0")
                .count();
    }

    public void setLastEventId(String eventId) {
        mLastEventId = eventId;
    }

    public void setLastRelevantEvent(ChatEvent chatEvent) {
        mLastRelevantEvent = chatEvent;
    }

    /**
     * Changes only the in-memory flag; saveModel or save must run to store it.
     */
    public void setLeft() {
        mLeft = true;
    }

    public void setIsSeen(boolean isSeen) {
        mIsSeen = isSeen;
    }

    /**
     * Merges and writes the result to the database, deleting local participants that the incoming
     * chat no longer lists.
     */
    public ChatParticipantIds mergeAndSaveWithChat(Chat chat) {
        return mergeWithChat(chat, true);
    }

    /**
     * Merges in memory only, without saving or deleting participant rows.
     */
    public ChatParticipantIds mergeWithChat(Chat chat) {
        return mergeWithChat(chat, false);
    }

    private ChatParticipantIds mergeWithChat(Chat chat, boolean saveChatParticipants) {
        if (chat == null) {
            return null;
        }
        // The result is keyed by this chat's server id and returns null when there is nothing to
        // merge.
        ChatParticipantIds participantIds = new ChatParticipantIds(mChatId);
        // Left flag, role, type, group title and ietag come from the incoming chat; the id,
        // creation time, last event id, seen flag and session pointer stay as they are.
        mLeft = chat.hasUserLeft();
        mRole = chat.getUserRole();
        mType = chat.getType();
        mGroupTitle = chat.getGroupTitle();
        mGroupIetag = chat.getGroupIetag();
        // The row is saved before any new participant is linked, so setChat refers to a stored
        // chat.
        if (saveChatParticipants) {
            save();
        }
        // Loading first makes the matching below compare against the participants already stored
        // for this chat.
        loadParticipants();
        List<ChatParticipant> otherChatParticipants = chat.getParticipants();
        List<ChatParticipant> localChatParticipants = new ArrayList<ChatParticipant>();
        // A working copy is taken and the list cleared, so mParticipants is rebuilt in the
        // incoming chat's order.
        if (mParticipants != null) {
            localChatParticipants.addAll(mParticipants);
            mParticipants.clear();
        } else {
            mParticipants = new ArrayList<ChatParticipant>();
        }
        if (otherChatParticipants != null) {
            for (ChatParticipant otherParticipant : otherChatParticipants) {
                boolean foundInLocalParticipants = false;
                for (ChatParticipant localParticipant : localChatParticipants) {
                    String localChatParticipantId = localParticipant.getProfileId();
                    // A local participant with a null profile id never matches, so it ends up
                    // among the leftovers.
                    if (localChatParticipantId != null
                            && localChatParticipantId.equals(otherParticipant.getProfileId())) {
                        localParticipant.mergeWithParticipant(otherParticipant, saveChatParticipants);
                        // The element is removed while the list is iterated, which is only valid
                        // because the loop breaks right after.
                        localChatParticipants.remove(localParticipant);
                        mParticipants.add(localParticipant);
                        // A merged participant is reported as left or watching according to its
                        // state after the merge.
                        if (localParticipant.hasLeft()) {
                            participantIds.addLeft(localParticipant);
                        } else {
                            participantIds.addWatching(localParticipant);
                        }
                        foundInLocalParticipants = true;
                        break;
                    }
                }
                // An incoming participant with no local match is new: it is linked and saved when
                // saving, appended, and reported as joined.
                if (!foundInLocalParticipants) {
                    if (saveChatParticipants) {
                        otherParticipant.setChat(this);
                        otherParticipant.setThumbnail();
                        otherParticipant.save();
                    }
                    mParticipants.add(otherParticipant);
                    participantIds.addJoined(otherParticipant);
                }
            }
        }
        setParticipantTextColors();
        // Local participants missing from the incoming chat are deleted and recorded with
        // addWatching only when saving; otherwise they are just dropped from the in-memory list.
        if (saveChatParticipants) {
            for (ChatParticipant participant : localChatParticipants) {
                participant.deleteModel();
                participantIds.addWatching(participant);
            }
        }
        return participantIds;
    }

    /**
     * Writes the column directly by server id; loaded instances keep their old mLastEventId, and a
     * null argument makes it do nothing.
     */
    public static void updateLastEventId(String chatId, String lastEventId) {
        if (chatId == null || lastEventId == null) {
            return;
        }
        new Update(Chat.class)
                .set(DB_COLUMN_NAME_LAST_EVENT_ID + " = ?", lastEventId)
                .where(DB_COLUMN_NAME_CHAT_ID + " = ?", chatId)
                .execute();
    }

    /**
     * The join is on the server id, not _id, and distinct collapses several unseen events of one
     * chat into one row, so each id appears once.
     */
    public static List<String> selectDateWorldChatsWithNonSeenEvents() {
        List<Chat> dbChats = new Select(TABLE_NAME + "." + DB_COLUMN_NAME_CHAT_ID,
                TABLE_NAME + "._id")
                .distinct()
                .from(Chat.class)
                .innerJoin(ChatEvent.class)
                .on(TABLE_NAME + "." + DB_COLUMN_NAME_CHAT_ID + " = ChatEvent.chat_id")
                .where(TABLE_NAME + "." + DB_COLUMN_NANE_CHAT_TYPE + " = ?", ChatType.DATE)
                .and(TABLE_NAME + "." + DB_COLUMN_NAME_ROLE_IN_CHAT + " IN (?,?)",
                        ChatParticipantRole.DATE,
                        ChatParticipantRole.OWNER)
                .and("ChatEvent.is_seen = 0")
                .execute();
        List<String> chatIds = new ArrayList<String>();
        if (dbChats != null) {
            for (Chat chat : dbChats) {
                chatIds.add(chat.getChatId());
            }
        }
        return chatIds;
    }

    /**
     * Server ids of every date chat in which the user is the date or the owner;
     * deleteAllDateWorldChats uses this list.
     */
    public static List<String> selectAllDateWorldChatIds() {
        List<String> chatIds = new ArrayList<String>();
        List<Chat> dbChats = new Select(DB_COLUMN_NAME_CHAT_ID, "_id")
                .distinct()
                .from(Chat.class)
                .where(DB_COLUMN_NANE_CHAT_TYPE + " = ?", ChatType.DATE)
                .and(DB_COLUMN_NAME_ROLE_IN_CHAT + " IN (?,?)",
                        ChatParticipantRole.DATE,
                        ChatParticipantRole.OWNER)
                .execute();
        if (dbChats != null) {
            for (Chat chat : dbChats) {
                chatIds.add(chat.getChatId());
            }
        }
        return chatIds;
    }

    /**
     * Uses the chat's own is_seen column, without joining events; each row is one chat, so no
     * distinct is needed.
     */
    public static List<String> selectNonSeenDateWorldChats() {
        List<Chat> dbChats = new Select(TABLE_NAME + "." + DB_COLUMN_NAME_CHAT_ID,
                TABLE_NAME + "._id")
                .from(Chat.class)
                .where(DB_COLUMN_NANE_CHAT_TYPE + " = ?", ChatType.DATE)
                .and(DB_COLUMN_NAME_ROLE_IN_CHAT + " IN (?,?)",
                        ChatParticipantRole.DATE,
                        ChatParticipantRole.OWNER)
                .and(DB_COLUMN_NAME_IS_SEEN + " = 0")
                .execute();
        List<String> chatIds = new ArrayList<String>();
        if (dbChats != null) {
            for (Chat chat : dbChats) {
                chatIds.add(chat.getChatId());
            }
        }
        return chatIds;
    }

    /**
     * AND binds tighter than OR, so the clause reads as type IN (friend, group) OR (type = date
     * AND role = advisor); the outer parentheses keep it from mixing with the is_seen condition.
     */
    public static List<String> selectFriendWorldChatsWithNonSeenEvents() {
        List<Chat> dbChats = new Select(TABLE_NAME + "." + DB_COLUMN_NAME_CHAT_ID,
                TABLE_NAME + "._id")
                .distinct()
                .from(Chat.class)
                .innerJoin(ChatEvent.class)
                .on(TABLE_NAME + "." + DB_COLUMN_NAME_CHAT_ID + " = ChatEvent.chat_id")
                .where("ChatEvent.is_seen = 0")
                .and("(" + TABLE_NAME + "." + DB_COLUMN_NANE_CHAT_TYPE + " IN (?,?)" +
                                " OR " + TABLE_NAME + "." + DB_COLUMN_NANE_CHAT_TYPE + " = ?" +
                                " AND " + TABLE_NAME + "." + DB_COLUMN_NAME_ROLE_IN_CHAT + " = ?)",
                        ChatType.FRIEND,
                        ChatType.GROUP,
                        ChatType.DATE,
                        ChatParticipantRole.ADVISOR)
                .execute();
        List<String> chatIds = new ArrayList<String>();
        if (dbChats != null) {
            for (Chat chat : dbChats) {
                chatIds.add(chat.getChatId());
            }
        }
        return chatIds;
    }

    /**
     * Same type and role filter as selectFriendWorldChatsWithNonSeenEvents, applied to the chat's
     * own is_seen column.
     */
    public static List<String> selectNonSeenFriendWorldChats() {
        List<Chat> dbChats = new Select(TABLE_NAME + "." + DB_COLUMN_NAME_CHAT_ID,
                TABLE_NAME + "._id")
                .from(Chat.class)
                .where(DB_COLUMN_NAME_IS_SEEN + " = 0")
                .and("(" + DB_COLUMN_NANE_CHAT_TYPE + " IN (?,?)" +
                                " OR " + DB_COLUMN_NANE_CHAT_TYPE + " = ?" +
                                " AND " + DB_COLUMN_NAME_ROLE_IN_CHAT + " = ?)",
                        ChatType.FRIEND,
                        ChatType.GROUP,
                        ChatType.DATE,
                        ChatParticipantRole.ADVISOR)
                .execute();
        List<String> chatIds = new ArrayList<String>();
        if (dbChats != null) {
            for (Chat chat : dbChats) {
                chatIds.add(chat.getChatId());
            }
        }
        return chatIds;
    }

    /**
     * Sets the column to 1 without loading the row; a null id does nothing.
     */
    public static void updateIsSeen(String chatId) {
        if (chatId == null) {
            return;
        }
        new Update(Chat.class)
                .set(DB_COLUMN_NAME_IS_SEEN + " = 1")
                .where(DB_COLUMN_NAME_CHAT_ID + " = ?", chatId)
                .execute();
    }

    public Integer getSessionPtr() {
        return mSessionPtr;
    }

    /**
     * Only friend chats and non-advisor date chats are checked; groups and advisors always get
     * true, as does a chat without a matching participant.
     */
    public boolean isGifSupported() {
        if (isFriend()) {
            ChatParticipant chatParticipant = getFriend();
            if (chatParticipant != null && !chatParticipant.isGifSupported()) {
                return false;
            }
        } else if (isDate() && !isRoleAdvisor()) {
            ChatParticipant participant = getReportableProfile();
            if (participant != null && !participant.isGifSupported()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when GIFs are supported. Otherwise the else branch can only be reached for a
     * non-advisor date chat, because the other cases always report support.
     */
    public String getParticipantNameThatDoNotSupportGif() {
        String participantName = null;
        if (!isGifSupported()) {
            if (isFriend()) {
                ChatParticipant chatParticipant = getFriend();
                if (chatParticipant != null && !chatParticipant.isGifSupported()) {
                    participantName = chatParticipant.getName();
                }
            } else {
                ChatParticipant participant = getReportableProfile();
                if (participant != null && !participant.isGifSupported()) {
                    participantName = participant.getName();
                }
            }
        }
        return participantName;
    }

    /**
     * Same rule as isGifSupported, except that a relight message skips the date-chat check and
     * returns true.
     */
    public boolean isVoiceMessageSupported(boolean isRelightMessage) {
        if (isFriend()) {
            ChatParticipant chatParticipant = getFriend();
            if (chatParticipant != null && !chatParticipant.isVoiceMessageSupported()) {
                return false;
            }
        } else if (isDate() && !isRoleAdvisor() && !isRelightMessage) {
            ChatParticipant participant = getReportableProfile();
            if (participant != null && !participant.isVoiceMessageSupported()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when voice messages are supported; otherwise it names the friend or the
     * reportable profile that caused the failure.
     */
    public String getParticipantNameThatDoNotSupportVoiceMessage(boolean isRelightMessage) {
        String participantName = null;
        if (!isVoiceMessageSupported(isRelightMessage)) {
            if (isFriend()) {
                ChatParticipant chatParticipant = getFriend();
                if (chatParticipant != null && !chatParticipant.isVoiceMessageSupported()) {
                    participantName = chatParticipant.getName();
                }
            } else {
                ChatParticipant participant = getReportableProfile();
                if (participant != null && !participant.isVoiceMessageSupported()) {
                    participantName = participant.getName();
                }
            }
        }
        return participantName;
    }

    /**
     * Chat kinds mapped from JSON; the serialized names let Gson read the numeric codes "0", "1"
     * and "2" as these constants.
     */
    public enum ChatType {
        @SerializedName("0")DATE,
        @SerializedName("1")FRIEND,
        @SerializedName("2")GROUP
    }
}
