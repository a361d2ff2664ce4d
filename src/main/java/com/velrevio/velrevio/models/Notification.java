/*
 * Models a push notification with its type, message, sender, chat and display data, built from an
 * incoming Bundle or JSON string, or from a type plus setters. Both parse paths end in Gson, which
 * considers only @Expose fields, and then setId assigns the display id. toJson writes back only
 * the exposed fields not marked serialize = false. For chat messages, setChatMsgLargeIconUrl picks
 * an icon from a Chat, and getTitle and getLine build the shown text from the type, sender and
 * chat title.
 */
package com.velrevio.velrevio.models;

import android.content.Context;
import android.os.Bundle;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.chatengine.models.Chat;
import com.velrevio.velrevio.chatengine.models.Chat.ChatType;
import com.velrevio.velrevio.chatengine.models.ChatEvent.ChatEventType;
import com.velrevio.velrevio.chatengine.models.ChatParticipant;
import com.velrevio.velrevio.chatengine.models.ChatParticipant.ChatParticipantRole;
import com.velrevio.velrevio.ui.StringUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    /**
     * Fixed id shared by every chat-message notification, while other types get a varying id from
     * setId.
     */
    private final int GCM_CHAT_MSG_NOTIFICATION_ID = 1;

    private String mTitle;
    private int mId;

    @Expose
    @SerializedName("type")
    private NotificationType mType;

    @Expose
    @SerializedName("message")
    private String mMessage;

    @Expose(serialize = false)
    @SerializedName("etype")
    private ChatEventType mChatEventType;

    @Expose
    @SerializedName("uname")
    private String mUserName;

    @Expose
    @SerializedName("urole")
    private ChatParticipantRole mUserRole;

    /**
     * Role checked by isDateMessageNotification and setChatMsgLargeIconUrl to decide whose
     * thumbnail to show.
     */
    @Expose
    @SerializedName("role")
    private ChatParticipantRole mRole;

    @Expose
    @SerializedName("chat")
    private String mChatId;

    @Expose(serialize = false)
    @SerializedName("track")
    private String mTrackId;

    @Expose(serialize = false)
    @SerializedName("ctitle")
    private String mChatTitle;

    @Expose
    @SerializedName("ctype")
    private ChatType mChatType;

    @Expose(serialize = false)
    @SerializedName("user")
    private String mUserId;

    @Expose(serialize = false)
    @SerializedName("img")
    private String mLargeIconUrl;

    public static Notification parseNotification(Bundle data) {
        if (data == null) {
            return null;
        }

        // Copies every Bundle entry into a JSONObject so the String overload can parse it with
        // Gson. An entry whose put throws JSONException is skipped, and the rest still go through.
        JSONObject json = new JSONObject();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            try {
                json.put(key, data.get(key));
            } catch(JSONException e) {
            }
        }

        return parseNotification(json.toString());
    }

    public static Notification parseNotification(String data) {
        // Only @Expose fields are read, and the type arrives as the enum's @SerializedName; for
        // example {"type":"2"} yields PUSH_CHATMSG.
        Notification notification = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
                create().fromJson(data, Notification.class);

        // Gson builds the object without running the type constructor, so the id is assigned here
        // once the parsed type is known.
        notification.setId();

        return notification;
    }

    public Notification(NotificationType type) {
        mType = type;
        setId();
    }

    public String toJson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
                create().toJson(this);
    }

    public String getChatId() {
        return mChatId;
    }

    public ChatType getChatType() {
        return mChatType;
    }

    public int getId() {
        return mId;
    }

    public String getLargeIconUrl() {
        return mLargeIconUrl;
    }

    public boolean isDateMessageNotification() {
        return getType()== NotificationType.PUSH_CHATMSG &&
                getChatType() == ChatType.DATE &&
                getChatRole() != ChatParticipantRole.ADVISOR;
    }

    /**
     * Acts only on chat-message notifications that come with a chat; otherwise the current icon
     * URL is left as it is.
     */
    public void setChatMsgLargeIconUrl(Chat chat) {
        if (mType != NotificationType.PUSH_CHATMSG || chat == null) {
            return;
        }

        // Cleared first so that a URL from an earlier call is not kept when nothing below matches.
        mLargeIconUrl = null;
        switch (mChatType) {
            case GROUP:
                if (mChatId != null) {
                    mLargeIconUrl = chat.getGroupImageThumbnailUrl();
                }
                break;
            case DATE:
                List<ChatParticipant> participants = chat.getParticipants();
                if (participants != null) {
                    // The inner break statements leave only the participant loop, so the first
                    // matching non-null participant wins. Owner and advisor roles show the first
                    // date participant; the date role shows the first owner or date participant.
                    switch (mRole) {
                        case OWNER:
                        case ADVISOR:
                            for (ChatParticipant participant : participants) {
                                if (participant != null && participant.isDate()) {
                                    mLargeIconUrl = participant.getThumbnail();
                                    break;
                                }
                            }
                            break;

                        case DATE:
                            for (ChatParticipant participant : participants) {
                                if (participant != null && (participant.isOwner() || participant.isDate())) {
                                    mLargeIconUrl = participant.getThumbnail();
                                    break;
                                }
                            }
                            break;
                    }
                }
                break;
            case FRIEND:
                ChatParticipant friend = chat.getFriend();
                if (friend != null) {
                    mLargeIconUrl = friend.getThumbnail();
                }
                break;

        }
    }

    private void setId() {
        if (mType == NotificationType.PUSH_CHATMSG) {
            mId = GCM_CHAT_MSG_NOTIFICATION_ID;
        }else {
            // Adds a random int to the current millisecond time and casts the sum to int, so the
            // value wraps and can be any int, negative included; uniqueness is not guaranteed.
            mId = (int)(new Random().nextInt() + System.currentTimeMillis());
        }
    }

    public ChatParticipantRole getChatRole() {
        return mRole;
    }

    public ChatParticipantRole getUserRole() {
        return mUserRole;
    }

    public String getLine() {
        // For chat messages with a known sender, prefixes the sender's name: user name Ann with
        // message hi gives "Ann: hi". Otherwise the bare message is returned.
        if (mType == NotificationType.PUSH_CHATMSG && mUserName != null) {
            return mUserName + ": " + mMessage;
        }

        return mMessage;
    }

    public String getText() {
        return mMessage;
    }

    public String getTitle(Context context) {
        if (context == null) {
            return null;
        }

        // title stays null when the type is null, unmatched by the switch, or a chat message
        // without a user name, and then falls back below.
        String title = null;
        if (mType != null) {
            switch (mType) {
                case PUSH_MATCH:
                    title = context.getString(R.string.notifications_boom_title);
                    break;

                case PUSH_CHATMSG:
                    // With both names known, the group-title resource is formatted with the user
                    // name and the chat title; with only a user name, that name is the title.
                    if (mChatTitle != null && mUserName != null) {
                        title = context.getString(R.string.notification_chat_event_in_group_title, mUserName, mChatTitle);
                    } else if (mUserName != null) {
                        title = mUserName;
                    }
                    break;

                case PUSH_NEWFRIEND:
                    // Returns directly, so the mTitle and app-name fallback never applies to
                    // new-friend notifications.
                    return StringUtils.getGenderedString("notifications_new_friend_title");
            }
        }

        if (title == null) {
            title = mTitle != null ? mTitle : context.getString(R.string.app_name);
        }

        return title;
    }

    public String getChatTitle() {
        // Falls back to the sender name when no chat title is set.
        return mChatTitle != null ? mChatTitle : mUserName;
    }

    public NotificationType getType() {
        return mType;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setChatId(String id) {
        mChatId = id;
    }

    public void setChatEventType(ChatEventType type) {
        mChatEventType = type;
    }

    public void setChatType(ChatType type) {
        mChatType = type;
    }

    public void setRole(ChatParticipantRole role) {
        mRole = role;
    }

    public void setChatTitle(String title) {
        mChatTitle = title;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUserName(String name) {
        mUserName = name;
    }

    public boolean hasTrackId() {
        // Empty and null track ids both count as absent.
        return !StringUtils.isEmpty(mTrackId);
    }

    public String getTrackId() {
        return mTrackId;
    }

    public enum NotificationType {
        @SerializedName("1")
        PUSH_MATCH,
        @SerializedName("2")
        PUSH_CHATMSG,
        @SerializedName("3")
        PUSH_DATEREQUEST,
        @SerializedName("4")
        PUSH_NEWFRIEND
    }
}
