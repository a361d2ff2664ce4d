/*
 * ChatEvent is a chat event that lives in two forms: an ActiveAndroid row in the ChatEvent table,
 * and a Gson object whose @Expose fields map to and from websocket request stanzas. Incoming
 * stanzas become events through fromRequestStanza, and outgoing events become stanzas through
 * toRequestStanza. Events of the local user have no participant and no server event id until one
 * is set, which is how selectPendingToSend finds them for resending. The type predicates drive the
 * builders for info, notification and shared-profile text. The static query helpers mostly return
 * new instances made by the copy constructor rather than the loaded rows. updateIsSeen also
 * announces the change on the event bus as a ChatCache.
 */
package com.velrevio.velrevio.chatengine.models;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.events.ChatCache;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSContentEventRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSEventRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSGifEventRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSMessageEventRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSShareProfileRequestStanza;
import com.velrevio.velrevio.chatengine.wsrequeststanzas.WSVoiceMessageRequestStanza;
import com.velrevio.velrevio.engines.ImageHelper;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.models.BasicProfileInterfaceModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The primary key column is "_id", and the queries below order by it to get events in local row
 * order.
 */
@Table(id="_id", name=ChatEvent.TABLE_NAME)
public class ChatEvent extends Model {

    public static final String TABLE_NAME = "ChatEvent";
    public static final int MSG_MAX_BYTES = 4000;

    private static final String GIF_EMOJI = "\ud83d\udc7e";
    private static final String VOICE_MESSAGE_EMOJI = "\ud83c\udfa4";
    /**
     * These two column names are public so that other code can build queries against this table;
     * the rest stay private.
     */
    public static final String DB_COLUMN_NAME_CHAT_ID     = "chat_id";
    public static final String DB_COLUMN_NAME_IS_SEEN     = "is_seen";

    private static final String DB_COLUMN_NAME_RETRY_ENABLED = "enable_retry";
    private static final String DB_COLUMN_NAME_NONCE = "nonce";
    private static final String DB_COLUMN_NAME_CREATED = "created";
    private static final String DB_COLUMN_NAME_READ_AT = "read_at";
    private static final String DB_COLUMN_NAME_EVENT_ID = "eid";
    private static final String DB_COLUMN_NAME_PARTICIPANT = "participant";

    /**
     * These are the same five types that getNotificationText has a case for. isSharedProfile and
     * isProfile both test PROFILE, so that type is covered once.
     */
    public boolean canHavePushNotification() {
        return isImage() || isText() || isSharedProfile() || isGif() || isVoiceMessage();
    }

    /**
     * selectPendingToSend only matches rows whose enable_retry is true, so once the event is saved
     * with this flag cleared it is no longer picked up for resending.
     */
    public void disableRetry() {
        mRetryEnabled = false;
    }

    /**
     * Gson uses this no-arg constructor in fromRequestStanza. Because status and the retry flag
     * are not exposed, events decoded from stanzas always start out retryable and SENT.
     */
    public ChatEvent() {
        mRetryEnabled = true;
        mStatus = ChatEventStatus.SENT;
    }

    /**
     * setId copies the row id, so the copy refers to the same database row as the source. The
     * participant is copied through ChatParticipant.clone. mSessionPtr is not copied, so every
     * copy has a null session pointer.
     */
    protected ChatEvent(ChatEvent other) {
        super();
        setId(other.getId());
        mChatId = other.mChatId;
        mCreated = other.mCreated;
        mRetryEnabled = other.mRetryEnabled;
        mEventId = other.mEventId;
        mNonce = other.mNonce;
        mIsPrivate = other.mIsPrivate;
        mParticipantId = other.mParticipantId;
        mParticipant = ChatParticipant.clone(other.mParticipant);
        mReadAt = other.mReadAt;
        mStatus = other.mStatus;
        mType = other.mType;
        mVisibleTime = other.mVisibleTime;
        mRelatedEventId = other.mRelatedEventId;
        mText = other.mText;
        mLength = other.mLength;
        mSize = other.mSize;
        mThumbnail = other.mThumbnail;
        mUploadId = other.mUploadId;
        mUrl = other.mUrl;
        mVisibility = other.mVisibility;
        mRelatedParticipantId = other.mRelatedParticipantId;
        mSharedProfileName = other.mSharedProfileName;
        mWidth = other.mWidth;
        mHeight = other.mHeight;
        mIsSeen = other.mIsSeen;
        mGifId = other.mGifId;
    }


    @Column(name=DB_COLUMN_NAME_RETRY_ENABLED, notNull=true)
    private boolean mRetryEnabled = true;
    @Expose
    @SerializedName("session_ptr")
    private Integer mSessionPtr;

    /**
     * A null participant marks the event as the local user's own (see isMine and
     * selectPendingToSend). The CASCADE action removes an event's rows when its participant row is
     * deleted.
     */
    @Column(name=DB_COLUMN_NAME_PARTICIPANT, onDelete=Column.ForeignKeyAction.CASCADE)
    private ChatParticipant mParticipant;
    /**
     * A value of 0 means not yet read, which is what selectNotReadInChat filters on. The value is
     * set by setDelivered, setReadAt and the bulk updateReadAt.
     */
    @Column(name = DB_COLUMN_NAME_READ_AT)
    private long mReadAt;
    /**
     * Status is persisted locally but not exposed, so it is never sent or received in JSON.
     */
    @Column(name = "status", notNull=true)
    private ChatEventStatus mStatus = ChatEventStatus.SENT;
    /**
     * selectLastCreatedTime orders on this column to find the newest event.
     */
    @Column(name = DB_COLUMN_NAME_CREATED, notNull=true)
    @Expose
    @SerializedName("created")
    private long mCreated;
    /**
     *     Time in seconds
     */
    @Column(name = "visible_time", notNull=true)
    private long mVisibleTime;
    /**
     * The nonce is sent with outgoing stanzas, including the profile stanza built in
     * toRequestStanza. selectOneByNonce uses it to find the local row for a stanza.
     */
    @Column(name = DB_COLUMN_NAME_NONCE)
    @Expose
    @SerializedName("nonce")
    private String mNonce;
    @Column(name ="is_private", notNull=true)
    @Expose
    @SerializedName("private")
    private boolean mIsPrivate;

    /// Local IDs
    @Column(name =DB_COLUMN_NAME_CHAT_ID, notNull=true)
    @Expose
    @SerializedName("chat")
    private String mChatId;
    /**
     * This id is exposed but not a column, so it exists only on events decoded from JSON;
     * getStanzaParticipantId reads it.
     */
    @Expose
    @SerializedName("user")
    private String mParticipantId;


    //////// Local/remote persist fields ////////
    @Column(name = "type", notNull=true)
    @Expose
    @SerializedName("etype")
    private ChatEventType mType;

    /**
     * The related event id is not persisted. When it is set, selectIn looks up the related event
     * rather than this one.
     */
    @Expose
    @SerializedName("rd_eid")
    private String mRelatedEventId;
    /**
     * This is the server-side event id. It is indexed because selectIn and updateReadAt match on
     * it, and it stays NULL for unsent local events. The JSON name reuses the column name
     * constant.
     */
    @Column(name = DB_COLUMN_NAME_EVENT_ID, index = true)
    @Expose
    @SerializedName(DB_COLUMN_NAME_EVENT_ID)
    private String mEventId;
    /**
     * For TITLE_CHANGED events this holds the new group title that getInfoText inserts.
     */
    @Column(name = "text")
    @Expose
    @SerializedName("text")
    private String mText;
    @Column(name ="length")
    @Expose
    @SerializedName("length")
    private int mLength;
    @Column(name ="size")
    @Expose
    @SerializedName("size")
    private long mSize;
    /**
     * displayImage and displayThumbnail do nothing while this is null.
     */
    @Column(name = "thumbnail")
    @Expose
    @SerializedName("thumbnail")
    private String mThumbnail;
    @Column(name = "upload_id")
    @Expose
    @SerializedName("upload_id")
    private String mUploadId;
    @Column(name = "url")
    @Expose
    @SerializedName("url")
    private String mUrl;
    @Column(name = "visibility")
    @Expose
    @SerializedName("visibility")
    private int mVisibility;
    /**
     * In JSON this is "profile". It names the added or leaving member for group events, and the
     * shared profile for PROFILE events.
     */
    @Column(name = "related_participant_id")
    @Expose
    @SerializedName("profile")
    private String mRelatedParticipantId;
    @Column(name = "shared_profile_name")
    @Expose
    @SerializedName("name")
    private String mSharedProfileName;
    @Column(name = "width")
    @Expose
    @SerializedName("width")
    private int mWidth;
    /**
     * Width and height together feed getAspectRation.
     */
    @Column(name = "height")
    @Expose
    @SerializedName("height")
    private int mHeight;
    @Column(name = "is_seen")
    @Expose
    @SerializedName("is_seen")
    private boolean mIsSeen;

    /**
     * Only GIF events use the GIF id; it travels in the GIF stanza produced by toRequestStanza.
     */
    @Column(name="gif_id")
    @Expose
    @SerializedName("gif_id")
    private String mGifId;

    ////// Getters & Setters //////

    ////// Lifecycle, model state //////
    public ChatEventStatus getStatus() {
        return mStatus;
    }

    /**
     * The status setters change only this object; the stored row changes when the model is saved.
     */
    public void setSent() {
        mStatus = ChatEventStatus.SENT;
    }
    public void setPending() {
        mStatus = ChatEventStatus.PENDING;
    }
    public void setError() {
        mStatus = ChatEventStatus.ERROR;
    }
    /**
     * Records the read time and the DELIVERED status together, while setReadAt changes the time
     * without touching the status.
     */
    public void setDelivered(long readAt) {
        mReadAt = readAt;
        mStatus = ChatEventStatus.DELIVERED;
    }
    public void setReadAt(long readAt) {
        mReadAt = readAt;
    }
    public boolean isPending() {
        return mStatus == ChatEventStatus.PENDING;
    }

    /**
     * getFormattedVisibleTime converts this seconds value to milliseconds before formatting.
     */
    public void setVisibleTime(long visibleTime) {
        mVisibleTime = visibleTime;
    }

    ////// Local model //////

    public Integer getSessionPtr() {
        // The session pointer is null for events that were loaded from the database or copied.
        return mSessionPtr;
    }

    public long getCreatedAt() {
        return mCreated;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getNonce() {
        return mNonce;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public boolean isPrivate() {
        return mIsPrivate;
    }

    public String getChatId() {
        return mChatId;
    }

    public long getVisibleTime() {
        return mVisibleTime;
    }

    /////// Remote Model //////
    // Calculated fields to determine type of models

    public boolean isInfo() {
        // These are the four group system types that getInfoText turns into text.
        return isParticipantAdded() || isParticipantLeft() || isGroupTitleChanged() || isGroupImageChanged();
    }
    public boolean isParticipantAdded() {
        return mType == ChatEventType.USER_ADDED;
    }
    public boolean isParticipantLeft() {
        return mType == ChatEventType.USER_LEAVE;
    }
    public boolean isGroupTitleChanged() {
        return mType == ChatEventType.TITLE_CHANGED;
    }
    public boolean isGroupImageChanged() {
        return mType == ChatEventType.PHOTO_CHANGED;
    }

    /**
     * A related event refers to another event through rd_eid, and selectIn uses that id in place
     * of eventId.
     */
    public boolean isRelatedEvent() {
        return mRelatedEventId != null;
    }

    /**
     * Ownership is inferred only from a missing participant. Setting a participant on a local
     * event makes it count as someone else's.
     */
    public boolean isMine() {
        return mParticipant == null;
    }

    public ChatEventType getType() {
        return mType;
    }

    public boolean isImage() {
        return mType == ChatEventType.IMAGE;
    }

    public boolean isGif(){
    	return mType == ChatEventType.GIF;
    }

    public String getGifId(){
    	return mGifId;
    }

    public boolean isVoiceMessage() {
        return mType == ChatEventType.VOICE_MESSAGE;
    }


    public boolean isVideo() {
        return mType == ChatEventType.VIDEO;
    }

    public boolean isText() {
        return mType == ChatEventType.TEXT_MESSAGE;
    }

    public String getText() {
        return mText;
    }

    public boolean isProfile() {
        return mType == ChatEventType.PROFILE;
    }

    public boolean isSeen() {
        return mIsSeen;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSharedProfileName() {
        return mSharedProfileName;
    }

    /**
     * Returns null for the user's own events, which getInfoText and getNotificationText treat as
     * "me".
     */
    public String getParticipantName() {
        return mParticipant != null ? mParticipant.getName() : null;
    }

    public String getRelatedParticipantId() {
        return mRelatedParticipantId;
    }

    public String getUploadId() {
        return mUploadId;
    }

    public String getStanzaParticipantId() {
        return mParticipantId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public ChatParticipant getParticipant() {
        return mParticipant;
    }

    public void setParticipant(ChatParticipant participant) {
        mParticipant = participant;
    }

    public String getRelatedEventId() {
        return mRelatedEventId;
    }

    public boolean isSharedProfile() {
        return mType == ChatEventType.PROFILE;
    }

    public boolean isReadConfirmation() {
        return mType == ChatEventType.READ_CONFIRMATION;
    }

    public void setIsSeen(boolean isSeen) {
        mIsSeen = isSeen;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public float getAspectRation() {
        // Divides width by height, falling back to 1 when either is 0. For example, 640 by 480
        // gives 1.333, and 0 by 480 gives 1.
        return mHeight != 0 && mWidth != 0 ? (float) ((float) mWidth/ (float) mHeight) : 1;
    }

    public int getLength() {
        return mLength;
    }

    /**
     * Returns null when context is null, when the type is not an info type, or when the related
     * member is not found in participants. participants must be non-null for add and leave events
     * whose related member is not the current user, because the loop iterates it.
     */
    public String getInfoText(Context context, List<ChatParticipant> participants) {
        String result = null;

        if (context != null) {
            String relatedParticipantId = getRelatedParticipantId();
            ChatParticipant participant = getParticipant();
            String participantName = getParticipantName();

            if (isParticipantAdded()) {
                // When the added member is the current user, only the adder's name is shown; that
                // name is null if the event is the user's own.
                if (relatedParticipantId != null && relatedParticipantId.equals(SessionManager.getInstance().getUser().getProfileId())) {
                    result = context.getString(R.string.chat_my_participant_added, getParticipantName());
                } else {
                    // The added member's name comes from the given participants list. If no
                    // profile id matches, result stays null.
                    for (ChatParticipant relatedParticipant : participants) {
                        if (relatedParticipantId != null && relatedParticipantId.equals(relatedParticipant.getProfileId())) {
                            // A null participant means the current user added this member.
                            if (participant == null) {
                                result = context.getString(R.string.chat_participant_added_by_me, relatedParticipant.getName());
                            } else {
                                result = context.getString(R.string.chat_participant_added, getParticipantName(), relatedParticipant.getName());
                            }
                            break;
                        }
                    }
                }
            } else if (isParticipantLeft()) {
                // A leave event without a related participant id produces no text.
                if (relatedParticipantId != null) {
                    if (relatedParticipantId.equals(SessionManager.getInstance().getUser().getProfileId())) {
                        // A non-null actor name here means someone else removed the current user,
                        // rather than the user leaving.
                        if (participantName != null) {
                            result = context.getString(R.string.chat_participant_i_left_by_other, participantName);
                        } else {
                            result = context.getString(R.string.chat_participant_i_left);
                        }
                    } else {
                        for (ChatParticipant relatedParticipant : participants) {
                            if (relatedParticipantId.equals(relatedParticipant.getProfileId())) {
                                if (participant == null) {
                                    result = context.getString(R.string.chat_participant_left_by_me, relatedParticipant.getName());
                                } else {
                                    // When the member who left is also the actor, they left by
                                    // themselves; otherwise the actor removed them.
                                    if (relatedParticipantId.equals(participant.getProfileId())) {
                                        result = context.getString(R.string.chat_participant_left, relatedParticipant.getName());
                                    } else {
                                        result = context.getString(R.string.chat_participant_left_by_other, getParticipantName(), relatedParticipant.getName());
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            } else if (isGroupTitleChanged()) {
                // mText holds the new title, for example "Team" gives the other or me variant with
                // "Team".
                if (participantName != null) {
                    result = context.getString(R.string.edit_group_title_event_other, participantName, mText);
                } else {
                    result = context.getString(R.string.edit_group_title_event_me, mText);
                }
            } else if (isGroupImageChanged()) {
                if (participantName != null) {
                     result = context.getString(R.string.edit_group_image_event_other, participantName);
                } else {
                    result = context.getString(R.string.edit_group_image_event_me);
                }
            }
        }
        return result;

    }

    public String getSentGifEventText(Context context){
    	// Builds the emoji, a space and the localized GIF label, the same shape as the GIF case in
    	// getNotificationText.
    	return GIF_EMOJI+" "+context.getString(R.string.chat_gif_message);
    }

    public String getSentVoiceMessageEventText(Context context) {
        return VOICE_MESSAGE_EMOJI+" "+context.getString(R.string.notification_chat_event_voice_message);
    }

    /**
     * Uses the application context from Velrevio. mType must be set, because switching on a null
     * enum throws. In group chats a text message reads "<sender name>: <text>".
     */
    public String getNotificationText(boolean isGroupChat) {
        String result = null;
        Context context = Velrevio.getContext();
        String emoji;
        String participantName = getParticipantName();
        // Types without a case, such as VIDEO, READ_CONFIRMATION or the info types, leave result
        // null.
        switch (mType) {
            case TEXT_MESSAGE:
                result = isGroupChat ? participantName + ": " + mText : mText;
                break;
            case IMAGE:
                emoji = "\ud83d\udcf7";
                result = emoji+ " " + context.getString(R.string.notification_chat_event_image);
                break;
            case PROFILE:
                // Shared profiles show only the profile name, with no emoji or prefix.
                result = getSharedProfileName();
                break;
            case GIF:
                emoji = GIF_EMOJI;
                result = emoji+ " " + context.getString(R.string.notification_chat_event_gif);
                break;
            case VOICE_MESSAGE:
                emoji = VOICE_MESSAGE_EMOJI;
                result = emoji+" "+context.getString(R.string.notification_chat_event_voice_message);
                break;
        }
        return result;
    }

    public BasicProfileInterfaceModel getRelatedProfileInterface() {
        // Builds the profile model from the shared or related member's id, this event's thumbnail
        // and the shared profile name.
        return new BasicProfileInterfaceModel(mRelatedParticipantId, mThumbnail, mSharedProfileName);
    }

    public boolean participantIsAdvisor() {
        // The user's own events, which have no participant, are never reported as coming from an
        // advisor.
        return getParticipant() == null ? false : getParticipant().getRole().equals(ChatParticipant.ChatParticipantRole.ADVISOR);
    }

    /**
     * A null input gives null; otherwise the copy constructor makes a new instance with the same
     * row id.
     */
    public static ChatEvent clone(ChatEvent o) {
        ChatEvent cloned = null;
        if (o != null) {
            cloned = new ChatEvent(o);
        }
        return cloned;
    }

    /**
     * A null list gives null. Null elements stay null in the copy because clone(null) returns
     * null.
     */
    private static List<ChatEvent> clone(List<ChatEvent> events) {
        List<ChatEvent> cloned = null;
        if (events != null) {
            cloned = new ArrayList<ChatEvent>();
            for (ChatEvent event : events) {
                cloned.add(ChatEvent.clone(event));
            }
        }
        return cloned;
    }

    /**
     * is_seen is bound as false, so only unseen events of the chat are counted; a null chat counts
     * 0.
     */
    public static int countNonSeenEventsInChat(Chat chat) {
        return chat != null ? new Select().from(ChatEvent.class)
                                          .where(DB_COLUMN_NAME_CHAT_ID + " = ?", chat.getChatId())
                                          .and(DB_COLUMN_NAME_IS_SEEN + " = ?", false).count() : 0;
    }

    /**
     * A null id is ignored, which avoids running a delete with a null bound argument.
     */
    public static void deleteByChatId(String id) {
        if (id != null) {
            new Delete().from(ChatEvent.class).where(DB_COLUMN_NAME_CHAT_ID + " = ?", id).execute();
        }
    }


    /**
     * Same as the two-argument form with no preview view.
     */
    public void displayImage(ImageView imageView) {
        displayImage(imageView, null);
    }

    /**
     * Does nothing unless both the thumbnail and the view are present. The full URL is passed
     * alongside the thumbnail, and the final locals only copy the two fields.
     */
    public void displayImage(ImageView imageView, View imagePreview) {
        if (mThumbnail != null && imageView != null) {
            final String THUMBNAIL_URI = mThumbnail;
            final String URL_URI = mUrl;
            ImageHelper.displayImage(THUMBNAIL_URI, URL_URI, imageView, imagePreview);
        }
    }

    public void displayThumbnail(ImageView imagethumbnail){
    	if (mThumbnail != null && imagethumbnail != null) {
            ImageHelper.loadImage(mThumbnail,imagethumbnail);
        }
    }

    /**
     * Serializing the stanza and reading it back with the expose-only Gson copies every field
     * whose JSON name matches an exposed field here. The participant is not exposed and stays
     * null, so the result counts as isMine until setParticipant is called. The event is not saved.
     */
    public static ChatEvent fromRequestStanza(WSEventRequestStanza stanza) {
        // Create objects from events
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(gson.toJson(stanza), ChatEvent.class);
    }

    public String getFormattedVisibleTime() {
        // Converts seconds to milliseconds, for example 3600 becomes 3600000, before formatting
        // hours and minutes.
        return VelrevioUtils.formatHourMinute(mVisibleTime * 1000L);
    }

    /**
     * Returns null without a shared profile name or a context. Otherwise it uses the "you shared"
     * string for the user's own events and the sender's name for everyone else.
     */
    public String getSharedProfileEventText(Context context) {
        String result = null;
        if (mSharedProfileName != null && context != null) {
            if (isMine() ) {
                result = context.getString(R.string.chat_you_share_profile_event, mSharedProfileName);
            } else {
                if (mParticipant != null) {
                    result = context.getString(R.string.chat_other_share_profile_event, mParticipant.getName(), mSharedProfileName);
                }
            }
        }
        return result;
    }

    /**
     * A null nonce or a missing row gives null. executeSingle returns a single row, and the caller
     * receives a copy of it.
     */
    public static ChatEvent selectOneByNonce(String nonce) {
        ChatEvent event = null;
        if (nonce != null) {
            event = new Select().from(ChatEvent.class).where(DB_COLUMN_NAME_NONCE + " = ?", nonce).executeSingle();
        }
        return ChatEvent.clone(event);
    }

    /**
     * Events come back in ascending _id order, i.e. local row order. A null chat or chat id gives
     * null.
     */
    public static List<ChatEvent> selectAllInChat(Chat chat) {
        List<ChatEvent> result = null;
        if (chat != null &&  chat.getChatId() != null) {
            String chatId = chat.getChatId();
            result = ChatEvent.clone(new Select().from(ChatEvent.class)
                                                                    .where(DB_COLUMN_NAME_CHAT_ID + " = ?", chatId)
                                                                    .orderBy("_id ASC")
                                                                    .execute());
        }
        return result;
    }

    /**
     * Each event is keyed by its related event id when it has one, otherwise by its own event id;
     * events with neither are skipped. If no keys remain, the varargs overload gets an empty array
     * and returns null.
     */
    public static List<ChatEvent> selectIn(List<ChatEvent> events) {
        List<ChatEvent> result = null;
        if (events != null) {
            List<String> remoteIds = new ArrayList<String>();
            for (ChatEvent event : events) {
                if (event.isRelatedEvent()) {
                    remoteIds.add(event.getRelatedEventId());
                } else if (event.getEventId() != null) {
                    remoteIds.add(event.getEventId());
                }
            }
            result = selectIn(remoteIds.toArray(new String[remoteIds.size()]));
        }
        return result;
    }

    /**
     * Null or empty input gives null. String.valueOf turns a null entry into the text "null". For
     * three ids the condition becomes "eid IN (?,?,?)".
     */
    public static List<ChatEvent> selectIn(String... remoteIds) {
        List<ChatEvent> result = null;
        if (remoteIds != null && remoteIds.length != 0) {
            List<String> remoteIdValues = new ArrayList<String>();
            for (String remoteId : remoteIds) {
                remoteIdValues.add(String.valueOf(remoteId));
            }
            if (remoteIdValues.size() != 0) {
                result = clone(new Select().from(ChatEvent.class).where(DB_COLUMN_NAME_EVENT_ID + " IN (" + placeholders(remoteIdValues.size()) + ")", remoteIdValues.toArray()).execute());
            }
        }
        return result;
    }

    /**
     * Keys are each found event's eid, and the first event wins when two share an eid. The result
     * is null whenever selectIn returns null.
     */
    public static HashMap<String, ChatEvent> selectInAsDictionary(List<ChatEvent> events) {
        HashMap<String, ChatEvent> eventsDictionary = null;
        List<ChatEvent> foundEvents = selectIn(events);
        if (foundEvents != null) {
            eventsDictionary = new HashMap<String, ChatEvent>();
            for (ChatEvent event: foundEvents) {
                if (event != null && event.getEventId() != null && !eventsDictionary.containsKey(event.getEventId())) {
                    eventsDictionary.put(event.getEventId(), event);
                }
            }
        }
        return eventsDictionary;
    }

    public static List<ChatEvent> selectLastEventPerChat() {
        // Groups the rows by chat_id, giving one event per chat, and orders the grouped rows by
        // _id descending.
        return clone(new Select().from(ChatEvent.class).groupBy(DB_COLUMN_NAME_CHAT_ID).orderBy("_id " + "DESC").execute());
    }


    /**
     * Returns 0 when the table is empty.
     */
    public static long selectLastCreatedTime() {
        long result = 0;
        ChatEvent event = new Select().from(ChatEvent.class).orderBy("created DESC").executeSingle();
        if (event != null) {
            result = event.getCreatedAt();
        }
        return result;
    }

    public static List<ChatEvent> selectNotReadInChat(Chat chat) {
        // "Not read" here means read_at is 0 and a participant is set, so only other users' events
        // count. A null chat gives null.
        return chat != null ? clone(new Select().from(ChatEvent.class).where(DB_COLUMN_NAME_READ_AT + " = 0").and(DB_COLUMN_NAME_PARTICIPANT + " is not NULL").and(DB_COLUMN_NAME_CHAT_ID + " = ?", chat.getChatId()).execute()) : null;
    }

    public static long selectFirstNonSeenEventPkInChat(Chat chat) {
        long eventPk = 0;
        if (chat != null) {
            // Only the _id column is selected, so only getId is meaningful on the loaded event.
            // The method returns 0 when the chat is null or every event is seen.
            ChatEvent event = new Select("_id").from(ChatEvent.class).where(ChatEvent.DB_COLUMN_NAME_CHAT_ID + " = ?", chat.getChatId()).and(ChatEvent.DB_COLUMN_NAME_IS_SEEN + " = 0").orderBy("_id ASC").limit(1).executeSingle();
            eventPk = event != null ? event.getId() : 0;
        }
        return eventPk;
    }

    /**
     * Null or empty lists are skipped, so an empty "IN ()" clause is never built.
     */
    public static void deleteInChats(List<String> ids) {
        if (ids != null) {
            if (ids.size() > 0) {
                new Delete().from(ChatEvent.class).where(DB_COLUMN_NAME_CHAT_ID + " IN (" + placeholders(ids.size()) + ")", ids.toArray()).execute();
            }
        }
    }

    private static String placeholders(int count) {
        // Joins count question marks with commas, for example 3 gives "?,?,?" and 0 gives an empty
        // string.
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    public static void deleteByParticipant(ChatParticipant participant) {
        if (participant != null) {
            // Matches on the participant's local row id, the value stored in the participant
            // foreign key column.
            new Delete().from(ChatEvent.class).where(DB_COLUMN_NAME_PARTICIPANT + " = ?", participant.getId()).execute();
        }
    }

    public static List<ChatEvent> selectPendingToSend() {
        // Pending means no server event id yet, sent by the local user (no participant), and retry
        // still enabled.
        return clone(new Select().from(ChatEvent.class).where(DB_COLUMN_NAME_EVENT_ID + " is NULL").and(DB_COLUMN_NAME_PARTICIPANT + " is NULL").and(DB_COLUMN_NAME_RETRY_ENABLED + " = ?", true).execute());
    }

    /**
     * Text, image, video, gif, voice and shared profile events produce a stanza, others null.
     * All but the profile stanza are mapped from this event's exposed JSON. The profile stanza is
     * built with its own constructor and then passed through the same JSON round trip.
     */
    public WSEventRequestStanza toRequestStanza() {
        WSEventRequestStanza stanza = null;
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // Only @Expose fields are written, so local-only fields such as status, retry flag and
        // participant are left out of every stanza.
        String eventStanzaString = gson.toJson(this);
        if (eventStanzaString != null) {
            if (isText()) {
                stanza = gson.fromJson(eventStanzaString, WSMessageEventRequestStanza.class);
            } else if (isImage() || isVideo()){
                stanza = gson.fromJson(eventStanzaString, WSContentEventRequestStanza.class);
            } else if (isGif()){
                stanza = gson.fromJson(eventStanzaString, WSGifEventRequestStanza.class);
            } else if (isVoiceMessage()){
                stanza = gson.fromJson(eventStanzaString, WSVoiceMessageRequestStanza.class);
            } else if (isProfile()){
                WSShareProfileRequestStanza profileStanza = new WSShareProfileRequestStanza(getChatId(), getRelatedParticipantId(), mSharedProfileName, mThumbnail, mNonce);
                String profileStanzaString = gson.toJson(profileStanza);
                stanza = gson.fromJson(profileStanzaString, WSShareProfileRequestStanza.class);
            }
        }
        return stanza;
    }

    /**
     * Writes read_at straight to the matching rows by eid without loading them, so status and any
     * in-memory events are left unchanged. Null or empty ids are ignored.
     */
    public static void updateReadAt(long readAt, String... remoteIds) {
        if (remoteIds != null && remoteIds.length != 0) {
            List<String> remoteIdValues = new ArrayList<String>();
            for (String remoteId : remoteIds) {
                remoteIdValues.add(String.valueOf(remoteId));
            }
            new Update(ChatEvent.class).set(ChatEvent.DB_COLUMN_NAME_READ_AT + " = ?", readAt).where(DB_COLUMN_NAME_EVENT_ID + " IN (" + placeholders(remoteIdValues.size()) + ")", remoteIdValues.toArray()).execute();
        }
    }

    public static void updateIsSeen(String chatId) {
        if (chatId != null) {
            // Only rows still at is_seen 0 are updated.
            new Update(ChatEvent.class).set(ChatEvent.DB_COLUMN_NAME_IS_SEEN + " = 1").where(ChatEvent.DB_COLUMN_NAME_CHAT_ID + " = ? AND " + ChatEvent.DB_COLUMN_NAME_IS_SEEN + " = 0", chatId).execute();
            // The ChatCache with this chat id queued is posted even if no row changed, so bus
            // subscribers are told on every call.
            ChatCache chatCache = new ChatCache();
            chatCache.addQueued(chatId);
            BusProvider.getBus().post(chatCache);
        }
    }

	public static void deleteAll() {
		// Removes every event row of every chat.
		new Delete().from(ChatEvent.class).execute();
	}

    /**
     * Status is a local delivery state only, because mStatus is not exposed.
     */
    public enum ChatEventStatus {
        PENDING,
        SENT,
        DELIVERED,
        ERROR
    }

    /**
     * In JSON each type is the string number from its SerializedName, so renaming a constant does
     * not change its JSON value, but changing a number does.
     */
    public enum ChatEventType {
        @SerializedName("0")
        TEXT_MESSAGE,

        @SerializedName("1")
        READ_CONFIRMATION,

        @SerializedName("2")
        IMAGE,

        @SerializedName("3")
        VIDEO,

        @SerializedName("4")
        SECURE_IMAGE,

        @SerializedName("5")
        SECURE_VIDEO,

        @SerializedName("6")
        OPEN_CONFIRMATION,

        @SerializedName("7")
        SCREENSHOT_ALERT,

        @SerializedName("8")
        PROFILE,

        @SerializedName("9")
        USER_ADDED,

        @SerializedName("10")
        USER_LEAVE,

        @SerializedName("11")
        TITLE_CHANGED,

        @SerializedName("12")
        PHOTO_CHANGED,

        @SerializedName("13")
        GIF,

        @SerializedName("14")
        VOICE_MESSAGE,

    }

}
