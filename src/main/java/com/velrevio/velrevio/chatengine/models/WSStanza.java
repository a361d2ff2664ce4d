/*
 * Root of every stanza. It holds the stanza type, written and read under "type", and an optional
 * session pointer under "session_ptr". The Type enum maps each constant to its wire name through
 * @SerializedName. A constant can therefore be renamed without touching the JSON, but editing an
 * annotation value changes the key sent and expected.
 */
package com.velrevio.velrevio.chatengine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class WSStanza {
    @Expose
    @SerializedName("type")
    protected Type mType;

    @Expose
    @SerializedName("session_ptr")
    protected Integer mSessionPtr;

    protected WSStanza(Type type) {
        mType = type;
    }

    public enum Type {
        @SerializedName("auth") AUTHENTICATION,
        @SerializedName("chat") CHAT,
        @SerializedName("chat_list") CHATS_LIST,
        @SerializedName("newchat") NEW_CHAT,
        @SerializedName("error") ERROR,
        @SerializedName("event") EVENT,
        @SerializedName("event_list") EVENTS_LIST,
        @SerializedName("result") RESULT,
        @SerializedName("read_bundle") READ_BUNDLE,
        @SerializedName("status") STATUS,
        @SerializedName("sysmsg") SYS_MSG,
        @SerializedName("notification") NOTIFICATION
    }

    public Integer getSessionPtr() {
        return mSessionPtr;
    }

}
